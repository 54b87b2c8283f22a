/*
 * Stores string values by key in a private file under a CRC32-named directory. Many accessors fall
 * back to Android SharedPreferences files, or to MetaInfFileUtil, when that file has no value.
 * Every static accessor goes through one eagerly built instance, whose lazily created
 * WatchedPrefStore keeps the values in memory, reloads them when a FileObserver reports that the
 * file changed, and writes them back after a short debounce. Reads block until a load has
 * finished, while writes return at once. A separate ClientIdStore persists one generated or
 * supplied id and uses a file lock so that processes sharing the file settle on a single value.
 */
package org.obvabex.common.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import com.ixlefen.flashlight.StringDecoder;

import org.obvabex.common.XalContext;

/**
 * All public members are static and delegate to the single private instance, so callers never
 * construct this class.
 */
public class RegistrationHelper {

    /**
     * Built on first use by getPrefCache with double-checked locking; volatile so other threads
     * see the fully constructed store.
     */
    private volatile WatchedPrefStore prefCache;
    private volatile ClientIdStore idStore;
    private volatile File cacheDir;
    /**
     * Created during class initialization, so the first use of any static member starts the
     * constructor's background thread.
     */
    private static volatile RegistrationHelper instance = new RegistrationHelper();
    /**
     * Key names open to callers of getString and putString; each is decoded once, when the class
     * initializes.
     */
    public static final String SP_KEY_REGISTER_URL = StringDecoder.decode("");

    public static final String SP_KEY_REGISTER_TIME = StringDecoder.decode("");

    public static final String PREF_KEY_RECEIVER_REFERRER_COUNT = StringDecoder.decode("");

    public static final String SP_KEY_INSTALL_REFERRER_API_COUNT = StringDecoder.decode("");

    public static final String SP_KEY_REFERRER_LIST = StringDecoder.decode("");

    public static final String SP_KEY_REFERRER_API_DIFF_LOG = StringDecoder.decode("");

    public static final String SP_KEY_ALLOW_FORCE_REGISTER = StringDecoder.decode("");

    public static final String SP_KEY_HAS_SHUMENG_ID = StringDecoder.decode("");

    public static final String SP_KEY_HAS_DEVICE_ID = StringDecoder.decode("");

    /**
     * Builds both stores off the calling thread so their file I/O does not run during class
     * initialization; the init tasks start only after both stores exist.
     */
    private RegistrationHelper() {
        new Thread() {
            @Override
            public void run() {
                // -2 is Process.THREAD_PRIORITY_FOREGROUND, slightly above the default priority of
                // 0.
                android.os.Process.setThreadPriority(-2);
                getPrefCache();
                getIdStore();
                new XalBootInitTask().runInitTasks();
            }
        }.start();
    }

    /**
     * Blocks until the store's current load finishes; defaultValue comes back only when the key is
     * absent, not when its stored value is empty.
     */
    public static String getString(String key, String defaultValue) {
        return instance.getPrefCache().getString2(key, defaultValue);
    }

    public static boolean containsKey(String key) {
        return instance.getPrefCache().containsKey2(key);
    }

    /**
     * Narrows by a plain cast, so values outside the int range wrap: 4294967297 becomes 1.
     */
    public static int getInt(String key, long defaultValue) {
        return (int) getLong(key, defaultValue);
    }

    /**
     * Values are stored as decimal text. A missing key reads as "", which, like unparsable text
     * such as "12a", makes parseLong throw, so defaultValue is returned.
     */
    public static long getLong(String key, long defaultValue) {
        final String strValue = instance.getPrefCache().getString2(key, "");
        try {
            return Long.parseLong(strValue);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /**
     * Stored as decimal text so that getLong can parse it back.
     */
    public static void putLong(String key, long value) {
        putString(key, "" + value);
    }

    public static void putString(String key, String value) {
        instance.getPrefCache().putString2(key, value);
    }

    /**
     * An empty defId makes the store generate and save a new id when none is stored yet.
     */
    static String getIdFromStore(String defId) {
        return instance.getIdStore().getOrCreateId(defId);
    }

    public static List<String> getTags() {
        return MetaInfFileUtil.getChannelList(XalContext.getContext());
    }

    /**
     * Returns the list saved by saveFirstInstallTags when it is present and non-empty; otherwise
     * it returns the current channel list without saving it.
     */
    public static List<String> getFirstInstallTags() {
        if (containsKey(StringDecoder.decode(""))) {
            String tags = getString(StringDecoder.decode(""), "");
            if (!TextUtils.isEmpty(tags)) {
                return Arrays.asList(tags.split(StringDecoder.decode("")));
            }
        }
        return getTags();
    }

    /**
     * Write-once: after the key exists, later calls change nothing, so the first saved list is
     * kept. Null or empty lists are ignored.
     */
    static void saveFirstInstallTags(List<String> tags) {
        if (null == tags || tags.isEmpty()) {
            return;
        }
        if (!containsKey(StringDecoder.decode(""))) {
            StringBuilder sb = new StringBuilder();
            // Puts a separator only between tags, so [a, b, c] is stored as a, sep, b, sep, c with
            // no trailing separator.
            boolean bFirst = true;
            for (String tag : tags) {
                if (bFirst) {
                    bFirst = false;
                } else {
                    sb.append(StringDecoder.decode(""));
                }
                sb.append(tag);
            }
            putString(StringDecoder.decode(""), sb.toString());
        }
    }


    /**
     * Null or empty tokens are ignored, so this method cannot clear a saved token.
     */
    public static final void saveToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            putString(StringDecoder.decode(""), token);
        }
    }

    /**
     * Falls back to a SharedPreferences file when the private store has no value; the fallback
     * value is read but not copied into the store.
     */
    public static final String getToken() {
        String token = getString(StringDecoder.decode(""), "");
        if (TextUtils.isEmpty(token)) {
            SharedPreferences sp = XalContext.getContext().getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
            token = sp.getString(StringDecoder.decode(""), "");
        }
        return token;
    }

    /**
     * Lookup order is the private store, then a SharedPreferences file, then the file-backed id
     * store, which creates and saves an id if it holds none.
     */
    public static String getClientId() {
        String strClientId = getString(StringDecoder.decode(""), "");
        if (TextUtils.isEmpty(strClientId)) {
            SharedPreferences sp = XalContext.getContext().getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
            strClientId = sp.getString(StringDecoder.decode(""), "");
            if (TextUtils.isEmpty(strClientId)) {
                strClientId = getIdFromStore("");
            }
        }
        return strClientId;
    }

    public static void setClientId(String clientId) {
        if (!TextUtils.isEmpty(clientId)) {
            putString(StringDecoder.decode(""), clientId);
        }
    }

    public static void setTLVClientId(String clientId) {
        if (!TextUtils.isEmpty(clientId)) {
            putString(StringDecoder.decode(""), clientId);
        }
    }

    public static String getOldClientId() {
        String strOldClientId = getString(StringDecoder.decode(""), "");
        if (TextUtils.isEmpty(strOldClientId)) {
            SharedPreferences sp = XalContext.getContext().getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
            strOldClientId = sp.getString(StringDecoder.decode(""), "");
            if (TextUtils.isEmpty(strOldClientId)) {
                strOldClientId = getIdFromStore("");
            }
        }
        return strOldClientId;
    }

    /**
     * Tries four sources in order and stops at the first non-empty one: the private store, two
     * SharedPreferences files, then the default channel id from MetaInfFileUtil.
     */
    public static String getChannelId() {
        String cid = getString(StringDecoder.decode(""), "");
        if (TextUtils.isEmpty(cid)) {
            Context ctx = XalContext.getContext();
            SharedPreferences sp = ctx.getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
            cid = sp.getString(StringDecoder.decode(""), "");
            if (TextUtils.isEmpty(cid)) {
                sp = ctx.getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
                cid = sp.getString(StringDecoder.decode(""), "");
            }
            if (TextUtils.isEmpty(cid)) {
                cid = MetaInfFileUtil.getDefaultChannelId(XalContext.getContext());
            }
        }
        return cid;
    }

    /**
     * Empty ids are ignored, so an existing channel id is not cleared here.
     */
    public static synchronized void setChannelId(String channelId) {
        if (!TextUtils.isEmpty(channelId)) {
            putString(StringDecoder.decode(""), channelId);
        }
    }

    /**
     * True when either the private store or its SharedPreferences fallback holds a non-empty
     * value; unlike getClientId, it does not create an id.
     */
    public static boolean registered() {
        String strClientId = getString(StringDecoder.decode(""), "");
        if (TextUtils.isEmpty(strClientId)) {
            SharedPreferences sp = XalContext.getContext().getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
            strClientId = sp.getString(StringDecoder.decode(""), "");
        }

        return !TextUtils.isEmpty(strClientId);
    }

    /**
     * Uses the same two-source lookup as registered, with the result inverted: true only when both
     * sources are empty.
     */
    public static boolean shouldTLVRegister() {
        String strClientId = getString(StringDecoder.decode(""), "");
        if (TextUtils.isEmpty(strClientId)) {
            SharedPreferences sp = XalContext.getContext().getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
            strClientId = sp.getString(StringDecoder.decode(""), "");
        }

        return TextUtils.isEmpty(strClientId);
    }

    /**
     * Keeps up to five distinct referrers in one joined string. Empty or already listed referrers
     * return false without writing. With fewer than five stored, the new one is appended. With
     * five or more, the list becomes the first entry, the last three and the new one, so
     * [a,b,c,d,e] plus f gives [a,c,d,e,f].
     */
    public static boolean storeReferrer(String referrer) {
        if (TextUtils.isEmpty(referrer)) {
            return false;
        }
        String strReferrerList = getString(SP_KEY_REFERRER_LIST, null);
        if (!TextUtils.isEmpty(strReferrerList)) {
            String[] arrStr = strReferrerList.split(StringDecoder.decode(""));
            for (String item : arrStr) {
                if (TextUtils.equals(referrer, item)) {
                    return false;
                }
            }
            if (arrStr.length >= 5) {
                String[] newArray = new String[5];
                newArray[0] = arrStr[0];
                newArray[4] = referrer;
                // The source start is length minus 3, so with six stored items indexes 3 to 5 are
                // copied into slots 1 to 3.
                System.arraycopy(arrStr, arrStr.length - 5 + 2, newArray, 1, 3);
                StringBuilder sb = new StringBuilder();
                for (String item : newArray) {
                    if (sb.length() > 0) {
                        sb.append(StringDecoder.decode(""));
                    }
                    sb.append(item);
                }
                referrer = sb.toString();
            } else {
                referrer = strReferrerList + StringDecoder.decode("") + referrer;
            }
        }
        putString(SP_KEY_REFERRER_LIST, referrer);
        return true;
    }

    /**
     * Returns null rather than an empty array when nothing is stored.
     */
    public static String[] getReferrers() {
        String strReferrerList = getString(SP_KEY_REFERRER_LIST, null);
        if (TextUtils.isEmpty(strReferrerList)) {
            return null;
        }
        return strReferrerList.split(StringDecoder.decode(""));
    }

    public static String getFirstReferrer() {
        String[] arr = getReferrers();
        if (arr != null && arr.length > 0) {
            return arr[0];
        } else {
            return null;
        }
    }

    /**
     * Checks only that the key is present, so an empty stored value still counts as data.
     */
    public static boolean isHasReferrerApiData() {
        boolean has = containsKey(StringDecoder.decode(""));
        if (!has) {
            SharedPreferences sp = XalContext.getContext().getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
            has = sp.contains(StringDecoder.decode(""));
        }

        return has;
    }

    /**
     * The two timestamps go through putLong and are kept as decimal text.
     */
    public static void saveReferrerApiDetails(String referrer, long referrerClickTimestamp, long installBeginTimestamp) {
        putString(StringDecoder.decode(""), referrer);
        putLong(StringDecoder.decode(""), referrerClickTimestamp);
        putLong(StringDecoder.decode(""), installBeginTimestamp);
    }

    public static class ReferrerApiDetails {
        public final String referrer_data;
        public final long referrer_click_timestamp;
        public final long install_begin_timestamp;

        public ReferrerApiDetails(String referrer_data, long referrer_click_timestamp, long install_begin_timestamp) {
            this.referrer_data = referrer_data;
            this.referrer_click_timestamp = referrer_click_timestamp;
            this.install_begin_timestamp = install_begin_timestamp;
        }
    }

    public static ReferrerApiDetails getReferrerApiDetails() {
        return getReferrerApiDetails(true);
    }

    /**
     * Timestamps that are missing or unparsable come back as 0, and missing data comes back as "".
     */
    public static ReferrerApiDetails getReferrerApiDetails(boolean forced) {
        String data = getString(StringDecoder.decode(""), "");

        long referrer_click_timestamp = getLong(StringDecoder.decode(""), 0L);

        long install_begin_timestamp = getLong(StringDecoder.decode(""), 0L);
        return new ReferrerApiDetails(data, referrer_click_timestamp, install_begin_timestamp);
    }

    /**
     * A result of 0 means the private store had no usable value and triggers the SharedPreferences
     * fallback, which is read with getLong and so needs a long stored there.
     */
    public static long getLastLastUpdateInstallVersionCode(){
        long lastUpdateInstallVersionCode = getLong(StringDecoder.decode(""), 0L);
        if (lastUpdateInstallVersionCode == 0L) {
            SharedPreferences sp = XalContext.getContext().getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
            lastUpdateInstallVersionCode = sp.getLong(StringDecoder.decode(""), 0L);
        }
        return lastUpdateInstallVersionCode;
    }

    /**
     * 0 means unset. Only then, and only when registered() is true, is the time taken from
     * XalContext instead. That fallback value is not saved.
     */
    public static long getActivateServerTime() {
        long activeTime = getLong(StringDecoder.decode(""), 0L);
        if (activeTime == 0L) {
            if (registered()) {
                activeTime = XalContext.getFirstUseLauncherTime();
            }
        }

        return activeTime;
    }

    /**
     * Zero and negative times are ignored, so a stored time cannot be reset to the unset value 0
     * through this method.
     */
    public static void setActivateServerTime(long activeTime) {
        if (activeTime > 0L) {
            putLong(StringDecoder.decode(""), activeTime);
        }
    }


    public static long getFirstUseLauncherTime() {
        return getLong(StringDecoder.decode(""), 0L);
    }

    public static long getFirstInstallVersionCode() {
        return getLong(StringDecoder.decode(""), 0L);
    }

    /**
     * Double-checked lazy initialization of the volatile field. The directory name is the decimal
     * CRC32, from 0 to 4294967295, of the package name plus a suffix, under XalContext's files
     * directory.
     */
    private final File getCacheDir() {
        if (cacheDir == null) {
            synchronized (this) {
                if (cacheDir == null) {
                    String dirName = XalContext.getContext().getPackageName()
                            + StringDecoder.decode("");
                    // The directory is named after the CRC32 of the package-based name
                    Checksum checksum = new CRC32();
                    byte[] bytes = dirName.getBytes();
                    checksum.update(bytes, 0, bytes.length);
                    long id = checksum.getValue();
                    File f = XalContext.getFilesDirWrapper(false);
                    File dir = new File(f, id + "");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Covers a failed mkdirs or a plain file holding the name: the path is deleted
                    // and a fixed fallback name is used, and that second mkdirs result is not
                    // checked.
                    if (!dir.isDirectory()) {
                        dir.delete();
                        dir = new File(f, StringDecoder.decode(""));
                        dir.mkdirs();
                    }
                    cacheDir = dir;
                }
            }
        }
        return cacheDir;
    }

    private final WatchedPrefStore getPrefCache() {
        if (prefCache == null) {
            synchronized (this) {
                if (prefCache == null) {
                    File dir = getCacheDir();
                    // Recreates the directory in case it was removed after getCacheDir cached it.
                    if (!dir.isDirectory()) {
                        dir.mkdirs();
                    }

                    String fileName = XalContext.getContext().getPackageName()
                            + StringDecoder.decode("");
                    Checksum checksum = new CRC32();
                    byte[] bytes = fileName.getBytes();
                    checksum.update(bytes, 0, bytes.length);
                    long id = checksum.getValue();
                    File f = new File(dir, id + "");
                    // Creates the file empty so the FileObserver has an existing path to watch; a
                    // failed create is tolerated, and loading then yields no values.
                    if (!f.exists()) {
                        try {
                            f.createNewFile();
                        } catch (IOException e) {
                            // Ignored
                        }
                    }
                    // The constructor starts the first load at once, so reads through this store
                    // wait only for that load.
                    prefCache = new WatchedPrefStore(f);
                }
            }
        }
        return prefCache;
    }

    /**
     * Derives the id file's path the same way as the pref file; the id file itself is only written
     * when an id is first stored.
     */
    private final ClientIdStore getIdStore() {
        if (idStore == null) {
            synchronized (this) {
                if (idStore == null) {
                    File dir = getCacheDir();
                    if (!dir.isDirectory()) {
                        dir.mkdirs();
                    }

                    String fileName = XalContext.getContext().getPackageName()
                            + StringDecoder.decode("");
                    Checksum checksum = new CRC32();
                    byte[] bytes = fileName.getBytes();
                    checksum.update(bytes, 0, bytes.length);
                    long id = checksum.getValue();
                    File f = new File(dir, id + "");
                    idStore = new ClientIdStore(f);
                }
            }
        }
        return idStore;
    }

    /**
     * Empty body: calling it only forces class initialization, which creates the instance and
     * starts its background thread.
     */
    static void warmUp() {

    }

    /**
     * Keeps one id as the content of a file; cachedId memoizes it after the first successful read
     * or write.
     */
    private static class ClientIdStore {
        private final File file;
        private String cachedId = "";

        public ClientIdStore(File file) {
            this.file = file;
        }

        /**
         * Returns the first line, null for an empty file, or "" when the file is missing or
         * unreadable; callers test the result with TextUtils.isEmpty, which treats null and ""
         * alike.
         */
        private String readStoredId() {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String text = reader.readLine();
                return text;
            } catch (Exception ex) {
                // IOException, FileNotFoundException, etc. Return empty result.
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ex) {
                    }
                }
            }
            return "";
        }

        /**
         * Overwrites the whole file with the id and no line break, in the platform default
         * charset. Failures are dropped, and getOrCreateId still caches the id in memory.
         */
        private void writeStoredId(String clientId) {
            BufferedOutputStream bos = null;
            try {
                FileOutputStream fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);
                bos.write(clientId.getBytes());
                bos.flush();
            } catch (Exception ex) {
                // IOException, FileNotFoundException, etc. Do nothing and just skip it.
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException ieo) {
                    }
                }
            }
        }

        /**
         * Generate a new client id of 32 characters. It is built from a
         * randomized 6-bytes value generated by SecureRandom, the version code
         * from {@link XalContext#getVersionCode()}, the current system time in
         * milliseconds and the CRC32 of the package name, each encoded in
         * BASE-36, and is then padded or cut to 32 characters.
         *
         * @return the newly generated client id
         */
        private String generateId() {
            StringBuilder sb = new StringBuilder(128);
            // Create a randomized 6-bytes string
            SecureRandom rsrc = new SecureRandom();
            byte[] bx = new byte[6];
            rsrc.nextBytes(bx);
            long randomNumber = 0;
            for (int i = 0; i < bx.length; i++) {
                // Packs the six bytes big-endian into the low 48 bits, so the value is never
                // negative and has at most 10 base-36 digits.
                randomNumber = (randomNumber << 8) | (bx[i] & 0xff);
            }
            String id1 = Long.toString(randomNumber, 36);
            // Append the first part of the client ID
            id1 += StringDecoder.decode("");
            // Takes exactly the first 10 characters of the random digits followed by the padding.
            sb.append(id1.substring(0, 10));
            sb.append(StringDecoder.decode(""));
            // Append current version code
            String vc = Long.toString(XalContext.getVersionCode(), 36);
            vc = StringDecoder.decode("") + vc;
            // Keeps the last three characters: version code 50000 is "12kw" in base 36, so "2kw"
            // is kept.
            sb.append(vc.substring(vc.length() - 3, vc.length()));
            // Append the current timestamp in millisecond
            long tm = System.currentTimeMillis();
            // The timestamp's base-36 length varies with its value, which is why the total is
            // adjusted to 32 at the end.
            sb.append(Long.toString(tm, 36));
            // Append the CRC32 of the package name
            String packageName = XalContext.getContext().getPackageName();
            // Uses a fixed fallback name so the CRC32 step always has input.
            if (TextUtils.isEmpty(packageName)) {
                packageName = StringDecoder.decode("");
            }
            // Compute the CRC32 checksum
            Checksum checkSum = new CRC32();
            byte bytes[] = packageName.getBytes();
            checkSum.update(bytes, 0, bytes.length);
            sb.append(Long.toString(checkSum.getValue(), 36));
            // Adjust length to 32
            int len = sb.length();
            // Fills the gap from the tail of the prefixed decimal timestamp: if the parts total 28
            // characters, the last 4 characters are appended. Longer results are cut at 32.
            if (len < 32) {
                String s = StringDecoder.decode("") + tm;
                sb.append(s.substring(s.length() - 32 + len, s.length()));
            } else if (len > 32) {
                sb.delete(32, len);
            }
            return sb.toString();
        }

        /**
         * The unsynchronized first read lets most calls return without locking. The recheck inside
         * synchronized stops two threads of this process from both writing, and the file lock
         * covers other processes sharing the file.
         */
        public String getOrCreateId(String defId) {
            if (TextUtils.isEmpty(cachedId)) {
                cachedId = readStoredId();
                if (TextUtils.isEmpty(cachedId)) {
                    synchronized (this) {
                        if (TextUtils.isEmpty(cachedId)) {
                            // Chosen before locking; if another writer stored an id first, this
                            // value is discarded in favour of the stored one.
                            final String clientId =
                                    TextUtils.isEmpty(defId) ? generateId() : defId;
                            RandomAccessFile raf = null;
                            FileLock flock = null;
                            try {
                                // Open the random access file
                                raf = new RandomAccessFile(new File(
                                        file.getAbsolutePath() + StringDecoder.decode("")),
                                        StringDecoder.decode(""));
                                // Request for the file lock
                                flock = raf.getChannel().lock();
                                // Use the stored client id if it already exists.
                                String id = readStoredId();
                                if (!TextUtils.isEmpty(id)) {
                                    cachedId = id;
                                } else {
                                    writeStoredId(clientId);
                                    cachedId = clientId;
                                }
                            } catch (Exception ex) {
                                // Failed to obtain the file lock. Read or store the id without it.
                                String id = readStoredId();
                                if (!TextUtils.isEmpty(id)) {
                                    cachedId = id;
                                } else {
                                    writeStoredId(clientId);
                                    cachedId = clientId;
                                }
                            } finally {
                                // Release the file lock if applicable
                                if (flock != null) {
                                    try {
                                        flock.release();
                                    } catch (Exception ex) {
                                    }
                                }
                                // Close the random access file if applicable
                                if (raf != null) {
                                    try {
                                        raf.close();
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return cachedId;
        }
    }


    /**
     * An in-memory string map mirrored to one file. Puts go to memory and are saved later, while
     * file events trigger reloads that merge in puts not yet saved. Readers wait on lock until
     * loaded is set.
     */
    private static class WatchedPrefStore extends FileObserver {

        private final File file;
        /**
         * Each line is split into key and value at the first occurrence of this separator, so keys
         * must not contain it and values must not contain line breaks.
         */
        private final String separator = StringDecoder.decode("");

        private final Object lock = new Object();
        /**
         * Guarded by lock; false while a reload runs, which makes getString2 and containsKey2
         * wait.
         */
        private boolean loaded = false;
        private Map<String, String> values;
        /**
         * For each key put since the last save, holds the values it replaced; saveFile uses it to
         * decide whether anything changed, and loadFile uses it to keep unsaved puts.
         */
        private Map<String, Set<String>> history;

        /**
         * Serializes message 100 (save) and message 101 (reload) so that bursts of puts or file
         * events collapse into a single run.
         */
        private final Handler handler;

        public WatchedPrefStore(File file) {
            super(file.getAbsolutePath(),
                    FileObserver.MODIFY | FileObserver.ATTRIB | FileObserver.MOVED_TO | FileObserver.CREATE);
            this.file = file;
            values = new HashMap<String, String>(10);
            history = new HashMap<String, Set<String>>(10);

            // The handler is built before startWatching because onEvent posts to it.
            handler = new Handler(createLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 100: {
                            startSaving();
                            break;
                        }
                        case 101: {
                            startLoading();
                            break;
                        }
                    }
                }
            };

            // Loading starts before watching; an event during the first load only schedules
            // another reload.
            startLoading();
            startWatching();
        }

        /**
         * Probes two classes by name and sleeps 200 ms if either is missing. It then prefers the
         * main looper, falling back to a dedicated HandlerThread if getting the main looper
         * throws.
         */
        private Looper createLooper() {
            try {
                Class.forName(StringDecoder.decode(""));
                Class.forName(StringDecoder.decode(""));
            } catch (Throwable tx) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    // Ignored
                }
            }
            Looper looper;
            try {
                looper = Looper.getMainLooper();
            } catch (Throwable tx) {
                HandlerThread thread =
                        new HandlerThread(
                                StringDecoder.decode(""));
                thread.start();
                looper = thread.getLooper();
            }
            return looper;
        }

        @Override
        public void onEvent(int event, @Nullable String path) {
            // Masks off flag bits outside ALL_EVENTS so that only the event type is compared.
            int action = event & FileObserver.ALL_EVENTS;
            switch (action) {
                case FileObserver.MODIFY:
                case FileObserver.ATTRIB:
                case FileObserver.MOVED_TO:
                case FileObserver.CREATE: {
                    // Debounces reloads to 2000 to 3000 ms: if currentTimeMillis() % 1001 is 233,
                    // the pending reload is replaced by one 2233 ms later.
                    int delay = (int) (System.currentTimeMillis() % 1001);
                    handler.removeMessages(101);
                    handler.sendEmptyMessageDelayed(101, 2000 + delay);
                    break;
                }
            }
        }

        /**
         * Waits for any running load first, so a reload in progress does not expose a half-built
         * map.
         */
        public String getString2(String key, String defaultValue) {
            awaitLoaded();
            synchronized (lock) {
                String value = values.get(key);
                if (value == null) {
                    return defaultValue;
                }
                return value;
            }
        }

        public boolean containsKey2(String key) {
            awaitLoaded();
            synchronized (lock) {
                return values.containsKey(key);
            }
        }

        /**
         * Does not wait for loading: a put during a reload stays in values and survives it through
         * history. The old value, or a placeholder for a new key, goes into history for saveFile's
         * change test.
         */
        public void putString2(String key, String value) {
            synchronized (lock) {
                Set<String> histItems = history.get(key);
                if (histItems == null) {
                    histItems = new HashSet<String>(4);
                    history.put(key, histItems);
                }
                String lastVal = values.remove(key);
                histItems.add((lastVal == null) ? StringDecoder.decode("") : lastVal);
                values.put(key, value);
            }
            // Each put restarts the 1500 ms timer, so a run of puts spaced less than that apart is
            // saved once.
            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, 1500);
        }

        /**
         * Clearing loaded first makes new reads block until this reload finishes, even if an
         * earlier load had completed.
         */
        private final void startLoading() {
            synchronized (lock) {
                loaded = false;
            }
            new Thread(StringDecoder.decode("")) {
                @Override
                public void run() {
                    loadFile();
                }
            }.start();
        }

        private final void startSaving() {
            new Thread(StringDecoder.decode("")) {
                @Override
                public void run() {
                    saveFile();
                }
            }.start();
        }

        /**
         * Waits with no timeout; interrupts are swallowed and the loop keeps waiting.
         */
        private final void awaitLoaded() {
            synchronized (lock) {
                while (!loaded) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ie) {
                        // Ignored
                    }
                }
            }
        }

        private final void loadFile() {
            final int sl = separator.length();
            Map<String, String> map = new HashMap<String, String>(10);
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Splits at the first separator, so "a<sep>b<sep>c" yields key "a" and value
                    // "b<sep>c"; lines without a separator are skipped.
                    int si = line.indexOf(separator);
                    if (si >= 0) {
                        map.put(line.substring(0, si), line.substring(si + sl, line.length()));
                    }
                }
            } catch (Exception ex) {
                // IOException, FileNotFoundException, etc. Return empty result.
                map.clear();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ex) {
                        // Ignored
                    }
                }
            }
            // An empty or unreadable file keeps the current in-memory values instead of wiping
            // them.
            if (map.size() > 0) {
                synchronized (lock) {
                    // Values put since the last save are not in the file yet
                    for (String key : history.keySet()) {
                        map.put(key, values.get(key));
                    }
                    values.clear();
                    values = map;
                }
            }
            // Also runs after a failed read, so waiting readers are released.
            synchronized (lock) {
                loaded = true;
                lock.notifyAll();
            }
        }

        private final void saveFile() {
            Map<String, String> vmap;
            Map<String, Set<String>> hmap;
            // Snapshots both maps and clears history under the lock, so puts made after this point
            // count toward the next save.
            synchronized (lock) {
                vmap = new HashMap<String, String>(values);
                hmap = new HashMap<String, Set<String>>(history);
                history.clear();
            }
            StringBuilder builder = new StringBuilder(2048);
            boolean changed = false;
            for (Map.Entry<String, String> entry : vmap.entrySet()) {
                final String key = entry.getKey();
                final String value = entry.getValue();
                final Set<String> hs = hmap.get(key);
                // A key counts as changed only if it replaced a value other than its current one:
                // putting "1" over "1" leaves history {"1"}, which empties on removal, while
                // putting "1" over "0" leaves {"0"}.
                if ((hs != null) && (hs.size() > 0)) {
                    hs.remove(value);
                    if (hs.size() > 0) {
                        hs.clear();
                        changed = true;
                    }
                }
                builder.append(key);
                builder.append(separator);
                builder.append(value);
                builder.append('\n');
            }

            // When nothing changed, no file is written, and the history cleared above is not
            // examined again.
            if (!changed) {
                return;
            }

            // Stop watching first
            stopWatching();

            // Save the content in a separate file
            boolean success = false;
            // The complete content goes to a sibling file first, so a failed write leaves the
            // original file untouched.
            File tempFile = new File(file.getAbsoluteFile() + StringDecoder.decode(""));
            BufferedOutputStream bos = null;
            try {
                FileOutputStream fos = new FileOutputStream(tempFile);
                bos = new BufferedOutputStream(fos);
                String content = builder.toString();
                bos.write(content.getBytes());
                bos.flush();
                success = true;
            } catch (Exception ex) {
                // IOException, FileNotFoundException, etc. Do nothing and just skip it.
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException ieo) {
                        // A failing close marks the save as failed, and the temp file is then
                        // deleted instead of renamed.
                        success = false;
                    }
                }
            }

            vmap.clear();

            if (success) {
                if (tempFile.exists()) {
                    // Overwrite the original file with the temp file
                    file.delete();
                    tempFile.renameTo(file);
                }
            } else {
                // Discard the temp file
                tempFile.delete();
            }

            // Watching resumes so that changes made to the file by others trigger reloads again.
            startWatching();
        }
    }
}
