package com.selvatia.util;

import android.content.Context;

import org.obvabex.common.utils.FileOpUtil;

public final class AssetHelper {

    private AssetHelper() {
    }

    /**
     * Copies the asset to the target file; false when the asset is missing or can't be copied.
     */
    public static boolean releaseAssetFile(Context context, java.io.File target, String assetName) {
        return FileOpUtil.copyAssetToFile(context, assetName, target);
    }
}
