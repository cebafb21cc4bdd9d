/*
 * Realm model for the saved session: jsessionId, base URL, token and token valid time, as plain
 * get/set fields.
 */
package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** The stored login session; there is one, so its key is fixed. The token is kept encoded. */
public class SessionInfoRealmObject extends RealmObject {
    /**
     * Always 0 with no setter, so an insert-or-update overwrites the single session row.
     */
    @PrimaryKey
    private int id = 0;
    private String jsessionId;
    private String baseUrl;
    private String token;
    private long tokenValidTime;

    public String getJsessionId() { return jsessionId; }
    public void setJsessionId(String jsessionId) { this.jsessionId = jsessionId; }
    public String getBaseUrl() { return baseUrl; }
    public void setBaseUrl(String baseUrl) { this.baseUrl = baseUrl; }
    public String getToken() { return token; }
    /**
     * Stores the string exactly as given, so any encoding must be done before this call.
     */
    public void setToken(String token) { this.token = token; }
    public long getTokenValidTime() { return tokenValidTime; }
    public void setTokenValidTime(long tokenValidTime) { this.tokenValidTime = tokenValidTime; }
}
