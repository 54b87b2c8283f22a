/*
 * Loads a native library, falling back to a copy kept in the app's files or unpacked from the
 * installed package. loadSafely goes straight to the fallback when the ABI read from a system
 * property matches one decoded value, and otherwise tries System.loadLibrary first. The fallback
 * searches the files directory for the mapped file name, then unpacks the entry for the current
 * ABI folder from the package archive into that directory, and retries loadLibrary only if both
 * give nothing. The ABI is cached in a static field after the first read.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixlefen.flashlight.StringDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class help us load library safely. It will
 * try to load library more than one time.
 */
public class LibraryHelper {
    /**
     * Set once by getCpuAbi and never cleared, so later property changes are not seen.
     */
    private static String cachedAbi;

    public static void loadSafely(Context context, String libName) {
        if (context == null) return;
        String abi = getCpuAbi();
        // For this one ABI the system loader is skipped and the fallback copy is used directly.
        if (StringDecoder.decode("").equals(abi)) loadLibraryFallback(context, libName);
        else try {
            System.loadLibrary(libName);
        } catch (Throwable t) {
            loadLibraryFallback(context, libName);
        }
    }

    private static final void loadLibraryFallback(Context context, String libName) {
        String libraryName = null;
        // mapLibraryName turns a name like "foo" into the platform file name, "libfoo.so" on
        // Android.
        String fileName = System.mapLibraryName(libName);
        if (context.getFilesDir() != null) {
            libraryName = findLibraryInPaths(fileName, context.getFilesDir().getAbsolutePath());
        }
        if (TextUtils.isEmpty(libraryName)) {
            // getFileStreamPath resolves inside the files directory, so an extracted copy is found
            // by the search above on later loads.
            libraryName = extractLibrary(context.getApplicationInfo().publicSourceDir, context.getFileStreamPath(fileName).getAbsolutePath(), fileName);
        }
        if (TextUtils.isEmpty(libraryName)) {
            try {
                System.loadLibrary(libName);
            } catch (Throwable t) {
                // Failures are logged and not thrown, so callers cannot tell whether the library
                // loaded.
                Log.e(StringDecoder.decode(""), "", t);
            }
        } else try {
            // System.load needs an absolute path, which both lookups above return.
            System.load(libraryName);
        } catch (Throwable t) {
            Log.e(StringDecoder.decode(""), "", t);
        }
    }

    private static String getCpuAbi() {
        if (cachedAbi != null) return cachedAbi;
        String abi = getSystemProperty(StringDecoder.decode(""));
        // An empty or unreadable property falls back to a decoded default ABI.
        if (TextUtils.isEmpty(abi)) abi = StringDecoder.decode("");
        cachedAbi = abi;
        return abi;
    }

    public static String getArchLibDirName() {
        String abi = getCpuAbi();
        // Maps the ABI to the archive's library folder name; two ABIs share one folder and
        // anything unmatched gets a default folder.
        if (StringDecoder.decode("").equalsIgnoreCase(abi) || StringDecoder.decode("").equalsIgnoreCase(abi)) return StringDecoder.decode("");
        else if (StringDecoder.decode("").equalsIgnoreCase(abi)) return StringDecoder.decode("");
        return StringDecoder.decode("");
    }

    /*package*/ static String extractLibrary(String sourceDir, String dstPath, String fileName) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            File dstFile = new File(dstPath);
            // Any old copy is deleted before writing, so a missing entry returns null with nothing
            // left at the destination.
            if (dstFile.exists()) dstFile.delete();
            ZipEntry libEntry = zipFile.getEntry(StringDecoder.decode("") + getArchLibDirName() + StringDecoder.decode("") + fileName);
            if (libEntry == null) return null;
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = zipFile.getInputStream(libEntry);
                out = new FileOutputStream(dstPath);
                int byteCount;
                byte[] bytes = new byte[4096];
                while ((byteCount = in.read(bytes)) >= 0) out.write(bytes, 0, byteCount);
                out.flush();
                out.close();
                // Passing false for owner-only makes the file readable and executable for all
                // users, not just this app.
                dstFile.setReadable(true, false);
                dstFile.setExecutable(true, false);
            } catch (Exception e) {
                return null;
            } finally {
                if (out != null) out.close();
                if (in != null) in.close();
            }
            return dstPath;
        } catch (Exception e) {
            return null;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /*package*/ static String findLibraryInPaths(String libName, String paths) {
        // paths may hold several directories joined by a decoded separator; the first readable
        // match wins.
        if (!TextUtils.isEmpty(paths)) for (String path : paths.split(StringDecoder.decode(""))) {
            File libPaths = new File(path, libName);
            if (libPaths.canRead()) return libPaths.getAbsolutePath();
        }
        return null;
    }

    private static String getSystemProperty(String key) {
        if (TextUtils.isEmpty(key)) return null;
        String value = null;
        try {
            // Reads the property by reflection on a decoded class and method name; any failure,
            // such as a missing class, leaves the result null.
            Class<?> spClass = Class.forName(StringDecoder.decode(""));
            Method spMethodGet = spClass.getDeclaredMethod(StringDecoder.decode(""), String.class);
            spMethodGet.setAccessible(true);
            value = (String) spMethodGet.invoke(null, key);
        } catch (Throwable t) {
        }
        return value;
    }
}
