package com.rentedex.cmp.m3_base.db.manager.userinfo.entity;

/** The data of a login answer: who, their rules, the session ticket and token. */
public class ServerUserEntity {
    private ServerMemberEntity currentMember;
    private ServerUserConfig config;
    private String ticket;
    private String ltoken;
    private String ltoken_expired;
    private String statisticId;

    public ServerMemberEntity getCurrentMember() { return currentMember; }
    public ServerUserConfig getConfig() { return config; }
    public String getTicket() { return ticket; }
    public String getLtoken() { return ltoken; }
    public String getLtoken_expired() { return ltoken_expired; }
    public String getStatisticId() { return statisticId; }
}
