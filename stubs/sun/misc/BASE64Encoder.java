// Stand-in for sun.misc.BASE64Encoder, the JDK's internal Base64 encoder removed in Java 9;
// onto java.util.Base64 (MIME form: a line break after every 76 characters, as the old one).
package sun.misc;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BASE64Encoder {

    public String encode(byte[] data) {
        return new String(Base64.getMimeEncoder(76, new byte[] {'\n'}).encode(data), StandardCharsets.US_ASCII);
    }
}
