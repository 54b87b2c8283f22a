/*
 * Loader for the recommend placement, built on BaseAdLoader. It fills that class's hooks with four
 * pieces: an enable check, a loader built through AdRequestFactory for the recommend placement, a
 * write of the load time to preferences, and an init that only defers to the superclass.
 */
package org.lormetor.notify.clean.ads;

import android.content.Context;

import org.lormetor.notify.clean.utils.PrefsHelper;
import org.galvalor.stark.nativeads.l;

public class RecommendAdLoader extends BaseAdLoader {

    private static RecommendAdLoader instance;

    public static RecommendAdLoader getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (RecommendAdLoader.class)
            {
                if (instance == null)
                {
                    // The application context is passed so the singleton does not retain an
                    // Activity.
                    instance = new RecommendAdLoader(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private RecommendAdLoader(Context context) {
        super(context);
    }

    @Override
    public final void init() {
        super.init();
    }

    @Override
    protected final boolean isRecommendEnabled() {
        // The default of 0 keeps recommend loading off unless a local or remote value of exactly 1
        // is set.
        CleanAdConfig config = CleanAdConfig.getInstance(context);
        int val = config.getInt("notify.clean.make.flow.recommend_enable", 0);
        boolean enabled = config.props.getInt(config.context, "LH8wY3c", val) == 1;
        return enabled;
    }

    @Override
    protected final l buildLoader() {
        // Chaining .a() directly is safe here because AdRequestFactory always matches this
        // placement.
        return AdRequestFactory.buildRequest(context, "M-NotiCleanFull-FamilyRecom-0026").a();
    }

    @Override
    protected final void recordLoadTime() {
        // Stores the current wall-clock time in milliseconds under a fixed preference key.
        PrefsHelper.putLong(context, "sp_key_notify_recommend_ad_time", java.lang.System.currentTimeMillis());
    }
}
