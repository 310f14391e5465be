// Stand-in for sviolet.smcrypto.SmCryptoUtil, a Chinese national-standard (SM) cipher helper
// (not served by any registry); SM2 decryption onto Bouncy Castle's SM2Engine.
package sviolet.smcrypto;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.util.encoders.Hex;

public class SmCryptoUtil {

    /**
     * Decrypts SM2 cipher text (C1C3C2 order on curve sm2p256v1; hex, or Base64 when not hex;
     * the leading 04 of C1 may be left out) with the private key given as hex, and returns the
     * plain text read as UTF-8.
     */
    public static String sm2Decode(String data, String privateKey) {
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
        ECPrivateKeyParameters key = new ECPrivateKeyParameters(new BigInteger(privateKey.trim(), 16), domain);
        String text = data.trim();
        byte[] cipher = text.matches("[0-9a-fA-F]+") ? Hex.decode(text) : Base64.getMimeDecoder().decode(text);
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, key);
        if (cipher[0] == 0x04) {
            try {
                return new String(engine.processBlock(cipher, 0, cipher.length), StandardCharsets.UTF_8);
            } catch (InvalidCipherTextException | RuntimeException e) {
                // it may be C1 without its 04 that happens to start with 04: try that below
            }
        }
        byte[] full = new byte[cipher.length + 1];
        full[0] = 0x04;
        System.arraycopy(cipher, 0, full, 1, cipher.length);
        try {
            return new String(engine.processBlock(full, 0, full.length), StandardCharsets.UTF_8);
        } catch (InvalidCipherTextException e) {
            throw new IllegalArgumentException("SM2 decryption failed", e);
        }
    }
}
