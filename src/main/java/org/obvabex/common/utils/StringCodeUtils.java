package org.obvabex.common.utils;

/**
 * Turns the byte arrays in which the code keeps some of its strings back into text. The bytes are
 * read as they are.
 */
public final class StringCodeUtils {

    private StringCodeUtils() {
    }

    public static String decodeString(byte[] bytes) {
        return new String(bytes);
    }
}
