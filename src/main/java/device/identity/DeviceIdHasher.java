/*
 * Produces a device identifier by appending a fixed suffix to the Android ID and hashing the
 * result with SHA-256. The digest is returned as 64 lowercase hex characters, or null if SHA-256
 * is unavailable.
 */
package device.identity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceIdHasher {
    @SuppressLint("HardwareIds")
    public static String hashedAndroidId(Context context) {
        String androidId = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        try {
            // A null Android ID is concatenated as the text "null", so it still hashes to a fixed
            // value.
            return sha256Hex(androidId + "jalleLor");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String sha256Hex(String value) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // getBytes uses the platform default charset.
        digest.update(value.getBytes());
        byte[] bytes = digest.digest();
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops negative bytes from sign-extending, and the padding loop
            // turns a single digit into two, e.g. 0x0a becomes "0a".
            String hex = Integer.toHexString(b & 0xff);
            while (hex.length() < 2) hex = "0" + hex;
            builder.append(hex);
        }
        return builder.toString();
    }
}
