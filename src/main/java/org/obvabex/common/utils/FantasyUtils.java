/*
 * Keeps the user's content-personalization and ad-personalization choices and announces changes by
 * broadcast. When FantasyPref.hasFantasyProvider is true, ad options are stored as rows through a
 * ContentProvider batch and read back by a generated selection query into AdOption objects;
 * otherwise boolean flags in FantasyPref.SharePrefLocal are used. Each enable or set method ends
 * by sending an Intent limited to the app's own package, so receivers inside the app can react.
 * Every read checks hasFantasyProvider again at call time, so the result comes from whichever
 * store is active at that moment.
 */
package org.obvabex.common.utils;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.ixlefen.flashlight.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class FantasyUtils {

    /**
     * Intent actions and extras used by the broadcast methods at the end of this class; receivers
     * have to match on these same constants.
     */
    public static final String ACTION_AGREE_TRIGGER = StringDecoder.decode("");
    public static final String ACTION_DISAGREE_TRIGGER = StringDecoder.decode("");

    public static final String ACTION_GOOGLE_AD_SELECT_OPTION = StringDecoder.decode("");

    public static final String EXTRA_USER_INTNET = StringDecoder.decode("");
    public static final String EXTRA_DATA_ID = StringDecoder.decode("");
    public static final String EXTRA_TYPE = StringDecoder.decode("");
    public static final String EXTRA_EUROPE = StringDecoder.decode("");
    public static final String EXTRA_OLD_USER = StringDecoder.decode("");
    public static final String EXTRA_STATUS = StringDecoder.decode("");

    /**
     * Values for the status column and the status extra. Readers compare only against
     * STATUS_ENABLE, so any stored value other than 1 counts as off.
     */
    public static final int STATUS_ENABLE = 1;
    public static final int STATUS_DISABLE = 0;

    public static final String TYPE_TERM = StringDecoder.decode("");


    public interface DbConstant {
        public static final String TABLE_DATA = StringDecoder.decode("");
        public static final String FEATURE_ID = StringDecoder.decode("");
        public static final String DATA_ID = StringDecoder.decode("");
        public static final String STATUS = StringDecoder.decode("");
        public static final String UPDATE_TIME = StringDecoder.decode("");
        public static final String UPLOAD_TIME = StringDecoder.decode("");
        public static final String HAS_UPLOAD = StringDecoder.decode("");
        public static final String EXTRA1 = StringDecoder.decode("");
        public static final String EXTRA2 = StringDecoder.decode("");
        public static final String EXTRA3 = StringDecoder.decode("");

        public static final String WHERE_SELECT = StringDecoder.decode("");
        public static final String WHERE_SELECT_NO_UPLOAD = StringDecoder.decode("");

        public static final String CREATE_DATA_TABLE = StringDecoder.decode("");

    }


    public static class FantasyIDs {
        public static final String FEATURE_ID_GOOGLE_AD = StringDecoder.decode("");
        public static final String DATA_ID_ALL = StringDecoder.decode("");
        public static final String DATA_ID_PERSONAL_CONTENT = StringDecoder.decode("");
        public static final String DATA_ID_PERSONAL_AD = StringDecoder.decode("");
        public static final String DATA_ID_PERSONAL_NONE = StringDecoder.decode("");


        public static final String UPGRADE_DATA_ID_NOCHANGES = StringDecoder.decode("");
        public static final String UPGRADE_DATA_ID_CHANGES = StringDecoder.decode("");
        public static final String UPGRADE_DATA_ID_DONTAGREE = StringDecoder.decode("");
        public static final String ACCOUNT_DATA_ID = StringDecoder.decode("");


    }

    /**
     * The local override flag is checked first and short-circuits to true. Otherwise the provider
     * rows decide when a provider exists, and a local flag decides when none exists.
     */
    public static boolean isPersonalizedContentEnable(Context context) {

        if(FantasyPref.SharePrefLocal.getBoolean2(context,
                StringDecoder.decode(""),false)) {
            return true;
        }

        if (FantasyPref.hasFantasyProvider(context)) {
            List<AdOption> options = loadOptions(context);
            // The first row whose id matches decides the answer outright, even if it is disabled,
            // so the fallback loop below runs only when no such row exists.
            for (AdOption option : options) {
                if (option.optionId.equals(StringDecoder.decode(""))) {
                    return option.status == STATUS_ENABLE;
                }
            }
            // Fallback: true if any row with this other id is enabled.
            for(AdOption option:options){
                if(option.optionId.equals(StringDecoder.decode("")) && option.status == STATUS_ENABLE) {
                    return true;
                }
            }

            return false;
        }

        // With no provider the answer comes from a local flag, which defaults to false when it was
        // never written.
        return FantasyPref.SharePrefLocal.getBoolean2(context,
                StringDecoder.decode(""), false);
    }

    /**
     * One local flag is written on every call. After that the choice is stored either as a
     * provider row through setGoogleAdOption or as a second local flag plus a broadcast, so
     * listeners are told on both paths.
     */
    public static void enablePersonlizedContent(Context context, boolean enable) {
        FantasyPref.SharePrefLocal.setBoolean2(context,StringDecoder.decode(""),
                enable);
        if (FantasyPref.hasFantasyProvider(context)) {
            setGoogleAdOption(context, StringDecoder.decode(""), enable ? STATUS_ENABLE : STATUS_DISABLE);
        } else {
            //保存到自己本地的SP
            FantasyPref.SharePrefLocal.setBoolean2(context,
                    StringDecoder.decode(""), enable);
            sendGoogleAdSelectionChangeBroadcast(context, StringDecoder.decode(""),
                    enable ? STATUS_ENABLE : STATUS_DISABLE);
        }
    }

    /**
     * Uses the same two-pass lookup as isPersonalizedContentEnable, but with no local override
     * checked first.
     */
    public static boolean isPersonalizedAdEnable(Context context) {
        if (FantasyPref.hasFantasyProvider(context)) {
            List<AdOption> options = loadOptions(context);
            for (AdOption option : options) {
                if (option.optionId.equals(StringDecoder.decode(""))) {
                    return option.status == STATUS_ENABLE;
                }
            }
            for(AdOption option:options){
                if(option.optionId.equals(StringDecoder.decode("")) && option.status == STATUS_ENABLE) {
                    return true;
                }
            }

            return false;
        }

        return FantasyPref.SharePrefLocal.getBoolean2(context,
                StringDecoder.decode(""), false);
    }

    /**
     * Mirrors enablePersonlizedContent without the unconditional local write: the provider path
     * goes through setGoogleAdOption, and the local path sets the flag and broadcasts directly.
     */
    public static void enablePersonlizedAd(Context context, boolean enable) {
        if (FantasyPref.hasFantasyProvider(context)) {
            setGoogleAdOption(context, StringDecoder.decode(""), enable ? STATUS_ENABLE : STATUS_DISABLE);
        } else {
            //保存到自己本地的SP
            FantasyPref.SharePrefLocal.setBoolean2(context,
                    StringDecoder.decode(""), enable);
            sendGoogleAdSelectionChangeBroadcast(context, StringDecoder.decode(""),
                    enable ? STATUS_ENABLE : STATUS_DISABLE);
        }
    }

    /**
     * Always returns true and ignores whatever setFantasyAgree stored.
     */
    @Deprecated
    public static boolean isFantasyAgree(Context context) {
        return true;
    }

    @Deprecated
    public static void setFantasyAgree(Context context, boolean agree) {
        // The value goes to the provider-backed preference when a provider exists, otherwise to a
        // local flag.
        if (FantasyPref.hasFantasyProvider(context))
        FantasyPref.setBoolean(context, StringDecoder.decode(""), agree);
        else
        FantasyPref.SharePrefLocal.setBoolean2(context,StringDecoder.decode(""),agree);
    }


    /**
     * Builds one batch, applies it under the provider authority, and then broadcasts. The
     * broadcast is sent even when the batch fails.
     */
    public static void setGoogleAdOption(Context context, String dataId, int status) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Uri uri = Uri.parse(FantasyPref.getFantasyUri(context, StringDecoder.decode("")));

        // Enabling an option first deletes the matching existing rows
        if (status == STATUS_ENABLE && !dataId.equals(StringDecoder.decode(""))) {
            // The delete comes before the insert in the same batch, so matching old rows are
            // removed before the new row is added. It is queued only for enable, and never for the
            // one excluded id.
            operations.add(ContentProviderOperation
                    .newDelete(uri)
                    .withSelection(StringDecoder.decode(""),
                            new String[]{StringDecoder.decode(""), StringDecoder.decode("")})
                    .build());
        }

        ContentValues values = new ContentValues();
        values.put(StringDecoder.decode(""), StringDecoder.decode(""));
        values.put(StringDecoder.decode(""), dataId);
        values.put(StringDecoder.decode(""), status);
        // The timestamp is stored in whole seconds because integer division drops the
        // milliseconds: 5999 ms becomes 5.
        values.put(StringDecoder.decode(""), System.currentTimeMillis() / 1000);
        // Both of these columns start at zero for every newly inserted row.
        values.put(StringDecoder.decode(""), 0);
        values.put(StringDecoder.decode(""), 0);

        operations.add(ContentProviderOperation
                .newInsert(Uri.parse(FantasyPref.getFantasyUri(context,
                        StringDecoder.decode("")))).withValues(values).build());

        // Any exception from applyBatch is caught and discarded, so callers can't tell whether the
        // row was written.
        try {
            context.getContentResolver().applyBatch(FantasyPref.getAuthority(context), operations);
        } catch (Exception e) {
        }

        sendGoogleAdSelectionChangeBroadcast(context, dataId, status);
    }

    /**
     * Returns the option ids of every enabled row, in cursor order. An empty list means no enabled
     * options were found.
     */
    public static List<String> getGoogleAdOptionResult(Context context) {
        List<AdOption> options = loadOptions(context);
        List<String> optionIds = new ArrayList<String>();
        for (AdOption option : options) {
            if (option.status == STATUS_ENABLE) {
                optionIds.add(option.optionId);
            }
        }
        return optionIds;
    }

    /**
     * Builds a selection from four fixed column and value pairs, queries the provider with it, and
     * maps each returned row to an AdOption.
     */
    private static List<AdOption> loadOptions(Context context) {
        List<Pair<String, String>> whereTerms = new ArrayList<Pair<String, String>>(6);
        whereTerms.add(new Pair<String, String>(StringDecoder.decode(""),
                StringDecoder.decode("")));
        whereTerms.add(new Pair<String, String>(StringDecoder.decode(""),
                StringDecoder.decode("")));
        whereTerms.add(new Pair<String, String>(StringDecoder.decode(""),
                StringDecoder.decode("")));
        whereTerms.add(new Pair<String, String>(StringDecoder.decode(""),
                StringDecoder.decode("")));

        String where = buildQuerySelection(whereTerms);
        // 从Content Provider获取和google广告选项相关的信息
        Uri uri = Uri.parse(FantasyPref.getFantasyUri(context,
                StringDecoder.decode("")));
        // The list starts empty, so a null cursor or an empty result yields an empty list rather
        // than null.
        List<AdOption> options = new ArrayList<AdOption>(4);
        Cursor cursor = context.getContentResolver()
                .query(uri, null, where, null, null);
        // query may return null; in that case no rows are read and nothing needs closing.
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    // Data columns.
                    String optionId = cursor.getString(cursor
                            .getColumnIndex(StringDecoder.decode("")));
                    int status = cursor.getInt(cursor
                            .getColumnIndex(StringDecoder.decode("")));
                    int version = cursor.getInt(cursor
                            .getColumnIndex(StringDecoder.decode("")));
                    options.add(new AdOption(optionId, status, version));

                } while (cursor.moveToNext());
            }
            // The cursor is closed after every row has been copied into AdOption objects.
            cursor.close();
        }

        return options;
    }

    /**
     * Joins the terms into one selection string by putting fixed text around each column and
     * value. The connector is appended only between terms, so there is none after the last term;
     * an empty list gives an empty string.
     */
    private static String buildQuerySelection(List<Pair<String, String>> whereTerms) {
        StringBuffer where = new StringBuffer();

        for (int i = 0; i < whereTerms.size();) {
            where.append(StringDecoder.decode(""));
            where.append(StringDecoder.decode(""));
            where.append(StringDecoder.decode(""));
            where.append(StringDecoder.decode(""));

            where.append(whereTerms.get(i).first);
            where.append(StringDecoder.decode(""));
            where.append(StringDecoder.decode(""));
            where.append(StringDecoder.decode(""));
            where.append(StringDecoder.decode(""));
            where.append(StringDecoder.decode(""));
            where.append(whereTerms.get(i).second);
            where.append(StringDecoder.decode(""));
            where.append(StringDecoder.decode(""));

            // i is incremented here rather than in the loop header, so this check doubles as the
            // is-there-a-next-term test.
            if (++i < whereTerms.size()) {
                // More conditions.
                where.append(StringDecoder.decode(""));
            }
        }

        return where.toString();
    }

    /**
     * One stored row: option id, status, and version, read from the cursor in loadOptions.
     */
    private static class AdOption {
        String optionId;
        int status;
        int version;

        public AdOption(String optionId, int status, int version) {
            this.optionId = optionId;
            this.status = status;
            this.version = version;
        }
    }


    /**
     * Shorthand for an agree broadcast of TYPE_TERM that counts as a user action. Its dataId is
     * empty, so no data-id extra is added.
     */
    public static void sendAgreeBroadcast(Context context, boolean agreeOnUpgrade,
                                          boolean isEurope) {
        sendAgreeBroadcast(context, agreeOnUpgrade, isEurope, true, TYPE_TERM, "",
                true);
    }

    public static void sendAgreeBroadcast(Context context, boolean agreeOnUpgrade,
                                          boolean isEurope, boolean agree,
                                          String type, String dataId, boolean
                                                  userIntent) {
        // The agree flag picks between the two actions; type, region and user-intent extras go on
        // both.
        Intent intent = new Intent(agree ? ACTION_AGREE_TRIGGER : ACTION_DISAGREE_TRIGGER);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_EUROPE, isEurope);
        intent.putExtra(EXTRA_USER_INTNET, userIntent);
        // The upgrade flag and the data id are sent only with agree; a disagree broadcast never
        // carries them.
        if (agree) {
            intent.putExtra(EXTRA_OLD_USER, agreeOnUpgrade);
            if (!TextUtils.isEmpty(dataId)) {
                intent.putExtra(EXTRA_DATA_ID, dataId);
            }
        }

        // setPackage limits delivery to this app's own receivers.
        context.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Sends the changed data id and its status value (STATUS_ENABLE or STATUS_DISABLE) to
     * receivers in this app.
     */
    public static void sendGoogleAdSelectionChangeBroadcast(Context context, String dataId, int status) {
        Intent intent = new Intent();
        intent.setAction(ACTION_GOOGLE_AD_SELECT_OPTION);
        intent.putExtra(EXTRA_DATA_ID, dataId);
        intent.putExtra(EXTRA_STATUS, status);
        intent.setPackage(context.getPackageName());

        context.getApplicationContext().sendBroadcast(intent);
    }

}
