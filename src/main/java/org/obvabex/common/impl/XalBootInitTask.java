/*
 * Runs one-time and per-version bookkeeping, but only in the persistent process. On the first run
 * it copies values from older SharedPreferences files into RegistrationHelper storage, stores a
 * marker saying migration is done, and then records install and version data. runInitTasks picks
 * its path from that marker, and initRegistrationInfo runs on every call that reaches the
 * persistent process. The migration reads three preference files, opens a fourth only as a last
 * fallback for registration times, and gathers in moveKeys the names of the keys it copied.
 */
package org.obvabex.common.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.obvabex.common.XalContext;

/**
 * Init tasks run in the persistent process, including the migration of legacy preferences
 */
public final class XalBootInitTask {

    /**
     * Set true by migrateLegacyPrefs when at least one of the three legacy files holds data.
     */
    private boolean hasLegacyData = false;

    void runInitTasks() {
        // Outside the persistent process nothing runs, so the marker and version keys are written
        // from only one process.
        if (XalContext.isPersistProcess()) {
            long migrateResult = RegistrationHelper
                    .getLong(StringDecoder.decode(""), 0);
            if (migrateResult != 0) {
                // migration already done
                initRegistrationInfo();
            } else {
                // The marker is stored only after the migration returns, so a migration that
                // throws runs again on the next call.
                migrateLegacyPrefs();
                RegistrationHelper
                        .putLong(StringDecoder.decode(""), 1);
                initRegistrationInfo();
            }
        }
    }

    private void initRegistrationInfo() {
        // A stored code of 0 means first launch; then the current code goes under three keys and
        // the current time under two.
        long previousVersionCode = RegistrationHelper
                .getLong(StringDecoder.decode(""), 0);
        long currentVersionCode = XalContext.getVersionCode();
        if (previousVersionCode == 0) {
            RegistrationHelper
                    .putLong(StringDecoder.decode(""), currentVersionCode);
            RegistrationHelper
                    .putLong(StringDecoder.decode(""), currentVersionCode);
            RegistrationHelper.putLong(StringDecoder.decode(""), currentVersionCode);
            RegistrationHelper.putLong(StringDecoder.decode(""), System.currentTimeMillis());
            RegistrationHelper.putLong(StringDecoder.decode(""), System.currentTimeMillis());
        } else if (previousVersionCode != currentVersionCode) {
            RegistrationHelper
                    .putLong(StringDecoder.decode(""), currentVersionCode);
            RegistrationHelper
                    .putLong(StringDecoder.decode(""), previousVersionCode);
            RegistrationHelper.putLong(StringDecoder.decode(""), System.currentTimeMillis());
        }
        List<String> oldTags = RegistrationHelper.getTags();
        // Any existing tags are saved again as first-install tags on every run.
        if (oldTags != null && !oldTags.isEmpty()) {
            RegistrationHelper.saveFirstInstallTags(oldTags);
        }
        // Called with an empty id here, while migrateLegacyPrefs passes the old id it found.
        RegistrationHelper.getIdFromStore("");
        // The channel id comes from the APK marker only when no channel key exists, so a migrated
        // channel id is not overwritten.
        if (!RegistrationHelper.containsKey(StringDecoder.decode(""))) {
            RegistrationHelper.setChannelId(MetaInfFileUtil
                    .getDefaultChannelId(XalContext.getContext()));
        }
        XalContext.getGlobalConfigPropByTest();

    }

    private void migrateLegacyPrefs() {
        // Returns early when all three files are empty; otherwise each value found is copied into
        // RegistrationHelper and its old key names are added to moveKeys.
        Context context = XalContext.getContext();
        SharedPreferences spDefault = context
                .getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
        SharedPreferences spStat = context
                .getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
        SharedPreferences spRefer = context
                .getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
        boolean allEmpty =
                spDefault.getAll().isEmpty() && spStat.getAll().isEmpty() && spRefer
                        .getAll()
                        .isEmpty();
        if (allEmpty) {
            return;
        }
        hasLegacyData = true;
        Set<String> moveKeys = new HashSet<String>(10);
        String oldId = spDefault.getString(StringDecoder.decode(""), "");
        if (!TextUtils.isEmpty(oldId)) {
            RegistrationHelper.getIdFromStore(oldId);
            moveKeys.add(StringDecoder.decode(""));
        }
        String oldClientId = spRefer.getString(StringDecoder.decode(""), "");
        if (!TextUtils.isEmpty(oldClientId)) {
            RegistrationHelper.setClientId(oldClientId);
            moveKeys.add(StringDecoder.decode(""));
        }
        String oldTlvClientId = spDefault.getString(StringDecoder.decode(""), "");
        if (!TextUtils.isEmpty(oldTlvClientId)) {
            RegistrationHelper.setTLVClientId(oldTlvClientId);
            moveKeys.add(StringDecoder.decode(""));
        }
        // The referrer file wins for the channel id, with the default file as fallback, and both
        // key names are recorded.
        String oldChannelId = spRefer.getString(StringDecoder.decode(""), "");
        if (TextUtils.isEmpty(oldChannelId)) {
            oldChannelId = spDefault.getString(StringDecoder.decode(""), "");
        }
        if (!TextUtils.isEmpty(oldChannelId)) {
            RegistrationHelper.setChannelId(oldChannelId);
            moveKeys.add(StringDecoder.decode(""));
            moveKeys.add(StringDecoder.decode(""));
        }
        String registrationTimeKey = StringDecoder.decode("");
        long oldLegacyFirstBootTs = 0;
        // Registration time is searched in four places in order: the stat file, two keys of the
        // default file, then a separate fallback file; the first hit decides which companion
        // values are read.
        long oldRegistrationTime =
                spStat.getLong(registrationTimeKey, 0);
        long oldFirstBoostTime;
        long oldBootCount;
        long oldFirstBootTime;
        // fall back to older preference layouts for the registration times
        if (oldRegistrationTime != 0) {
            oldFirstBoostTime =
                    spStat.getLong(StringDecoder.decode(""), 0);
            oldBootCount = spStat.getLong(StringDecoder.decode(""), 0);
            oldFirstBootTime = spStat.getLong(StringDecoder.decode(""), 0);
            oldLegacyFirstBootTs =
                    spStat.getLong(StringDecoder.decode(""), 0);
        } else {
            oldRegistrationTime = spDefault.getLong(StringDecoder.decode(""), 0);
            if (oldRegistrationTime != 0) {
                // With only the default file's first key, the first boot time becomes now and the
                // first-boost time equals the registration time.
                oldFirstBootTime = System.currentTimeMillis();
                oldBootCount =
                        spDefault.getLong(StringDecoder.decode(""), 0);
                oldFirstBoostTime = oldRegistrationTime;
            } else {
                oldRegistrationTime = spDefault.getLong(StringDecoder.decode(""), 0);
                if (oldRegistrationTime > 0) {
                    oldFirstBootTime = System.currentTimeMillis();
                    // In this case one value serves as registration time, boot count and
                    // first-boost time.
                    oldBootCount = oldRegistrationTime;
                    oldFirstBoostTime = oldBootCount;
                } else {
                    SharedPreferences spFallback = context.getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
                    long fallbackRegistrationTime = spFallback.getLong(StringDecoder.decode(""), 0);
                    if (fallbackRegistrationTime != 0) {
                        // Companion values in the fallback file default to its registration time
                        // or to the current time when absent.
                        oldFirstBoostTime = spFallback
                                .getLong(StringDecoder.decode(""), fallbackRegistrationTime);
                        oldBootCount = spFallback
                                .getLong(StringDecoder.decode(""), 0);
                        oldFirstBootTime = spFallback
                                .getLong(StringDecoder.decode(""),
                                        System.currentTimeMillis());
                        oldLegacyFirstBootTs = spFallback.getLong(StringDecoder.decode(""),
                                System.currentTimeMillis());
                        oldRegistrationTime = fallbackRegistrationTime;
                    } else {
                        // Nothing found anywhere: the registration time ends at 0, so the block
                        // below writes nothing.
                        oldBootCount = oldRegistrationTime;
                        oldRegistrationTime = fallbackRegistrationTime;
                        oldFirstBootTime = 0;
                        oldLegacyFirstBootTs = 0;
                        oldFirstBoostTime = 0;
                    }
                }
            }
        }
        // All five values and their key names are recorded only when some registration time was
        // found.
        if (oldRegistrationTime != 0) {
            RegistrationHelper.putLong(StringDecoder.decode(""), oldFirstBoostTime);
            RegistrationHelper.putLong(StringDecoder.decode(""), oldRegistrationTime);
            RegistrationHelper.putLong(StringDecoder.decode(""), oldBootCount);
            RegistrationHelper.putLong(StringDecoder.decode(""), oldFirstBootTime);
            RegistrationHelper.putLong(StringDecoder.decode(""), oldLegacyFirstBootTs);

            moveKeys.add(StringDecoder.decode(""));
            moveKeys.add(StringDecoder.decode(""));
            moveKeys.add(StringDecoder.decode(""));
            moveKeys.add(StringDecoder.decode(""));
            moveKeys.add(StringDecoder.decode(""));
        }
        String oldRefer = spRefer.getString(StringDecoder.decode(""), "");
        if (TextUtils.isEmpty(oldRefer)) {
            oldRefer = spDefault.getString(StringDecoder.decode(""), "");
        }
        if (!TextUtils.isEmpty(oldRefer)) {
            RegistrationHelper.storeReferrer(oldRefer);
            moveKeys.add(StringDecoder.decode(""));
            moveKeys.add(StringDecoder.decode(""));
        }
        // One stored string is split into several referrers, and each is stored separately.
        String refers = spStat.getString(StringDecoder.decode(""), null);
        if (!TextUtils.isEmpty(refers)) {
            String[] arrays = refers.split(StringDecoder.decode(""));
            for (String value : arrays) {
                RegistrationHelper.storeReferrer(value);
            }
            moveKeys.add(StringDecoder.decode(""));
        }
        // Last-update and uninstall times are copied unconditionally, so 0 is stored when they are
        // absent.
        long oldLastUpdateTime = spStat.getLong(StringDecoder.decode(""), 0);
        RegistrationHelper.putLong(StringDecoder.decode(""), oldLastUpdateTime);
        moveKeys.add(StringDecoder.decode(""));
        long oldUninstallTime = spStat.getLong(StringDecoder.decode(""), 0);
        RegistrationHelper.putLong(StringDecoder.decode(""), oldUninstallTime);
        moveKeys.add(StringDecoder.decode(""));
        String oldReferVal =
                spStat.getString(StringDecoder.decode(""), "");
        // Referrer API details are copied only when the referrer value exists, and their timestamp
        // is stored separately.
        if (!TextUtils.isEmpty(oldReferVal)) {
            long oldReferClick = spStat.getLong(StringDecoder.decode(""), 0);
            long oldReferInstall = spStat.getLong(StringDecoder.decode(""), 0);
            long oldReferDetailTs = spStat.getLong(StringDecoder.decode(""), 0);
            RegistrationHelper
                    .saveReferrerApiDetails(oldReferVal, oldReferClick, oldReferInstall);
            RegistrationHelper.putLong(StringDecoder.decode(""), oldReferDetailTs);
            moveKeys.add(StringDecoder.decode(""));
            moveKeys.add(StringDecoder.decode(""));
            moveKeys.add(StringDecoder.decode(""));
            moveKeys.add(StringDecoder.decode(""));
        }
        Set<String> oldTagSet = spRefer.getStringSet(StringDecoder.decode(""), null);
        if (oldTagSet != null && !oldTagSet.isEmpty()) {
            List<String> oldTags = new ArrayList<String>();
            // Copied into a list because saveFirstInstallTags takes a List, not a Set.
            oldTags.addAll(oldTagSet);
            RegistrationHelper.saveFirstInstallTags(oldTags);
            moveKeys.add(StringDecoder.decode(""));
        }
        String oldToken = spRefer.getString(StringDecoder.decode(""), null);
        if (!TextUtils.isEmpty(oldToken)) {
            RegistrationHelper.saveToken(oldToken);
            moveKeys.add(StringDecoder.decode(""));
        }
        String oldPiggybackInfo = spRefer.getString(StringDecoder.decode(""), null);
        if (!TextUtils.isEmpty(oldPiggybackInfo)) {
            // The int mode defaults to 0 and is widened to long for putLong.
            int oldPiggybackMode = spRefer.getInt(StringDecoder.decode(""), 0);
            RegistrationHelper.putString(StringDecoder.decode(""), oldPiggybackInfo);
            RegistrationHelper.putLong(StringDecoder.decode(""), oldPiggybackMode);
            moveKeys.add(StringDecoder.decode(""));
            moveKeys.add(StringDecoder.decode(""));
        }
    }
}
