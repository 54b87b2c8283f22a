/*
 * Static helpers that open app-store pages and the store app through intents, test store-style
 * URIs, and probe the device for the store package, a matching account, a country signal and an
 * install setting. The launch methods build an intent from a decoded action and a URI formatted
 * from a package name, then fall back step by step: pinned to GOOGLE_PLAY_PKGNAME, then unpinned,
 * then a second URI or a Toast. Each method that calls context.startActivity directly catches its
 * exceptions and reports the outcome as a boolean or a Toast. The only shared state is the decoded
 * package constant.
 */
package org.obvabex.common.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixlefen.flashlight.StringDecoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class GPUtil {

    /**
     * Package used both to pin intents to the store app and to test whether that app is installed;
     * it is decoded once when the class loads.
     */
    public static final String GOOGLE_PLAY_PKGNAME = StringDecoder.decode("");

    /**
     * Returns whether any attempt started. With sysTry the intent is pinned to GOOGLE_PLAY_PKGNAME
     * first. If that fails, an unpinned intent is tried. The last resort is goMarketWithToast,
     * which uses its own URI template and shows errorInfo if it fails too.
     */
    public static boolean goMarketWithPackageName(Context context, String packageName,
            boolean sysTry, String errorInfo) {
        Uri uri = Uri.parse(String.format(Locale.US,
                StringDecoder.decode(""), packageName));
        Intent goToMarket = new Intent(StringDecoder.decode(""), uri);
        boolean result = false;
        if (sysTry) {
            goToMarket.setPackage(GOOGLE_PLAY_PKGNAME);
            result = ContextHelper.startActivity(context, goToMarket, true);
            if (!result) {
                // A fresh intent is built because setPackage stays on the old one, so retrying it
                // would hit the same missing target.
                goToMarket = new Intent(StringDecoder.decode(""), uri);
            }
        }
        // Reached when sysTry is false, or after the pinned attempt failed.
        if (!result) {
            result = ContextHelper.startActivity(context, goToMarket, true);
        }
        if (!result) {
            result = goMarketWithToast(context, packageName, errorInfo);
        }
        return result;
    }

    public static boolean goMarketWithPackageNameCommon(Context context, String packageName,
            String errorInfo) {
        // sysTry is true only when SimcardUtils.isInChina returns false, so the pinned first
        // attempt is skipped whenever it returns true.
        return goMarketWithPackageName(context, packageName, !SimcardUtils.isInChina(context),
                errorInfo);
    }

    /**
     * Builds its URI from a separate decoded template. It shows errorInfo as a short Toast only
     * when the launch fails and errorInfo is non-empty, so null or empty errorInfo fails silently.
     */
    private static boolean goMarketWithToast(Context context, String packageName, String errorInfo) {
        Uri uri = Uri.parse(String.format(Locale.US,
                StringDecoder.decode(""), packageName));
        Intent goToMarket = new Intent(StringDecoder.decode(""), uri);
        boolean result = ContextHelper.startActivity(context, goToMarket, true);
        if (!result && !TextUtils.isEmpty(errorInfo)) {
            Toast.makeText(context, errorInfo, Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * True for one of two shapes: a first scheme with a matching authority, or either of two other
     * schemes with a matching host and a non-empty value for a decoded query parameter. The input
     * is lower-cased and trimmed before parsing, so matching ignores case. Any exception gives
     * false.
     */
    public static boolean isMatchMarketSchema(String schema) {
        if (TextUtils.isEmpty(schema)) {
            return false;
        }
        String lowerCaseSchema = schema.toLowerCase(Locale.US).trim();
        try {
            Uri uri = Uri.parse(lowerCaseSchema);
            String scheme = uri.getScheme();
            if (StringDecoder.decode("").equals(scheme)) {
                if (StringDecoder.decode("").equalsIgnoreCase(uri.getAuthority())) {
                    return true;
                }
            } else if (StringDecoder.decode("").equals(scheme)
                    || StringDecoder.decode("").equals(scheme)) {
                if (StringDecoder.decode("").equals(uri.getHost())) {
                    String idStr = uri.getQueryParameter(StringDecoder.decode(""));
                    if (!TextUtils.isEmpty(idStr)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * True when mcc starts with a decoded prefix; null or empty gives false.
     */
    protected static boolean isCNMcc(String mcc) {
        if (!TextUtils.isEmpty(mcc)) {
            return mcc.startsWith(StringDecoder.decode(""));
        }
        return false;
    }

    /**
     * Compares the whole default Locale string, lower-cased, for equality, so a language that
     * matches but has a different country part does not count.
     */
    protected static boolean isCNLang() {
        Locale loc = Locale.getDefault();
        if (loc != null) {
            if (!TextUtils.isEmpty(loc.toString())
                    && StringDecoder.decode("").equals(loc.toString().toLowerCase(Locale.US))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks in priority order. A non-empty mcc decides alone; otherwise a non-empty simOperator
     * is tested with the same prefix; otherwise the default locale decides. For example, an empty
     * mcc with a non-empty simOperator means only simOperator's prefix counts.
     */
    public static boolean isNationSource(Context ctx, String mcc, String simOperator) {
        if (!TextUtils.isEmpty(mcc)) {
            return isCNMcc(mcc);
        }
        if (!TextUtils.isEmpty(simOperator)) {
            return isCNMcc(simOperator);
        }
        return isCNLang();
    }

    /**
     * Returns false without trying unless the store app is installed and hasGoogleAccount passes.
     * The transition override is applied only for an Activity context, and only after
     * startActivity returned without throwing.
     */
    public static boolean goGP(Context context, String gpConfigURI,
            boolean overridePendingTransaction, int enterAnim, int exitAnim) {

        boolean urlDeepLinked = false;
        final boolean hasGoogleClient = hasGoogleClient(context);
        final boolean hasGoogleAccount = hasGoogleAccount(context);
        if (hasGoogleClient && hasGoogleAccount) {
            try {
                final Intent intent = new Intent(StringDecoder.decode(""),
                        Uri.parse(gpConfigURI));
                intent.setPackage(GOOGLE_PLAY_PKGNAME);
                // NEW_TASK lets a non-Activity context start the intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                if (context instanceof Activity && overridePendingTransaction) {
                    ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
                }
                urlDeepLinked = true;
            } catch (Exception ee) {
                urlDeepLinked = false;
            }
        }
        return urlDeepLinked;
    }

    /**
     * Returns true without querying accounts when the app targets API 23 or higher, and also when
     * the account query throws. Otherwise it is true only if at least one account of a decoded
     * type exists. A null context or ApplicationInfo gives false.
     */
    public static boolean hasGoogleAccount(Context context) {
        if (context != null) {
            ApplicationInfo ai = context.getApplicationInfo();
            if (ai != null) {
                if (ai.targetSdkVersion >= Build.VERSION_CODES.M) {
                    return true;
                }
                try {
                    Account[] accounts = AccountManager.get(context).getAccountsByType(
                            StringDecoder.decode(""));
                    if (accounts != null && accounts.length > 0) {
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * for Google-Play installed
     */
    public static boolean hasGoogleClient(Context context) {
        return PackageInfoUtil.isInstalled(context, GOOGLE_PLAY_PKGNAME);
    }

    /**
     * skipCnTry stays true until a start succeeds, so it gates both the fallback and the result.
     * For example, if the store app is installed and its launch succeeds, the fallback is skipped
     * and the method returns true.
     */
    public static boolean openGooglePlay(Context context, boolean tryMarket, boolean slientMode) {
        boolean skipCnTry = true;
        if (hasGoogleClient(context)) {
            try {
                Intent intent = new Intent(StringDecoder.decode(""));
                intent.addCategory(StringDecoder.decode(""));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // NO_HISTORY keeps the opened screen off the back stack once the user leaves it.
                if (slientMode) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                }
                intent.setPackage(GOOGLE_PLAY_PKGNAME);
                context.startActivity(intent);
                skipCnTry = false;
            } catch (Exception e2) {
            }
        }
        // Runs when tryMarket is set and the store app is missing or its launch threw. This intent
        // is not pinned to a package, so any matching handler may open.
        if (tryMarket && skipCnTry) {
            try {
                Intent intent = new Intent(StringDecoder.decode(""));
                intent.addCategory(StringDecoder.decode(""));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                skipCnTry = false;
            } catch (Exception e) {
            }
        }
        return !skipCnTry;
    }

    /**
     * Accepts the same two shapes as isMatchMarketSchema, but in both branches the query value
     * must equal pkgName exactly. The schema is not lower-cased here, so case matters. A null
     * pkgName throws inside the try, which yields false.
     */
    public static boolean assertPackage(String schema, String pkgName) {
        if (TextUtils.isEmpty(schema)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(schema);
            String scheme = uri.getScheme();
            if (StringDecoder.decode("").equals(scheme)) {
                if (StringDecoder.decode("").equalsIgnoreCase(uri.getAuthority())) {
                    String id = uri.getQueryParameter(StringDecoder.decode(""));
                    if (pkgName.equals(id)) {
                        return true;
                    }
                }
            } else if (StringDecoder.decode("").equals(scheme)
                    || StringDecoder.decode("").equals(scheme)) {
                if (StringDecoder.decode("").equals(uri.getHost())) {
                    String id = uri.getQueryParameter(StringDecoder.decode(""));
                    if (pkgName.equals(id)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean goLinkFromMarket(Context context, String pkgname, boolean tryGP) {
        return goLinkFromMarketWithChannel(context, pkgname, tryGP, null);
    }

    /**
     * With tryGP, an intent is built and pinned only if the store package is installed; otherwise
     * marketIntent stays null and false is returned. Without tryGP, the unpinned intent goes to
     * any handler. An empty gpChannel selects the URI without a channel.
     */
    public static boolean goLinkFromMarketWithChannel(Context context, String pkgname,
            boolean tryGP, String gpChannel) {
        Intent marketIntent = null;
        if (tryGP) {
            // tryGP 时若未安装GP则不跳转
            if (PackageInfoUtil.isInstalled(context, GOOGLE_PLAY_PKGNAME)) {
                if (TextUtils.isEmpty(gpChannel)) {
                    marketIntent = getMarketIntent(context, pkgname);
                } else {
                    marketIntent = getMarketIntentWithChannel(context, pkgname, gpChannel);
                }
                marketIntent.setPackage(GOOGLE_PLAY_PKGNAME);
            }
        } else {
            if (TextUtils.isEmpty(gpChannel)) {
                marketIntent = getMarketIntent(context, pkgname);
            } else {
                marketIntent = getMarketIntentWithChannel(context, pkgname, gpChannel);
            }
        }
        if (null != marketIntent) {
            try {
                // A failed start is caught, so the method returns false instead of throwing.
                context.startActivity(marketIntent);
                return true;
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * The package-name overloads format the same decoded template and delegate to the Uri
     * overload; they differ only in the failure tip, and this one passes none.
     */
    public static void goLinkFromWebGp(Context ctx, String pkgName) {
        goLinkFromWebGp(ctx, Uri.parse(String.format(Locale.US,
                StringDecoder.decode(""), pkgName)), null);
    }

    public static void goLinkFromWebGp(Context ctx, String pkgName, String failTip) {
        goLinkFromWebGp(ctx, Uri.parse(String.format(Locale.US,
                StringDecoder.decode(""), pkgName)), failTip);
    }

    public static void goLinkFromWebGp(Context ctx, String pkgName, int failResId) {
        // The tip is resolved before launching, so an invalid failResId throws here rather than
        // being caught by the Uri overload.
        String failTip = ctx.getResources().getString(failResId);

        goLinkFromWebGp(ctx, Uri.parse(String.format(Locale.US,
                StringDecoder.decode(""), pkgName)), failTip);
    }

    /**
     * gp详情页面对应的Uri
     */
    public static void goLinkFromWebGp(Context ctx, Uri gpDetailsUri, String failTip) {
        // Unpinned launch; any failure shows failTip as a short Toast when failTip is non-empty.
        try {
            Intent intent = new Intent(StringDecoder.decode(""), gpDetailsUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e1) {
            if (!TextUtils.isEmpty(failTip)) {
                Toast.makeText(ctx, failTip, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the intent with NEW_TASK but does not start it; the caller decides whether to pin it
     * to a package.
     */
    public static final Intent getMarketIntent(Context context, String pkgname) {
        String marketUriString = String.format(Locale.US,
                StringDecoder.decode(""), pkgname);
        Uri marketUri = Uri.parse(marketUriString);
        Intent marketIntent = new Intent(StringDecoder.decode(""), marketUri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return marketIntent;
    }

    public static final Intent getMarketIntentWithChannel(Context context, String pkgname,
            String channel) {
        String marketUriString = String.format(Locale.US,
                StringDecoder.decode(""), pkgname);
        // The channel is appended after a decoded separator without URI encoding, so it must
        // already be in URI-safe form.
        marketUriString += StringDecoder.decode("") + channel;
        Uri marketUri = Uri.parse(marketUriString);
        Intent marketIntent = new Intent(StringDecoder.decode(""), marketUri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return marketIntent;
    }

    /**
     * Prefers activityInfo; a ResolveInfo without it is read as a service match.
     */
    public static final ComponentName getComponentNameFromResolveInfo(ResolveInfo info) {
        if (info.activityInfo != null) {
            return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    /**
     * Reads only the first line of a decoded asset file. If that line trims to a decoded marker,
     * it returns the combined store-app and account check. Any other content, or a read error,
     * gives false. The finally block closes the reader on every path.
     */
    @Deprecated
    public static boolean isGooglePlayChannel(Context context) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(
                    StringDecoder.decode(""))));
            String line = reader.readLine();
            if (!TextUtils.isEmpty(line)) {
                if (StringDecoder.decode("").equals(line.trim())) {
                    return hasGoogleClient(context) && hasGoogleAccount(context);
                }
            }
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * Reads a decoded setting from Settings.Global on API 17 to 20 and from Settings.Secure
     * otherwise. The value stays -1 when the lookup throws, so only a stored 1 returns true.
     */
    public static boolean canInstallNonMarketApp(Context context) {
        int unknownSourcesAllowed = -1;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                unknownSourcesAllowed = Settings.Global.getInt(context.getContentResolver(),
                        StringDecoder.decode(""));
            } else {
                unknownSourcesAllowed = Settings.Secure.getInt(context.getContentResolver(),
                        StringDecoder.decode(""));
            }
        } catch (Exception e) {
        }
        return unknownSourcesAllowed == 1;
    }
}
