/* Stand-in for RongCloud IMLib's file-transfer constants. */
package io.rong.imlib.filetransfer;

public class FtConst {
    public enum MimeType {
        FILE_IMAGE, FILE_AUDIO, FILE_VIDEO, FILE_TEXT_PLAIN
    }
}
