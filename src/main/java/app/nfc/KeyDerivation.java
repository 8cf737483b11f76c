/*
 * Derives symmetric keys from a version string: hashKey digests a fixed salt plus the string with
 * SHA-256, and the 32 resulting bytes key both an AES-CBC cipher and an HMAC-SHA256. Passing the
 * same string to the encrypting and decrypting calls, or to signing and verifying, yields matching
 * objects.
 */
package app.nfc;

import org.jmrtd.Util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class KeyDerivation {
    public static final KeyDerivation instance = new KeyDerivation();

    /**
     * Cipher and digest are requested from this BouncyCastle instance, which accepts the
     * PKCS7Padding name.
     */
    private static final Provider provider = Util.getBouncyCastleProvider();

    private KeyDerivation() {
    }

    public static final Cipher createAesCipher(int encryptOrDecrypt, String versionNameAndCode) throws GeneralSecurityException {
        byte[] hashKey = instance.hashKey(versionNameAndCode);
        SecretKeySpec secretKeySpec = new SecretKeySpec(hashKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", provider);
        // The 32-byte digest gives AES-256, and the IV is fixed, so the mode argument alone
        // decides whether this instance encrypts or decrypts.
        cipher.init(encryptOrDecrypt, secretKeySpec, new IvParameterSpec(new byte[16]));
        return cipher;
    }

    public static final Mac createHmacMac(String versionNameAndCode) throws GeneralSecurityException {
        byte[] hashKey = instance.hashKey(versionNameAndCode);
        SecretKeySpec secretKeySpec = new SecretKeySpec(hashKey, "HmacSHA256");
        // Unlike the cipher, this comes from the default providers rather than Util. It
        // uses the same key bytes.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(secretKeySpec);
        return mac;
    }

    // SHA-256 over a fixed salt joined with the given version string.
    private final byte[] hashKey(String versionNameAndCode) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256", provider);
        StringBuilder sb = new StringBuilder();
        sb.append("KEY_SALT_PLACEHOLDER-");
        sb.append(versionNameAndCode);
        String hashKeyString = sb.toString();
        Charset charset = StandardCharsets.UTF_8;
        // UTF-8 is fixed so a given string yields the same key bytes whatever the platform default
        // charset is.
        byte[] bytes = hashKeyString.getBytes(charset);
        byte[] hashKey = digest.digest(bytes);
        return hashKey;
    }
}
