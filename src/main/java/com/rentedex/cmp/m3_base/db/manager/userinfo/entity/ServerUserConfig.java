package com.rentedex.cmp.m3_base.db.manager.userinfo.entity;

/** The password and device rules the login answer gives for the user. */
public class ServerUserConfig {
    private String passwordStrong;
    private boolean passwordOvertime;
    private boolean passwordChangeForce;
    private boolean devBindingForce;

    public String getPasswordStrong() { return passwordStrong; }
    public boolean getPasswordOvertime() { return passwordOvertime; }
    public boolean isPasswordChangeForce() { return passwordChangeForce; }
    public boolean isDevBindingForce() { return devBindingForce; }
}
