// Stand-in for ocx.AESWithJCE, the server side of the browser password-input control (not
// served by any registry): decrypts what the control submits, onto javax.crypto.
package ocx;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESWithJCE {

    /**
     * Decrypts cipherText with key, the session key from GetRandom.generateString: AES in ECB
     * mode with PKCS#5 padding, the key's characters as key bytes (16, 24 or 32 of them), the
     * cipher text as hex, or Base64 when not hex. Returns the plain text read as UTF-8.
     */
    public static String getResult(String key, String cipherText) throws Exception {
        String text = cipherText.trim();
        byte[] data = text.matches("([0-9a-fA-F]{2})+") ? HexFormat.of().parseHex(text) : Base64.getMimeDecoder().decode(text);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
