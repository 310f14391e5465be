// Stand-in for sun.misc.BASE64Decoder, the JDK's internal Base64 decoder removed in Java 9;
// onto java.util.Base64 (MIME form: line breaks are skipped).
package sun.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException("Not Base64: " + e.getMessage(), e);
        }
    }
}
