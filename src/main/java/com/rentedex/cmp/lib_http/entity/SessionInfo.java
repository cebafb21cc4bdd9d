package com.rentedex.cmp.lib_http.entity;

/** The login session: its cookie, the server it belongs to, the token and when that token was issued. */
public class SessionInfo {
    private String jsessionId;
    private String baseUrl;
    private String token;
    private long tokenValidTime;

    public String getJsessionId() { return jsessionId; }
    public void setJsessionId(String jsessionId) { this.jsessionId = jsessionId; }
    public String getBaseUrl() { return baseUrl; }
    public void setBaseUrl(String baseUrl) { this.baseUrl = baseUrl; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public long getTokenValidTime() { return tokenValidTime; }
    public void setTokenValidTime(long tokenValidTime) { this.tokenValidTime = tokenValidTime; }
}
