/*
 * Builds RSA keys from Base64 text holding X.509 (public) or PKCS#8 (private) encodings, generates
 * key pairs, and encrypts or decrypts text, with ciphertext passed in and out as Base64 strings.
 * The class keeps no state beyond constants, and every crypto method rebuilds its key from the
 * given string on each call. The methods work in pairs: encryptByPublicKey with
 * decryptByPrivateKey, encryptByPrivateKey with decryptByPublicKey, and the chunked
 * encryptByPublicKeyNew with decryptByPrivateKeyNew. Key files written by the four-argument
 * generateKey are read back by getPublicKeyFromFile and getPrivateKeyFromFile.
 */
package com.aldarex.life.credit.util;

import com.aldarex.life.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.lang.ArrayUtils;

/**
 * The block constants fit a 2048-bit key, whose RSA block is 256 bytes. Removing 11 bytes of
 * padding overhead leaves 245 bytes of plaintext per encrypt call, and MAX_DECRYPT_BLOCK is 245 +
 * 11 = 256.
 */
public class RsaUtils {

    /**
     * 默认秘钥大小
     */
    private static final int DEFAULT_KEY_SIZE = 2048;

    /**
     * 分段加密时每段明文的最大字节数(2048位秘钥)
     */
    private static final int MAX_ENCRYPT_BLOCK = 245;

    /**
     * 分段解密时每段密文的字节数是256
     */
    private static final int MAX_DECRYPT_BLOCK = MAX_ENCRYPT_BLOCK + 11;

    /**
     * 获取公钥
     */
    public static PublicKey getPublicKey(byte[] key) throws InvalidKeySpecException, NoSuchAlgorithmException {
        // Unlike the String overload, the raw bytes first go through Base64.decode, so this
        // accepts the Base64 text that generateKey(String, String, String, int) writes to a key
        // file.
        key = Base64.decode(key);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(key);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(x509KeySpec);
    }

    
    public static PublicKey getPublicKey(String key) throws InvalidKeySpecException, NoSuchAlgorithmException {
        byte[] keyBytes = Base64.decodeToByte(key);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(x509KeySpec);
    }
    /**
     * 获取私钥
     */
    public static PrivateKey getPrivateKey(byte[] key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Same decoding step as the byte[] public-key overload, but the bytes must be PKCS#8, the
        // format getPrivate().getEncoded() produces in generateKey.
        key=Base64.decode(key);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(key);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(pkcs8KeySpec);
    }
    
    
    public static PrivateKey getPrivateKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] keyBytes = Base64.decodeToByte(key);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(pkcs8KeySpec);
    }

    
    /**
     * 生成密钥
     */
    public static void generateKey() throws Exception{
        // Only prints the new 2048-bit pair to standard output; nothing is written to disk.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(DEFAULT_KEY_SIZE);
        KeyPair keyPair = generator.genKeyPair();
        // 获取公钥并写出
        byte[] publicKeyBytes = keyPair.getPublic().getEncoded();
        System.out.println("Base64 publicKey:" + Base64.encodeToString(publicKeyBytes));
        String publicKey = Base64.encodeToString(publicKeyBytes);
        System.out.println("Base64 publicKey:" + publicKey);

        // 获取私钥并写出
        byte[] privateKeyBytes = keyPair.getPrivate().getEncoded();
        String privateKey = Base64.encodeToString(privateKeyBytes);
        System.out.println("Base64 privateKey:" + privateKey);
    }

    public static PublicKey getPublicKeyFromFile(String filename) throws Exception{
        byte[] key = readFile(filename);
        return getPublicKey(key);
    }

    public static PrivateKey getPrivateKeyFromFile(String filename) throws Exception{
        byte[] key = readFile(filename);
        return getPrivateKey(key);
    }

    /**
     * The key size is never below DEFAULT_KEY_SIZE: a keySize of 1024 becomes 2048, while 4096
     * stays 4096. Keys above 2048 bits do not match the block constants used by the chunked
     * methods.
     */
    public static void generateKey(String publicKeyFilename, String privateKeyFilename, String secret, int keySize) throws Exception {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        SecureRandom secureRandom = new SecureRandom(secret.getBytes());
        keyPairGenerator.initialize(Math.max(keySize, DEFAULT_KEY_SIZE), secureRandom);
        KeyPair keyPair = keyPairGenerator.genKeyPair();

        byte[] publicKeyBytes = keyPair.getPublic().getEncoded();
        // The files hold Base64 text rather than raw DER, which is why getPublicKey(byte[]) and
        // getPrivateKey(byte[]) decode before parsing.
        publicKeyBytes = Base64.encode(publicKeyBytes);
        writeFile(publicKeyFilename, publicKeyBytes);
        // 获取私钥并写出
        byte[] privateKeyBytes = keyPair.getPrivate().getEncoded();
        privateKeyBytes = Base64.encode(privateKeyBytes);
        writeFile(privateKeyFilename, privateKeyBytes);
    }

    private static byte[] readFile(String fileName) throws Exception {
        return Files.readAllBytes(new File(fileName).toPath());
    }

    /**
     * Files.write truncates an existing file, so a previous key is replaced. The parent directory
     * must already exist, or createNewFile throws IOException.
     */
    private static void writeFile(String destPath, byte[] bytes) throws IOException {
        File dest = new File(destPath);
        if (!dest.exists()) {
            dest.createNewFile();
        }
        Files.write(dest.toPath(), bytes);
    }
    
    //使用公券解密数据
    public static String decryptByPublicKey(String publicKeyText, String text)throws Exception {
    	// Reverses encryptByPrivateKey. The text is the Base64 form of a single RSA block, and the
    	// plaintext bytes become a String in the platform default charset.
    	X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(Base64.decodeToByte(publicKeyText));
    	KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    	PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);
    	Cipher cipher = Cipher.getInstance("RSA");
    	cipher.init(Cipher.DECRYPT_MODE,publicKey); 
    	byte[] result = cipher.doFinal(Base64.decodeToByte(text));
    	
    	return new String(result);
    }
    
    //使用私钥加密数据, 失败时返回null
    public static String encryptByPrivateKey(String privateKey, String data) {
        // Unlike the other crypto methods, this one prints any failure, such as a bad key or data
        // over one block, instead of throwing it.
        try {
        	//通入算法加密
			PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(Base64.decodeToByte(privateKey));
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PrivateKey PrivateKeyKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.ENCRYPT_MODE, PrivateKeyKey);
			// A single doFinal call, so the data must fit in one block: at most 245 bytes with a
			// 2048-bit key.
			byte[] result = cipher.doFinal(data.getBytes());
			return Base64.encodeToString(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return null;
    }
	
    /**
	 * 使用私钥和密文进行解密
     */
	public static String decryptByPrivateKey(String privateKey, String data)throws Exception {
		// Decrypts only one block from encryptByPublicKey; the longer ciphertext from
		// encryptByPublicKeyNew needs decryptByPrivateKeyNew.
		PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(Base64.decodeToByte(privateKey));
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PrivateKey privatekey = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
        Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.DECRYPT_MODE, privatekey);
        byte[] result = cipher.doFinal(Base64.decodeToByte(data));
        return new String(result);
	}

	/**
	 * 使用公钥进行加密
	 */
	public static String encryptByPublicKey(String publicKey, String data)throws Exception {
		X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(Base64.decodeToByte(publicKey));
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey publicKeyKey = keyFactory.generatePublic(x509EncodedKeySpec);
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.ENCRYPT_MODE, publicKeyKey);
		// Encodes the text in the platform default charset, so decryptByPrivateKey needs the same
		// default for non-ASCII text to come back intact.
		byte[] result = cipher.doFinal(data.getBytes());
		return Base64.encodeToString(result);
	}
	
	/**
	 * 使用公钥进行分段加密,可以支持加密超过单块大小的数据
	 */
	public static String encryptByPublicKeyNew(String publicKey, String data)throws Exception {
		X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(Base64.decodeToByte(publicKey));
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey publicKeyKey = keyFactory.generatePublic(x509EncodedKeySpec);
		Cipher cipher = Cipher.getInstance("RSA");
		// doFinal resets the Cipher after each call, so this one init serves every chunk in the
		// loop.
		cipher.init(Cipher.ENCRYPT_MODE, publicKeyKey);
		byte[] dataBytes = data.getBytes("UTF-8");
		byte[] enBytes = null;
		// For 500 UTF-8 bytes, the loop takes chunks at 0, 245 and 490. ArrayUtils.subarray clamps
		// the end index, so the chunks are 245, 245 and 10 bytes long, giving three 256-byte
		// blocks, or 768 bytes before Base64.
		for (int i = 0; i < dataBytes.length; i+=MAX_ENCRYPT_BLOCK) {
			byte[] doFinal = cipher.doFinal(ArrayUtils.subarray(dataBytes, i, i + MAX_ENCRYPT_BLOCK));
            // addAll with a null first array returns a copy of the second, so the first pass needs
            // no special case.
            enBytes = ArrayUtils.addAll(enBytes, doFinal);
		}
		return Base64.encodeToString(enBytes);
	}

	
	/**
	 * 使用私钥进行局部分段解密
	*/
	public static String decryptByPrivateKeyNew(String privateKey, String data)throws Exception {
		PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(Base64.decodeToByte(privateKey));
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PrivateKey privatekey = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.DECRYPT_MODE, privatekey);
        byte[] dataBytes = Base64.decodeToByte(data);
        // 先拼接全部明文字节再转字符串, 避免多字节字符被分段截断
        byte[] deBytes = new byte[0];

        // Ciphertext is cut into 256-byte blocks, so its length must be a multiple of
        // MAX_DECRYPT_BLOCK. The 768 bytes from a 500-byte message split at 0, 256 and 512.
        for (int i = 0; i < dataBytes.length; i+=MAX_DECRYPT_BLOCK) {
            byte[] doFinal = cipher.doFinal(ArrayUtils.subarray(dataBytes, i, i+ MAX_DECRYPT_BLOCK));
            deBytes = ArrayUtils.addAll(deBytes, doFinal);
        }
        // Bytes are decoded as UTF-8, matching encryptByPublicKeyNew.
        return new String(deBytes, "UTF-8");
	}
    
}
