/*
 * Reads key/value settings either from a local Properties file or, when none is loaded, through
 * XalContext.getCloudPropFileAttribute keyed by the file name. The File constructor loads
 * immediately through reload(), but only for files outside the app's files dir. For all other
 * cases, and for the name-based constructors, lookups go to XalContext. The name-based constructor
 * can register the instance as a cloud-file update listener. Updates are posted to the main thread
 * and call onReload, which subclasses can override. The typed getters parse the string value and
 * return the default when parsing fails.
 */
package org.obvabex.common.env;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.obvabex.common.XalContext;
import org.obvabex.common.utils.FileUtil;
import org.obvabex.common.utils.ResourceUtil;

/**
 * 简单的Properties文件的读取，支持自动读取。
 *
 * @deprecated use {@link XalContext#getCloudPropFileAttribute(String, String, String)} instead.
 */
@Deprecated
public class PropFileImpl implements XalContext.CloudFileUpdateListener {
    protected static final String TAG = StringDecoder.decode("");

    protected final Context mContext;
    private File file;
    private String charsetName;
    private String fileName;
    /**
     * Stays null until a reload succeeds. While it is non-null, every get reads the local file and
     * never reaches XalContext.
     */
    private Properties properties;

    protected PropFileImpl(Context context, String propFileName, String charsetName, boolean isBase) {
        this(context, propFileName, charsetName, isBase, true);
    }

    /**
     * Neither file nor charsetName is set here, so instances built this way always read through
     * XalContext.
     */
    protected PropFileImpl(Context context, String propFileName, String charsetName, boolean isBase, boolean removableFile) {
        Context appContext = context.getApplicationContext();
        mContext = appContext != null ? appContext : context;
        this.fileName = propFileName;
        if (removableFile) {
            XalContext.registerCloudFileUpdateListener(this, this.fileName);
        }
    }

    protected PropFileImpl(Context context, File file, String charsetName) {
        Context appContext = context.getApplicationContext();
        mContext = appContext != null ? appContext : context;
        this.charsetName = charsetName;
        this.fileName = file.getName();
        // A file that sits directly in the app's files dir is not loaded, and its reads go to
        // XalContext under its name.
        if (!file.getParent().equals(context.getFilesDir().getAbsolutePath())) {
            this.file = file;
            reload();
        }
    }

    /**
     * The index is the current time in milliseconds modulo modulosum, plus start. For example, a
     * time ending in 1234 with modulosum 3 gives 1234 % 3 = 1, and with start 1 the result is 2.
     * The range is start to start + modulosum - 1, and a modulosum of zero throws
     * ArithmeticException.
     */
    public static int getRandomIndex(int modulosum, int start) {
        int index = (int) (System.currentTimeMillis() % modulosum);
        return (start + index);
    }

    /**
     * @deprecated do not call this method
     */
    @Deprecated
    public void reload() {
        if (file != null) {
            // A fresh Properties object on each reload drops keys that were removed from the file.
            // On an IOException the field is set back to null, so reads fall back to XalContext
            // instead of using partly loaded data.
            properties = new Properties();
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // Without a charset name, InputStreamReader uses the platform default charset.
                if (TextUtils.isEmpty(charsetName)) {
                    properties.load(new InputStreamReader(fis));
                } else {
                    properties.load(new InputStreamReader(fis, charsetName));
                }
            } catch (IOException e) {
                properties = null;
            } finally {
                if (fis != null) {
                    ResourceUtil.closeQuietly(fis);
                }
            }
        }
    }

    /**
     * @deprecated do not call this method
     */
    @Deprecated
    public void reloadProp(Context context, String fileName, String charsetName) {
    }

    /**
     * @deprecated do not call this method
     */
    @Deprecated
    public void reloadProp(Context context, String fileName) {
    }

    /**
     * @deprecated do not call this method
     */
    @Deprecated
    public void reload(Context context, String fileName) {
    }

    /**
     * @deprecated do not call this method
     */
    @Deprecated
    protected InputStream createPropFileInputStream() throws IOException {
        return FileUtil.openLatestFile(mContext, fileName);
    }

    public String get(String key) {
        if (properties != null) {
            // A missing key returns null here, with no fallback to XalContext.
            return properties.getProperty(key);
        }
        return XalContext.getCloudPropFileAttribute(this.fileName, key, null);
    }

    public String get(String key, String defaultValue) {
        if (properties != null) {
            return properties.getProperty(key, defaultValue);
        }
        return XalContext.getCloudPropFileAttribute(this.fileName, key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        // The default is passed in string form, so a missing key parses back to the same default.
        // A non-numeric value such as "abc" also yields the default.
        String value = get(key, String.valueOf(defaultValue));
        long result = defaultValue;
        try {
            result = Long.parseLong(value);
        } catch (NumberFormatException ignored) {
        }
        return result;
    }

    public int getInt(String key, int defaultValue) {
        String value = get(key, String.valueOf(defaultValue));
        int result = defaultValue;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
        }
        return result;
    }

    /**
     * getProperty(key, defaultValue) 统一用String
     * getDouble 用 long类型，可做int、long类型的兼容
     */
    public double getDouble(String key, long defaultValue) {
        // The long default is widened. For example, 5 becomes "5" and then 5.0, and a stored "2.5"
        // gives 2.5.
        String value = get(key, String.valueOf(defaultValue));
        double result = defaultValue;
        try {
            result = Double.parseDouble(value);
        } catch (NumberFormatException ignored) {
        }
        return result;
    }

    public float getFloat(String key, float defaultValue) {
        String value = get(key, String.valueOf(defaultValue));
        float result = defaultValue;
        try {
            result = Float.parseFloat(value);
        } catch (NumberFormatException ignored) {
        }
        return result;
    }

    protected String getRandomHost(String keyPerfix, int modulosum) {
        // The key suffix runs from 1 to modulosum. For example, prefix "host" with modulosum 3
        // reads host1, host2 or host3, depending on the current millisecond.
        int index = getRandomIndex(modulosum, 1);
        return get(keyPerfix + index);
    }

    /**
     * @deprecated use {@link XalContext#registerCloudFileUpdateListener(XalContext.CloudFileUpdateListener, String)}
     */
    @Deprecated
    public static void addAutoReload(String key, PropFileImpl file) {
    }

    /**
     * @deprecated see {@link #addAutoReload(String, PropFileImpl)}
     */
    @Deprecated
    public static void removeAutoReload(String key) {
    }

    /**
     * @deprecated use {@link XalContext#registerCloudFileUpdateListener(XalContext.CloudFileUpdateListener, String)}
     */
    @Deprecated
    protected void onReload() {
    }

    @Override
    public void onCloudFileUpdated(String name) {
        // Posting to the main looper makes onReload run on the main thread, whatever thread
        // reported the update.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onReload();
            }
        });
    }
}
