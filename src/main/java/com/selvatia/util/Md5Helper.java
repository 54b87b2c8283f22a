package com.selvatia.util;

import org.obvabex.common.utils.ConvertUtil;

public final class Md5Helper {

    private Md5Helper() {
    }

    /**
     * Lower-case hex MD5 of the data.
     */
    public static String getDataMd5(byte[] data) {
        return ConvertUtil.getMD5(data);
    }
}
