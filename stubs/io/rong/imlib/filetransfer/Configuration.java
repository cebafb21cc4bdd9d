/* Stand-in for RongCloud IMLib's file-transfer settings (the time a transfer may take). */
package io.rong.imlib.filetransfer;

public class Configuration {
    final int timeoutSeconds;

    public Configuration(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }
}
