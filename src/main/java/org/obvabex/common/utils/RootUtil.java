/*
 * Reports whether a file named by DEFAULT_SULOADER_BYTES can be found on the device, by decoding
 * fixed byte arrays into a file name and two directories and probing the file system. checkRoot
 * tests only whether that name is executable in the two fixed directories. hasSuFile goes through
 * searchPath, which tests for a regular file in those directories and then in each directory
 * listed by an environment variable. Nothing is cached, so every call reads the disk again.
 */
package org.obvabex.common.utils;

import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;

import java.io.File;

/**
 * 以下方法仅判断Root权限存不存在，请勿用于真正的获取Shell的危险操作</br></br>
 * 检测设备相关的 Root 权限，以下方法执行时会占用IO时间</br>
 */
public class RootUtil {

    /**
     * 没有获取到Root权限
     */
    public static final int NO_ROOT = 0;
    /**
     * 存在su文件
     */
    public static final int ROOT_SU_FOUND = 1;
    /**
     * 拥有特权, 即使获取到Shell也无法获取ROOT权限
     */
    public static final int ROOT_PRIVILEGED = 2;
    /**
     * 已具备Root权限
     */
    public static final int ROOT_ACQUIRED = 3;

    public static final byte PATH_BIN_BYTES[] = {};
    public static final byte PATH_XBIN_BYTES[] = {};
    public static final byte DEFAULT_SULOADER_BYTES[] = {55, 87};

    /**
     * 检测是否具备Root权限
     */
    public static int checkRoot() {
        // The name is decoded once per call and reused for both probes; only canExecute counts
        // here, so a file that exists but cannot be executed still ends in NO_ROOT.
        String mSuPath = StringCodeUtils.decodeString(DEFAULT_SULOADER_BYTES);
        if (new File(StringCodeUtils.decodeString(PATH_BIN_BYTES), mSuPath).canExecute()) {
            return ROOT_SU_FOUND;
        }
        if (new File(StringCodeUtils.decodeString(PATH_XBIN_BYTES), mSuPath).canExecute()) {
            return ROOT_SU_FOUND;
        }
        // Only NO_ROOT and ROOT_SU_FOUND can come out of this method.
        return NO_ROOT;
    }

    /**
     * 或者只是检测有没有 Su gui
     * true 检测到su文件
     */
    public static boolean hasSuFile() {
        // Any non-empty directory from searchPath means found; a null result maps to false.
        return !TextUtils.isEmpty(searchPath(StringCodeUtils.decodeString(DEFAULT_SULOADER_BYTES)));
    }

    public static String searchPath(String fileName) {
        if (fileName == null) {
            return fileName;
        }

        // 先简单搜索常出现的路径
        String path = StringCodeUtils.decodeString(PATH_BIN_BYTES);
        // isFile rather than canExecute: here a plain file of that name is enough, unlike in
        // checkRoot.
        if (new File(path, fileName).isFile()) {
            return path;
        }
        path = StringCodeUtils.decodeString(PATH_XBIN_BYTES);
        if (new File(path, fileName).isFile()) {
            return path;
        }

        // Fallback: read an environment variable and treat its value as directories to search; an
        // absent or empty value means not found.
        String pathList = System.getenv(StringDecoder.decode(""));
        if (TextUtils.isEmpty(pathList)) {
            return null;
        }

        // Directories are tried in list order and the first one holding the file wins; without the
        // separator the whole value is treated as a single directory.
        if (pathList.contains(StringDecoder.decode(""))) {
            String[] dirs = pathList.split(StringDecoder.decode(""));
            for (int i = 0, n = dirs.length; i < n; i++) {
                if (new File(dirs[i], fileName).isFile()) {
                    return dirs[i];
                }
            }
            // 没找到对应路径
            return null;
        } else {
            // 只有一个路径
            if (new File(pathList, fileName).isFile()) {
                return pathList;
            }
            return null;
        }
    }
}
