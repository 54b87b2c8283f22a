package com.selvatia.taskmanager.share;

import com.ixlefen.flashlight.StringDecoder;

/**
 * 加速记录键值设置.
 */
public class BoosterSharedPref {
    /**
     * 加速记录文件名.
     */
    public static final String NAME = StringDecoder.decode("");
    /**
     * 上次加速时间键值.
     */
    public static final String SP_KEY_LAST_BOOST_TIME = StringDecoder.decode("");
    /**
     * 上次加速成功时间键值.
     */
    public static final String SP_KEY_LAST_BOOST_SUCCESS_TIME = StringDecoder.decode("");
    /**
     * 加速次数键值.
     */
    public static final String SP_KEY_BOOST_COUNT = StringDecoder.decode("");
    /**
     * 安装构建键值.
     */
    public static final String SP_KEY_INSTALL_BUILD = StringDecoder.decode("");
    /**
     * 广告是否显示键值.
     */
    public static final String SP_KEY_AD_SHOWED = StringDecoder.decode("");
    /**
     * 显示评价键值.
     */
    public static final String SP_KEY_SHOW_RATE = StringDecoder.decode("");
    /**
     * 清理模式键值.
     */
    public static final String SP_KEY_CLEAN_MODE = StringDecoder.decode("");
    /**
     * 白名单提示键值.
     */
    public static final String SP_KEY_SHOW_WHITELIST_TIPS = StringDecoder.decode("");
    /**
     * 上次推荐组应用索引键值.
     */
    public static final String SP_KEY_LAST_RECOMMEND_GROUP_APP_INDEX = StringDecoder.decode("");
    /**
     * 智能模式.
     */
    public static final int CLEANMODESMART = 1;
    /**
     * 强力模式.
     */
    public static final int CLEANMODEFORCE = 2;

}
