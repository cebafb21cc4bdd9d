package com.rentedex.cmp.cmpex;

/** An error with its code, a message for the user and a detail (often the server's JSON). */
public class CMPErrorCode {
    private final int code;
    private final String message;
    private final String detail;

    public CMPErrorCode(int code, String message, String detail) {
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    public int getCode() { return code; }
    public String getMessage() { return message; }
    public String getDetail() { return detail; }

    @Override
    public String toString() {
        return "CMPErrorCode{code=" + code + ", message=" + message + ", detail=" + detail + "}";
    }
}
