/*
 * Carries the platforms asked for and the token each one gave, and renders them as JSON for the
 * page.
 */
package com.rentedex.push.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** What registration gives the page: the platforms asked for and the token each one gave. */
public class PushRerturnParm {
    private String[] platforms;
    private Map<String, String> tokens;

    public String[] getPlatforms() { return platforms; }
    public void setPlatforms(String[] platforms) { this.platforms = platforms; }
    public Map<String, String> getTokens() { return tokens; }
    public void setTokens(Map<String, String> tokens) { this.tokens = tokens; }

    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        try {
            JSONArray list = new JSONArray();
            if (platforms != null) for (String p : platforms) list.put(p);
            json.put("platforms", list);
            // Both keys are always present: a null array becomes [] and a null map becomes {}. For
            // example, platforms {"a"} with tokens {a: "t"} gives
            // {"platforms":["a"],"tokens":{"a":"t"}}.
            json.put("tokens", tokens == null ? new JSONObject() : new JSONObject(tokens));
        } catch (JSONException ignored) {
        }
        return json;
    }
}
