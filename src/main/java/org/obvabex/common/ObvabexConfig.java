/*
 * Builds the request headers for personalized recommendations. One header says whether
 * personalized content is enabled, and another carries a user id stored through ObvabexPref. The
 * id is replaced with the MD5 of a fresh random UUID when the stored enabled flag no longer
 * matches the current setting, or when no id is stored yet. Turning the setting on or off
 * therefore gives a new id. The two injectRecommendRequest overloads add these headers either to a
 * caller's map or to an HttpUriRequest.
 */
package org.obvabex.common;

import android.content.Context;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpUriRequest;
import org.obvabex.common.utils.ConvertUtil;
import org.obvabex.common.utils.FantasyUtils;
import org.obvabex.common.utils.ObvabexPref;

/**
 * Interlaken相关定制化配置
 */
public class ObvabexConfig {

    // 是否DEBUG模式
    public static final boolean DEBUG = false;

    /**
     * 个性化推荐请求头
     */
    public static HashMap<String,String> getPersonalRecommendRequestHeader(Context context) {
        HashMap<String,String> header = new HashMap<String,String>();
        boolean isPersonalContentEnable = FantasyUtils.isPersonalizedContentEnable(context);

        header.put(StringDecoder.decode(""), isPersonalContentEnable ? StringDecoder.decode("") :
                StringDecoder.decode(""));

        String settingName = StringDecoder.decode("");
        String userIdName = StringDecoder.decode("");
        boolean generateUserId = false;
        // The stored flag defaults to false. On a first call with personalization enabled, false
        // != true counts as a change, so a new id is made and true is stored. On a first call with
        // it disabled, false == false, so the id is made at the empty check below instead.
        boolean personalContentEnableChanged = ObvabexPref.getBoolean(context, settingName, false) != isPersonalContentEnable;
        String batUserId = ObvabexPref.getString(context, userIdName, null);
        if (personalContentEnableChanged) {
            generateUserId = true;
            batUserId = generateMd5Uuid();
            // Only the flag is saved here; the new id is saved further down through
            // generateUserId.
            ObvabexPref.setBoolean(context, settingName, isPersonalContentEnable);
        }

        // TextUtils.isEmpty treats null and "" alike, so a missing or blank stored id is also
        // replaced.
        if (TextUtils.isEmpty(batUserId)) {
            generateUserId = true;
            batUserId = generateMd5Uuid();
        }
        if (generateUserId) {
            ObvabexPref.setString(context, userIdName, batUserId);
        }
        header.put(StringDecoder.decode(""), batUserId);
        return header;
    }

    private static String generateMd5Uuid() {
        return ConvertUtil.getMD5(UUID.randomUUID().toString());
    }

    /**
     * 新增个性化推荐请求头
     */
    public static HashMap<String,String> injectRecommendRequest(Context context, HashMap<String,String> headerMap) {
        HashMap<String,String> header = getPersonalRecommendRequestHeader(context);
        // A null map is replaced with a new one. Otherwise the caller's map is changed in place
        // and returned, and putAll overwrites any entries that use the same header names.
        if (headerMap == null) {
            headerMap = new HashMap<String,String>();
        }
        if (header != null) {
            headerMap.putAll(header);
        }
        return headerMap;
    }

    public static void injectRecommendRequest(Context context, HttpUriRequest request) {
        Map<String,String> header = getPersonalRecommendRequestHeader(context);
        for (Map.Entry<String,String> entry : header.entrySet()) {
            // addHeader appends rather than replaces, so a request that already has these header
            // names ends up carrying both values.
            request.addHeader(entry.getKey(),entry.getValue());
        }
    }
}
