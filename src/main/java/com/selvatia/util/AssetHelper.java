package com.selvatia.util;

import android.content.Context;

import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.obvabex.common.utils.ResourceUtil;

public final class AssetHelper {

    private AssetHelper() {
    }

    /**
     * Copies the asset to the target file; false when the asset is missing or can't be copied.
     */
    public static boolean releaseAssetFile(Context context, java.io.File target, String assetName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            FileUtils.copyInputStreamToFile(in, target);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            ResourceUtil.closeQuietly(in);
        }
    }
}
