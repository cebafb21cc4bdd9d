/*
 * A successful answer carrying either a string or a JSON object under "data".
 */
package cmp.jsbridge.util;

import org.json.JSONObject;

public class ResultSuccess extends Result {
    public ResultSuccess(String data) {
        super(true, "data", data);
    }

    public ResultSuccess(JSONObject data) {
        super(true, "data", data);
    }
}
