/*
 * Shows one cached native ad as a full-screen interstitial. start launches the activity with the
 * ad key in an intent extra. onCreate looks the key up in AdCache and finishes at once if the
 * intent, key, entry or native ad is missing or invalid; otherwise it finds the views and binds
 * the ad through a NativeAdRenderer. Icon colors are extracted on a background thread and applied
 * to the install button on the UI thread. onStop finishes the screen, and onDestroy clears the
 * renderer, removes the cache entry and reports dismissal.
 */
package org.galvalor.stark.core.wrapperads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.ixlefen.flashlight.StringDecoder;

import java.util.concurrent.Callable;

import org.galvalor.stark.common.ImageColors;
import org.galvalor.stark.core.R;
import org.galvalor.stark.core.natives.NativeAd2;
import org.galvalor.stark.openapi.AdActionListener;
import org.galvalor.stark.openapi.AdIconView;
import org.galvalor.stark.openapi.NativeAdRenderer;
import org.galvalor.stark.openapi.NativeMediaView;
import org.galvalor.stark.openapi.ViewBinder;

/**
 * 针对Interstitial
 */
public class InterstitialAdActivity extends Activity {
    private AdIconView iconView;
    private TextView titleView;
    private TextView summaryView;
    private NativeMediaView mediaView;
    private Button installButton;
    private View closeView;
    private String adKey;
    private View rootView;
    private NativeAdRenderer adRenderer;

    private CachedAd cachedAd;

    public static void start(Context context, String key) {
        Intent i = new Intent(context, InterstitialAdActivity.class);
        i.putExtra(StringDecoder.decode(""), key);
        // Android requires NEW_TASK to start an activity from a context that is not an Activity,
        // such as an application context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }


    /**
     * Must run after setContentView, because findViewById searches the inflated layout.
     */
    private void initViews() {
        titleView = findViewById(R.id.textview_title);
        summaryView = findViewById(R.id.textview_summary);
        iconView = findViewById(R.id.imageView_icon);
        mediaView = findViewById(R.id.imageView_mediaview_banner);
        closeView = findViewById(R.id.button_close);
        installButton = findViewById(R.id.button_install);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rootView = findViewById(R.id.native_root_view);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stark_native_interstitial_layout);
        if (getIntent() == null) {
            finish();
            return;
        }
        adKey = getIntent().getStringExtra(StringDecoder.decode(""));
        if (TextUtils.isEmpty(adKey)) {
            finish();
            return;
        }
        // The field is set only after every check passes, so onDestroy reports dismissal only for
        // an ad that was actually bound.
        CachedAd cachedAd=AdCache.get(adKey);
        if(cachedAd==null||cachedAd.nativeAd==null||!cachedAd.nativeAd.isValid()){
            finish();
            return;
        }
        this.cachedAd=cachedAd;
        initViews();
        bindAd(cachedAd);
    }

    private void bindAd(CachedAd cachedAd) {

        NativeAd2 nativeAd = cachedAd.nativeAd;
        NativeAdRenderer adRenderer = new NativeAdRenderer(getApplicationContext(), nativeAd);
        // Kept in a field so onDestroy can clear it from rootView.
        this.adRenderer = adRenderer;
        titleView.setText(adRenderer.getTitle());
        summaryView.setText(adRenderer.getSummary());
        String cta=nativeAd.getCallToAction();
        if (!TextUtils.isEmpty(cta)) {
            installButton.setText(cta);
        } else {
            // The button falls back to a fixed label when the ad has no call to action.
            installButton.setText(StringDecoder.decode(""));
        }
        if(adRenderer.getIconImage()!=null&&adRenderer.getIconImage().getDrawable()!=null){
            applyIconColors(adRenderer);
        }
        // Maps the same layout ids that initViews looked up, plus the ad choice container, so the
        // renderer can take over those views.
        ViewBinder viewBinder = new ViewBinder.Builder(rootView)
                .titleId(R.id.textview_title)
                .textId(R.id.textview_summary)
                .iconImageId(R.id.imageView_icon)
                .mediaViewId(R.id.imageView_mediaview_banner)
                .callToActionId(R.id.button_install)
                .adChoiceViewGroupId(R.id.ad_choice)
                .build();
        adRenderer.prepare(viewBinder);

    }

    private void applyIconColors( NativeAdRenderer nativeAdRenderer) {
        if(nativeAdRenderer.getIconImage()==null
                ||nativeAdRenderer.getIconImage().getDrawable()==null){
            return;
        }
        // The icon drawable must be a BitmapDrawable; this cast runs on the calling thread,
        // outside any try.
        final BitmapDrawable iconDrawable =(BitmapDrawable) nativeAdRenderer.getIconImage().getDrawable();
        // Density is read here on the UI thread and captured with the drawable for the background
        // task.
        final float density = installButton.getContext().getResources().getDisplayMetrics().density;
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return computeColors();
            }
            public ImageColors.Result computeColors() {
                try {
                    return ImageColors.extract(iconDrawable, density);
                } catch (Exception e) {

                }
                // Extraction errors are swallowed and yield null, which the continuation treats as
                // nothing to apply.
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                // The continuation runs on the UI executor and stops on a null result or once the
                // activity is finishing, so a closing screen's views are left alone.
                if(task==null||task.getResult()==null){
                    return null;
                }
                if(isFinishing()){
                    return null;
                }
                ImageColors.Result ret= (ImageColors.Result) task.getResult();
                if(ret==null||ret.drawable==null){
                    return null;
                }
                try {
                    // A failure here is ignored and leaves the button's layout style as it was.
                    installButton.setTextColor(ret.palette.getBodyTextColor());
                    installButton.setBackgroundDrawable( ret.drawable);
                }catch (Exception e){

                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).makeVoid();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate finished before binding.
        if(adRenderer!=null){
            adRenderer.clear(rootView);
        }
        // Runs on every destroy, including early finishes, so the entry for this key is dropped
        // whether or not it was shown.
        AdCache.remove(adKey);
        if(cachedAd!=null){
            AdActionListener actionListener = cachedAd.getActionListener();
            if ( actionListener != null ) {
                actionListener.onDismissed();
            }
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // The interstitial does not survive going to the background; showing it again needs a new
        // start call.
        finish();
    }
}
