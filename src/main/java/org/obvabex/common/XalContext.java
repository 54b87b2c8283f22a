package org.obvabex.common;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.impl.RegistrationHelper;
import org.obvabex.common.utils.FileUtil;
import org.obvabex.common.utils.ResourceUtil;

/**
 * The library's context: BaseXalContext with the cloud prop files, the config files that an update
 * may replace in the files dir.
 */
public class XalContext extends BaseXalContext {

    public interface CloudFileUpdateListener {
        void onCloudFileUpdated(String name);
    }

    /**
     * Each read below opens the newest copy of the file, so a listener has nothing to reload.
     */
    public static void registerCloudFileUpdateListener(CloudFileUpdateListener listener, String fileName) {
    }

    /**
     * The value of key in the newest copy of the prop file, or defValue when the file or the key
     * is missing.
     */
    public static String getCloudPropFileAttribute(String fileName, String key, String defValue) {
        Context context = getContext();
        if (context == null) {
            return defValue;
        }
        InputStream in = null;
        try {
            in = FileUtil.openLatestFile(context, fileName);
            Properties properties = new Properties();
            properties.load(in);
            return properties.getProperty(key, defValue);
        } catch (Exception e) {
            return defValue;
        } finally {
            ResourceUtil.closeQuietly(in);
        }
    }

    public static long getFirstUseLauncherTime() {
        return RegistrationHelper.getFirstUseLauncherTime();
    }
}
