package com.ixlefen.flashlight;

/**
 * Decoder of the strings that the code keeps hidden. It hands each string back unchanged.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(String encoded) {
        return encoded;
    }
}
