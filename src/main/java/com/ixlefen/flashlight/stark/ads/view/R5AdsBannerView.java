package com.ixlefen.flashlight.stark.ads.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlefen.flashlight.R;
import com.ixlefen.flashlight.stark.ads.cache.AdLoadResult;
import com.ixlefen.flashlight.stark.ads.cache.RollerAdManager;

/**
 * The main screen's banner. It shows the ad that the roller manager picks, highest priority first,
 * for that ad's time, then picks again; when no pool has a valid ad left then, it hides and asks
 * all pools for more. Ads loaded of a higher priority than the one shown take the banner at once.
 */
public class R5AdsBannerView extends FrameLayout implements RollerAdManager.AdsListener {

    private static final int MSG_PICK = 1;

    public RollerAdManager adManager;
    public Handler handler;
    private final TextView titleView;
    private final TextView sourceView;

    public R5AdsBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.r5_ads_banner, this, true);
        titleView = findViewById(R.id.r5_ad_title);
        sourceView = findViewById(R.id.r5_ad_source);
        setVisibility(View.GONE);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_PICK) {
                    showNext();
                }
            }
        };
        adManager = new RollerAdManager(context);
        adManager.listener = this;
        adManager.prefetchAll();
    }

    @Override
    public void onAdsLoaded(int priority) {
        AdLoadResult result = adManager.pickAd();
        if (result != null && result.priority > adManager.currentPriority) {
            show(result);
        }
    }

    private void showNext() {
        AdLoadResult result = adManager.pickAd();
        if (result == null) {
            adManager.currentPriority = -1;
            setVisibility(View.GONE);
            adManager.prefetchAll();
        } else {
            show(result);
        }
    }

    private void show(AdLoadResult result) {
        handler.removeMessages(MSG_PICK);
        result.ad.a();
        adManager.currentPriority = result.priority;
        titleView.setText(result.ad.title);
        sourceView.setText(result.ad.source);
        setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(MSG_PICK, result.timeoutMs);
    }
}
