/*
 * Builds random ids from 62 letters and digits.
 */
package util;

import java.security.SecureRandom;

public final class IdGenerator {
    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A random alphanumeric id of the given length. */
    public static String generate(int length) {
        StringBuilder id = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn on its own with a uniform index from 0 to 61, so a
            // 15-character id has 62^15 possible values.
            id.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
        }
        return id.toString();
    }
}
