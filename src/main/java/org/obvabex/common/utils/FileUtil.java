package org.obvabex.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class FileUtil {

    private FileUtil() {
    }

    /**
     * The newest copy of a config file: the one that an update wrote into the files dir, else the
     * one shipped in the assets.
     */
    public static InputStream openLatestFile(Context context, String fileName) throws IOException {
        File updated = new File(context.getFilesDir(), fileName);
        if (updated.isFile()) {
            return new FileInputStream(updated);
        }
        return context.getAssets().open(fileName);
    }

    public static void saveObject2File(String path, Object obj) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(path));
            out.writeObject(obj);
        } catch (Exception ignored) {
        } finally {
            ResourceUtil.closeQuietly(out);
        }
    }

    /**
     * The object saved at path, or null when there is none that can be read.
     */
    public static Object readObjectFromFile(String path) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(path));
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            ResourceUtil.closeQuietly(in);
        }
    }
}
