/*
 * A failed answer, {"success":false,"message":...}, carrying its text under "message".
 */
package cmp.jsbridge.util;

public class ResultError extends Result {
    public ResultError(String message) {
        super(false, "message", message);
    }
}
