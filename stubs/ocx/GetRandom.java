// Stand-in for ocx.GetRandom, the server side of the browser password-input control (not
// served by any registry): random session keys, onto SecureRandom.
package ocx;

import java.security.SecureRandom;

public class GetRandom {

    private static final String CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Returns length random letters and digits; 32 of them make an AES-256 key for AESWithJCE. */
    public static String generateString(int length) {
        StringBuilder result = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            result.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
        }
        return result.toString();
    }
}
