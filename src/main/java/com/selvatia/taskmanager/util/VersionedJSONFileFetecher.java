/*
 * Keeps a JSON file that carries its own version number, stored in the app's files directory under
 * a name built from the file name, a separator and that version. The version last installed and
 * the app version name it was installed under are saved in shared preferences per file name.
 * getVersionedFileData chooses between the bundled asset and the local copy, replaces an older
 * copy with a newer asset and falls back to the asset whenever the local copy is missing or
 * doesn't match. putDataToFile stores newer data through a temporary file and a rename.
 * setsAppVersionName should be called before the others, since both the asset check and every
 * saved version depend on it.
 */
package com.selvatia.taskmanager.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;
import com.selvatia.util.AssetHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.obvabex.common.share.CommonSharedPref;
import org.json.JSONObject;

/**
 * 版本化JSON文件读取器.
 */
public class VersionedJSONFileFetecher {
    /**
     * 版本键值.
     */
    private static final String versionKey = StringDecoder.decode("");
    /**
     * 文件名键值.
     */
    private static final String fileNameKey = StringDecoder.decode("");

    /**
     * 应用Build.
     */
    private static String appVersionName = "";

    /**
     * 设置应用Name.
     * @param name name
     */
    public static void setsAppVersionName(String name){
        // Every later setFileVersion saves this name, and isAssetFileUpdated compares against it.
        appVersionName = name;
    }

    /**
     * 获得版本化文件数据.
     * @param context 上下文环境
     * @param fileName 文件名
     * @return 数据串
     */
    public static String getVersionedFileData(Context context, String fileName) {
        // -1 means no version has been recorded for this file.
        int localFileVersion = getFileVersion(context, fileName);
        // The asset is parsed only when the saved app version name differs from the current one,
        // for example after an app update.
        if (isAssetFileUpdated(context, fileName)) {
            int assetVersion = getAssetFileVersion(context, fileName);
            if (assetVersion > localFileVersion) {
                String data = installAssetFile(context, fileName);
                int newFileVersion = getFileVersion(context, fileName);
                // With local 3 and asset 5, a good install saves 5 and the copy for version 3 is
                // deleted. If the install failed, the saved version is unchanged and the code goes
                // on with it.
                if (newFileVersion == assetVersion) {
                    File outdatedFile = new File(context.getFilesDir(),
                            fileName + StringDecoder.decode("") + localFileVersion);
                    if (outdatedFile.exists()) {
                        outdatedFile.delete();
                    }
                    return data;
                } else {
                    localFileVersion = newFileVersion;
                }
            }
        }

        // Nothing has been recorded, so the asset is the only source.
        if (localFileVersion < 0) {
            return installAssetFile(context, fileName);
        }

        File file = new File(context.getFilesDir(), fileName + StringDecoder.decode("") + localFileVersion);
        if (file.exists()) {
            String data = getDataFromFile(file);
            if (data != null) {
                int fileVersion = getVersionFromData(data);
                // The version inside the content must equal the saved version; otherwise the copy
                // is treated as bad.
                if (fileVersion == localFileVersion) {
                    return data;
                }
            }
        }

        // Reached when the file is missing, unreadable or holds a different version.
        if (file.exists()) {
            file.delete();
        }
        //文件存在问题时，清除对应URL的MD5记录
        String fileUrl = UrlUpdateHelper.getFileUrl(context, fileName, null);
        // The guard keeps a null URL away from setUrlMd5, which calls url.hashCode().
        if (!TextUtils.isEmpty(fileUrl ))
        UrlUpdateHelper.setUrlMd5(context,fileUrl,"");
        return installAssetFile(context, fileName);
    }

    /**
     * 安装资源文件.
     * @param context 上下文环境
     * @param fileName 文件名
     * @return 数据内容
     */
    private static String installAssetFile(Context context, String fileName) {
        // The temporary name ends in -1, a version that is never valid, so it cannot overwrite a
        // real versioned copy.
        File tempFile = new File(context.getFilesDir(), fileName + StringDecoder.decode("") + "-1");
        if(AssetHelper.releaseAssetFile(context, tempFile, fileName)) {
            File testFile = new File(tempFile.getAbsolutePath());
            String data = getDataFromFile(testFile);
            if (data == null) {
                return null;
            }
            int version = getVersionFromData(data);
            // -1 means the content isn't JSON or has no integer version.
            if (version < 0) {
                tempFile.delete();
                return null;
            }
            File file = new File(context.getFilesDir(), fileName + StringDecoder.decode("") + version);
            // Preferences are updated only after the rename succeeds, so the saved version names a
            // file that was just created.
            if (tempFile.renameTo(file)) {
                setFileVersion(context, fileName, version);
                return data;
            } else {
                tempFile.delete();
            }
        }
        return null;
    }

    /**
     * 资源文件已更新.
     * @param context 上下文环境
     * @param fileName 文件名
     * @return 是否已更新
     */
    public static boolean isAssetFileUpdated(Context context, String fileName) {
        String build = getFileBuild(context, fileName);
        // With no saved name, getFileBuild returns null, which never equals a non-null name, so
        // the first call after install returns true.
        return appVersionName==null||!appVersionName.equals(build);
    }

    /**
     * 获得文件版本.
     * @param context 上下文环境
     * @param fileName 文件名
     * @return 文件版本
     */
    public static int getFileVersion(Context context, String fileName) {
        return CommonSharedPref.getInt(StringDecoder.decode(""), context, StringDecoder.decode("") + fileName, -1);
    }
    /**
     * 获得文件Build.
     * @param context 上下文环境
     * @param fileName 文件名
     * @return Build
     */
    public static String getFileBuild(Context context, String fileName) {
        return CommonSharedPref.getString(StringDecoder.decode(""), context, StringDecoder.decode("") + fileName, null);
    }
    /**
     * 设置文件版本.
     * @param context 上下文环境
     * @param fileName 文件名
     * @param version 文件版本
     */
    public static void setFileVersion(Context context, String fileName, int version) {
        CommonSharedPref.setInt(StringDecoder.decode(""), context, StringDecoder.decode("") + fileName, version);
        // Saving the app version name together with the version makes isAssetFileUpdated return
        // false until the name changes; the -1 reset in putDataToFile saves it as well.
        CommonSharedPref.setString(StringDecoder.decode(""),context,StringDecoder.decode("")+fileName,appVersionName);
    }

    /**
     * 文件是否过期.
     * @param context 上下文环境
     * @param fileName 文件名
     * @param version 文件版本
     * @return 是否过期
     */
    public static boolean isFileOutOfDate(Context context, String fileName, int version) {
        int currentVersion = getFileVersion(context, fileName);
        // With saved version 4, a given 3 returns true and a given 4 returns false; any negative
        // version is out of date.
        return currentVersion > version || version < 0;
    }

    /**
     * 获得文件上数据.
     * @param file 文件
     * @return 数据
     */
    public static String getDataFromFile(File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            StringBuffer data = new StringBuffer();
            String line = null;
            // Lines are joined without their line breaks; JSON between tokens stays parseable. Any
            // read error returns null.
            while ((line = reader.readLine()) != null) {
                data.append(line);
            }
            return data.toString();
        } catch (Exception ignored) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * 获得资产库数据.
     * @param context 上下文环境
     * @param fileName 文件名
     * @return 数据
     */
    public static String getDataFromAssets(Context context, String fileName) {
        InputStream is = null;
        BufferedReader br = null;
        try {
            AssetManager assetManager = context.getAssets();
            if (assetManager == null) {
                return null;
            }
            is = assetManager.open(fileName);
            if (is != null) {
                StringBuffer data = new StringBuffer();
                br = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = br.readLine()) != null) {
                    data.append(line);
                }
                return data.toString();
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * 获得资产文件版本.
     * @param context 上下文环境
     * @param fileName 文件名
     * @return 版本
     */
    private static int getAssetFileVersion(Context context, String fileName) {
        String data = getDataFromAssets(context, fileName);
        if (data != null) {
            // Returns -1 when the asset is missing or has no parseable version.
            return getVersionFromData(data);
        }
        return -1;
    }

    /**
     * 存入数据到文件.
     * @param context 上下文环境
     * @param data 数据
     * @param fileName 文件名
     * @param fileVersion 文件版本
     * @return 是否成功
     */
    public static boolean putDataToFile(Context context, String data,
                                        String fileName, int fileVersion) {
        // Negative versions and empty names are refused before anything is written.
        if (fileVersion < 0 || TextUtils.isEmpty(fileName)) {
            return false;
        }
        int currentVersion = getFileVersion(context, fileName);
        File newVersionFile = new File(context.getFilesDir(),
                fileName + StringDecoder.decode("") + fileVersion);
        File newVersionFileExist = new File(context.getFilesDir(),
                fileName + StringDecoder.decode("") + currentVersion);
        // With saved version 5 and its file present, incoming version 4 returns true and writes
        // nothing. If the saved file is gone, the version is reset to -1 so it does not point at a
        // missing file while the new one is written.
        if (currentVersion >= fileVersion && newVersionFileExist.exists()) {
            return true;
        } else if (!newVersionFileExist.exists()) {
            setFileVersion(context, fileName, -1);
        }
        // The temporary name has no separator and uses the current time to stay apart from the
        // versioned names.
        File tempFile = new File(context.getFilesDir(), fileName
                + System.currentTimeMillis());
        BufferedWriter bw = null;
        try {
            // Any error while writing or closing deletes the temporary file and returns false.
            try {
                bw = new BufferedWriter(new FileWriter(tempFile));
                bw.write(data);
            } catch (Exception e) {
                tempFile.delete();
                return false;
            }
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (Exception e) {
                tempFile.delete();
                return false;
            }
        }
        // With saved version 3 and incoming 5, the file for 5 is renamed into place, 5 is saved
        // and the file for 3 is deleted. When the versions are equal the old name is the new file,
        // so it is kept.
        if (tempFile.renameTo(newVersionFile)) {
            setFileVersion(context, fileName, fileVersion);
            File oldFile = new File(context.getFilesDir(), fileName
                    + StringDecoder.decode("") + currentVersion);
            if (currentVersion != fileVersion && oldFile.exists()) {
                oldFile.delete();
            }
            return true;
        } else {
            tempFile.delete();
        }
        return false;
    }

    /**
     * 获得文件版本.
     * @param file 文件
     * @return 版本
     */
    public static int getVersionFromFile(File file) {
        // Returns -1 when the file can't be read.
        String data = getDataFromFile(file);
        if (data == null) {
            return -1;
        }
        return getVersionFromData(data);
    }

    /**
     * 根据数据获得版本.
     * @param data 数据
     * @return 版本
     */
    public static int getVersionFromData(String data) {
        // A missing key, non-JSON input or a value that isn't an integer all give -1.
        try {
            JSONObject obj = new JSONObject(data);
            String versionTmp = obj.getString(versionKey);
            return Integer.parseInt(versionTmp);
        } catch (Exception ignored) {
        }
        return -1;
    }

    /**
     * 根据数据获得文件名.
     * @param data 数据
     * @return 文件名
     */
    public static String getFileNameFromData(String data) {
        // Returns null when the data isn't JSON or has no file name key.
        try {
            JSONObject obj = new JSONObject(data);
            return obj.getString(fileNameKey);
        } catch (Exception ignored) {
        }
        return null;
    }
}
