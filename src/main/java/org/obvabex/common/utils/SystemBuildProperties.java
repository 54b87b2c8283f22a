/*
 * Reads system build properties in two ways. One runs a command for a single property and keeps
 * the first line of its output. The other is a singleton that loads a properties file under the
 * system root directory once and exposes read-only views of it. getPropertyByFuzzy combines them,
 * trying the command first and the loaded file second.
 */
package org.obvabex.common.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class SystemBuildProperties {

    /**
     * Runs the decoded command prefix followed directly by propName, so any separator must be part
     * of the prefix, and returns the first line of standard output. Returns null when the process
     * cannot start or prints nothing. The reader and process are released in finally whenever they
     * were created.
     */
    public static String getSystemPropertyByCmd(String propName) {
        String line;
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            p = Runtime.getRuntime().exec(StringDecoder.decode("") + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (Exception ex) {
            line = null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

    private static SystemBuildProperties instance;
    private final Properties properties = new Properties();

    /**
     * Created lazily on the first call, and the constructor does file I/O, so the first caller
     * pays for loading the file.
     */
    public static SystemBuildProperties getsInstance() {
        if (instance == null) {
            synchronized (SystemBuildProperties.class) {
                if (instance == null) {
                    instance = new SystemBuildProperties();
                }
            }
        }
        return instance;
    }

    /**
     * Any failure to open or parse the file is ignored and leaves properties empty; isEmpty then
     * reports true, and getProperty returns null or its default.
     */
    private SystemBuildProperties() {
        InputStream is = null;
        try {
            File f = new File(Environment.getRootDirectory(), StringDecoder.decode(""));
            is = new FileInputStream(f);
            properties.load(is);
        } catch (Exception e) {
            // Ignore!
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    // Ignore!
                }
            }
        }
    }

    public boolean containsKey(Object key) {
        return properties.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return properties.containsValue(value);
    }

    public Set<Map.Entry<Object, Object>> entrySet() {
        return properties.entrySet();
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    /**
     * An empty or null command result counts as missing, so the lookup falls back to the file and
     * then to defaultValue.
     */
    public String getPropertyByFuzzy(String key, String defaultValue) {
        String value = getSystemPropertyByCmd(key);
        if (TextUtils.isEmpty(value)) {
            value = properties.getProperty(key, defaultValue);
        }
        return value;
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }

    public Enumeration<Object> keys() {
        return properties.keys();
    }

    public Set<Object> keySet() {
        return properties.keySet();
    }

    public int size() {
        return properties.size();
    }

    public Collection<Object> values() {
        return properties.values();
    }

}
