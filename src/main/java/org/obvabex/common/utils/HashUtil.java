/*
 * Computes MessageDigest digests, either of a whole byte array in one call or of a file read in
 * 8192-byte chunks, so the whole file never has to sit in memory.
 */
package org.obvabex.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Digests of bytes and files. An unknown algorithm or an unreadable file gives null.
 */
public final class HashUtil {

    private HashUtil() {
    }

    public static byte[] getHash(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] getFileHash(String algorithm, File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // Each chunk updates the digest with only the bytes actually read, and the loop stops
            // once read returns -1 at end of file.
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            return digest.digest();
        } catch (Exception e) {
            // Both a bad algorithm name and a missing or unreadable file land here and give null.
            // The stream is still closed in finally.
            return null;
        } finally {
            ResourceUtil.closeQuietly(in);
        }
    }
}
