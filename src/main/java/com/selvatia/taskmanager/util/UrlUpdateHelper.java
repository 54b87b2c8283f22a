package com.selvatia.taskmanager.util;

import android.content.Context;

import com.ixlefen.flashlight.StringDecoder;
import com.selvatia.util.Md5Helper;

import org.obvabex.common.share.CommonSharedPref;

/**
 * url数据更新帮助类.
 */
public class UrlUpdateHelper {

    /**
     * 数据是否有效.
     * @param data 记录
     * @param targetMd5 目标MD5
     * @return 有效性
     */
    public static boolean isDataValid(byte[] data, String targetMd5) {
        String md5 = Md5Helper.getDataMd5(data);
        return md5 != null && md5.equals(targetMd5);
    }

    /**
     * 获得Url对应的MD5.
     * @param context 上下文环境
     * @param url Url
     * @return MD5
     */
    public static String getUrlMd5(Context context,String url){
        return CommonSharedPref.getString(StringDecoder.decode(""),context,StringDecoder.decode("")+String.valueOf(url.hashCode()),null);
    }

    /**
     * 设置Url对应的MD5.
     * @param context 上下文环境
     * @param url Url
     * @param md5 MD5
     */
    public static void setUrlMd5(Context context,String url,String md5){
        CommonSharedPref.setString(StringDecoder.decode(""),context,StringDecoder.decode("")+String.valueOf(url.hashCode()),md5);
    }

    /**
     * 设置文件的真实地址.
     * @param context 上下文环境
     * @param fileName 文件名
     * @param url URL
     */
    public static void setFileUrl(Context context, String fileName, String url){
        CommonSharedPref.setString(StringDecoder.decode(""),context,StringDecoder.decode("")+ fileName,url);
    }

    /**
     * 获得文件对应url.
     * @param context 上下文环境
     * @param fileName 文件名
     * @param defaultValue 默认值
     * @return 字符串
     */
    public static String getFileUrl(Context context, String fileName, String defaultValue){
        return CommonSharedPref.getString(StringDecoder.decode(""),context,StringDecoder.decode("")+ fileName,defaultValue);
    }
}
