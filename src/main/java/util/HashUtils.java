package util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Short stable keys for strings (used as preference key suffixes).
 */
public class HashUtils {

    /** MD5 of the text as lowercase hex. */
    public static String hash(String text) {
        try {
            // UTF-8 bytes, so a key does not depend on the device's default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Two digits per byte, a negative byte included, so the result is always 32
            // characters.
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
