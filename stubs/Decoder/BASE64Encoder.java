// Stand-in for the standalone "sun.misc BASE64" clone (package Decoder, not served): hands on to
// java.util.Base64 with the same line breaks every 76 characters.
package Decoder;

import java.util.Base64;

public class BASE64Encoder {
    public String encode(byte[] data) {
        return Base64.getMimeEncoder().encodeToString(data);
    }
}
