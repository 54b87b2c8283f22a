/*
 * Small file helpers: copy a bundled asset into a file, and make sure a directory path exists.
 */
package org.obvabex.common.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public class FileOpUtil {

    /**
     * appendToFile is ignored; the call always delegates to the three-argument copy.
     */
    @Deprecated
    public static boolean copyAssetToFile(Context context, String assetName, File dstFile, boolean appendToFile) {
        // we don't use this any more
        return copyAssetToFile(context, assetName, dstFile);
    }

    /**
     * Returns false only on IOException. The asset stream is closed in finally whatever happens,
     * and errors from close are ignored.
     */
    public static boolean copyAssetToFile(Context context, String assetName, File dstFile) {
        InputStream is = null;
        try {
            is = context.getAssets().open(assetName);
            FileUtils.copyInputStreamToFile(is, dstFile);
        } catch (IOException e) {
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    //nothing
                }
            }
        }
        return true;
    }

    /**
     * The result of mkdirs is ignored; isDirectory is what decides. It returns true for an
     * existing directory, and false if the path is a regular file or could not be created.
     */
    public static boolean makeSurePathExists(String path) {
        File pf = new File(path);
        pf.mkdirs();
        return pf.isDirectory();
    }


}
