/*
 * Defines the base for an ad source adapter: subclasses supply loading, teardown, a support check
 * and two tags, and init registers the concrete subclass under its parse tag with SourceRegistry.
 * safeLoadAd is the guarded entry point around loadAd, turning any thrown exception into a failure
 * callback. The class also holds one request-params object through a setter and getter, and its
 * lifecycle hooks default to doing nothing.
 */
package org.galvalor.stark.core;

import android.app.Activity;
import android.content.Context;

import com.ixlefen.flashlight.StringDecoder;

import org.json.JSONException;
import org.galvalor.stark.common.LifecycleListener;
import org.galvalor.stark.openapi.SourceRegistry;

public abstract class BaseCustomNetWork<T extends AdRequestParams, E extends AdLoadListener> {
    public static final String TAG = StringDecoder.decode("");
    public static final boolean DEBUG = false;
    /**
     * 加载
     *
     * @param context context
     * @param param   参数
     */
    public abstract void loadAd(Context context, T param, E listener) throws JSONException;

    /**
     * 销毁
     */
    public abstract void destroy();

    /**
     * 初始化
     */
    public void init(Context context) {
        // Registers the concrete subclass name, not this base class, under whatever tag the
        // subclass reports.
        SourceRegistry.register(context, getSourceParseTag(), this.getClass().getName());
    }

    public abstract String getSourceParseTag();

    /**
     * 是否支持
     */
    public abstract boolean isSupport();

    public abstract String getSourceTag();

    public void safeLoadAd(Context context, T param, E listener) {
        try {
            loadAd(context, param, listener);
        } catch (Exception e) {
            // Any exception from loadAd, checked or unchecked, becomes one INTERNAL_ERROR
            // callback; with a null listener this line throws instead.
            listener.onLoadFailed(AdErrorCode.INTERNAL_ERROR);
        }
    }

    /**
     * 可能没有对应的lifecycle
     */
    public LifecycleListener getLifecycleListener() {
        // Callers must handle null, which means the adapter has no lifecycle listener.
        return null;
    }

    public void initActivity(Activity activityRef) {
    }

    /**
     * Stays null until setLoadAdBase is called.
     */
    private T loadAdBase;

    public void setLoadAdBase(T loadAdBase) {
        this.loadAdBase = loadAdBase;
    }

    public T getLoadAdBase() {
        return loadAdBase;
    }
}
