package com.selvatia.util;

import org.obvabex.common.utils.HashUtil;
import org.obvabex.common.utils.Hex;

public final class Md5Helper {

    private Md5Helper() {
    }

    /**
     * Lower-case hex MD5 of the data.
     */
    public static String getDataMd5(byte[] data) {
        return Hex.encodeHexString(HashUtil.getHash("MD5", data));
    }
}
