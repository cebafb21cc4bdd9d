// Part of the stand-in for Tencent MTA statistics (stubs/com/tencent/stat), an analytics service.
package com.tencent.stat;

public class MtaSDkException extends Exception {
    public MtaSDkException(String message) {
        super(message);
    }
}
