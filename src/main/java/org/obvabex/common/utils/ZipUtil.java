package org.obvabex.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

public class ZipUtil {

    /**
     * Extracts every entry of the archive into the given directory.
     * Returns false if the archive cannot be read or an entry cannot be extracted.
     */
    public static boolean unzip(String zipFileString, File outPathFile) {
        ZipFile zipFile = null;
        InputStream in = null;
        try {
            zipFile = new ZipFile(zipFileString);
            String basePath = new File(outPathFile, "").getCanonicalPath();
            Enumeration<?> entries = zipFile.entries();
            ZipEntry entry = null;
            while (entries.hasMoreElements()) {
                entry = (ZipEntry) entries.nextElement();
                File file = new File(outPathFile, entry.getName());
                if (!isWithin(basePath, file)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    try {
                        in = zipFile.getInputStream(entry);
                        FileUtils.copyInputStreamToFile(in, file);
                    } catch (Exception e) {
                        return false;
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static boolean isWithin(String basePath, File file) throws IOException {
        String filePath = file.getCanonicalPath();
        if (filePath.equals(basePath)) {
            return true;
        }
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

}
