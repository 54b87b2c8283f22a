/*
 * Deprecated facade that forwards each call to the same-named static method in GPUtil without
 * adding logic, plus two methods that pass object persistence to FileUtil. Several forwarders are
 * protected, so only subclasses and classes in the same package can reach them, even where the
 * GPUtil target is public.
 */
package org.obvabex.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ixlefen.flashlight.StringDecoder;

@Deprecated
public class GPUtils {

    /**
     * Decodes its own copy of the package name instead of referencing GPUtil's constant.
     */
    public static final String GOOGLE_PLAY_PKGNAME = StringDecoder.decode("");

    /**
     * The fallback order (pinned, unpinned, then the Toast URI) lives in GPUtil.
     */
    protected static boolean goMarketWithPackageName(Context context, String packageName,
            boolean sysTry, String errorInfo) {
        return GPUtil.goMarketWithPackageName(context, packageName, sysTry, errorInfo);
    }

    /**
     * 跳转到market并传参数
     * 
     * @param packageName GP对应的包名
     * @param errorInfo 提示（显示Toast）
     */
    public static boolean goMarketWithPackageNameCommon(Context context, String packageName,
            String errorInfo) {
        return GPUtil.goMarketWithPackageNameCommon(context, packageName, errorInfo);
    }

    public static boolean isMatchMarketSchema(String schema) {
        return GPUtil.isMatchMarketSchema(schema);
    }

    /**
     * Returns false unless GPUtil finds both the store app and an account.
     */
    protected static boolean goGP(Context context, String gpConfigURI,
            boolean overridePendingTransaction, int enterAnim, int exitAnim) {

        return GPUtil.goGP(context, gpConfigURI, overridePendingTransaction, enterAnim, exitAnim);
    }

    public static boolean hasGoogleAccount(Context context) {
        return GPUtil.hasGoogleAccount(context);
    }

    /**
     * for Google-Play installed
     */
    public static boolean hasGoogleClient(Context context) {
        return GPUtil.hasGoogleClient(context);
    }

    /**
     * 打开GP主页
     * 
     * @param fallbackUseMarket 如果gp不存在或不可用，是否跳转市场
     * @param slientMode 是否静默打开
     */
    public static boolean openGooglePlay(Context context, boolean fallbackUseMarket,
            boolean slientMode) {
        return GPUtil.openGooglePlay(context, fallbackUseMarket, slientMode);
    }

    /**
     * The URI is matched without lower-casing, so scheme case matters, unlike isMatchMarketSchema.
     */
    protected static boolean assertPackage(String gpURI, String pkgName) {
        return GPUtil.assertPackage(gpURI, pkgName);
    }

    /**
     * Pair with readFromDisk on the same path; FileUtil controls the file format.
     */
    protected static void writeToDisk(String path, Object obj) {
        FileUtil.saveObject2File(path, obj);
    }

    /**
     * The caller must cast the returned Object to the type that was saved.
     */
    protected static Object readFromDisk(String path) {
        return FileUtil.readObjectFromFile(path);
    }

    /**
     * 跳转到Market详情
     */
    public static boolean goLinkFromMarket(Context context, String pkgname, boolean tryGP) {
        // A null channel makes GPUtil choose the URI without a channel suffix.
        return goLinkFromMarketWithChannel(context, pkgname, tryGP, null);
    }

    /**
     * 跳转到Market详情
     * 
     * @param tryGP true 仅在安装了GP时用GP打开;false,则用市场打开
     * @param GPChannel 非空时附加到链接中
     * @return 是否成功
     */
    public static boolean goLinkFromMarketWithChannel(Context context, String pkgname,
            boolean tryGP, String GPChannel) {
        return GPUtil.goLinkFromMarketWithChannel(context, pkgname, tryGP, GPChannel);
    }

    public static void goLinkFromWebGp(Context ctx, String pkgName) {
        GPUtil.goLinkFromWebGp(ctx, pkgName);
    }

    /**
     * @param failTip 前往失败提示
     */
    public static void goLinkFromWebGp(Context ctx, String pkgName, String failTip) {
        GPUtil.goLinkFromWebGp(ctx, pkgName, failTip);
    }

    /**
     * @param resId 前往失败提示资源id
     */
    public static void goLinkFromWebGp(Context ctx, String pkgName, int resId) {
        GPUtil.goLinkFromWebGp(ctx, pkgName, resId);
    }

    /**
     * gp详情页面对应的Uri
     */
    public static void goLinkFromWebGp(Context ctx, Uri gpDetailsUri, String failTip) {
        GPUtil.goLinkFromWebGp(ctx, gpDetailsUri, failTip);
    }

    public static final Intent getMarketIntent(Context context, String pkgname) {
        return GPUtil.getMarketIntent(context, pkgname);
    }

    public static final Intent getMarketIntentWithChannel(Context context, String pkgname,
            String channel) {
        return GPUtil.getMarketIntentWithChannel(context, pkgname, channel);
    }

    public static final ComponentName getComponentNameFromResolveInfo(ResolveInfo info) {
        return GPUtil.getComponentNameFromResolveInfo(info);
    }

    /**
     * Still public here although the GPUtil target is deprecated; each call reads the asset file
     * again.
     */
    public static boolean isGooglePlayChannel(Context context) {
        return GPUtil.isGooglePlayChannel(context);
    }

    /**
     * True only when the setting reads exactly 1; a failed lookup gives false.
     */
    public static boolean canInstallNonMarketApp(Context context) {
        return GPUtil.canInstallNonMarketApp(context);
    }
}
