/*
 * Stateless helpers for parsing strings with fallbacks, big-endian int/byte conversion,
 * hex-encoded hashes through HashUtil and Hex, and a file CRC32.
 */
package org.obvabex.common.utils;

import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.CRC32;

public class ConvertUtil {
    /**
     * The str2* parsers return defaultValue for null or empty input and for unparsable text. Input
     * is trimmed first, so " 42 " parses as 42.
     */
    public static int str2Int(String s, int defaultValue) {
        try {
            if (!TextUtils.isEmpty(s)) {
                return Integer.parseInt(s.trim());
            }
        } catch (Exception e) {
            return defaultValue;
        }
        return defaultValue;
    }

    public static long str2Long(String s, long defaultValue) {
        try {
            if (!TextUtils.isEmpty(s)) {
                return Long.parseLong(s.trim());
            }
        } catch (Exception ex) {
            return defaultValue;
        }
        return defaultValue;
    }

    public static float str2Float(String s, float defaultValue) {
        try {
            if (!TextUtils.isEmpty(s)) {
                return Float.parseFloat(s.trim());
            }
        } catch (Exception ex) {
            return defaultValue;
        }
        return defaultValue;
    }

    public static double str2Double(String s, double defaultValue) {
        try {
            if (!TextUtils.isEmpty(s)) {
                return Double.parseDouble(s.trim());
            }
        } catch (Exception ex) {
            return defaultValue;
        }
        return defaultValue;
    }

    public static byte[] int2Byte(int value) {
        byte[] dst = new byte[4];
        int offset = 0;
        // Writes big-endian, most significant byte first: 0x01020304 becomes {1, 2, 3, 4}.
        dst[offset++] = (byte) (value >> 24);
        dst[offset++] = (byte) (value >> 16);
        dst[offset++] = (byte) (value >> 8);
        dst[offset] = (byte) (value);
        return dst;
    }

    public static int byte2Int(byte[] data) {
        int value = 0;
        // Masking with 0xff stops sign extension; without it, byte -1 would set all higher bits.
        // The array needs at least 4 elements, or indexing throws.
        value = ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
        return value;
    }

    public static String getMD5(String key) {
        if (key == null) {
            return null;
        }
        // A null key returns null, but an empty string is still hashed. getBytes uses the platform
        // default charset.
        byte[] md5s = HashUtil.getHash(StringDecoder.decode("CCla"), key.getBytes());
        return Hex.encodeHexString(md5s);
    }

    public static String getFileMD5(File file) {
        byte[] md5s = HashUtil.getFileHash(StringDecoder.decode("CCla"), file);
        if (md5s == null) {
            return null;
        }
        return Hex.encodeHexString(md5s);
    }

    public static int getFileCrc32(File file) {
        FileInputStream in = null;
        try {
            CRC32 crc32 = new CRC32();
            in = new FileInputStream(file);

            byte[] buf = new byte[1024];

            int read = 0;
            // The file is read in 1 KB chunks until read returns no more bytes.
            while ((read = in.read(buf)) > 0) {
                crc32.update(buf, 0, read);
            }
            // The cast keeps the low 32 bits, so a CRC above 0x7FFFFFFF comes out negative.
            return (int) crc32.getValue();
        } catch (Exception e) {
        } finally {
            if (in != null) {
                ResourceUtil.closeQuietly(in);
            }
        }

        // Failure returns 0, which cannot be told apart from a real CRC of 0.
        return 0;
    }

    public static String getHttpDesKey() {
        byte[] key = {'C', 'H', 'A', 'N', 'G', 'E', 'M', 'E'};
        // Builds the key from an 8-byte literal array each call; 8 bytes matches the DES key
        // length.
        return new String(key);
    }

    public static String getMD5(byte[] plainText) {
        // Unlike the String overload, an empty array returns null instead of a hash.
        if (plainText == null || plainText.length == 0) {
            return null;
        }
        return Hex.encodeHexString(HashUtil.getHash(StringDecoder.decode("CCla"), plainText));
    }
}
