/*
 * Shows a cached native ad full screen for the unit id passed in the launching intent, and tears
 * it down when the screen is left. onCreate looks the LoadResult up in AdCache, fills the title,
 * summary, icon and call-to-action, and tints the install button from the cover image. It then
 * binds the views through a ViewBinder and registers the ad, with a view list chosen by layoutType
 * when the ad's platform is listed in clickablePlatforms. An impression marks the result as shown;
 * a click, the close button or onStop finishes the activity, and onDestroy releases the ad and
 * notifies the result's close listener.
 */
package org.galvalor.stark.interstitial.comb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Target;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.galvalor.stark.interstitial.comb.LoadResult;
import org.galvalor.stark.interstitial.comb.R;
import org.galvalor.stark.interstitial.comb.cache.AdCache;
import org.galvalor.stark.interstitial.comb.pool.AdPool;
import org.galvalor.stark.nativeads.BaseNativeAd;
import org.galvalor.stark.nativeads.ImageLoader;
import org.galvalor.stark.nativeads.NativeAd;
import org.galvalor.stark.nativeads.NativeAdPlatform;
import org.galvalor.stark.nativeads.ViewBinder;
import org.galvalor.stark.nativeads.view.MediaView;

public class NativeAdActivity extends Activity {
    private TextView titleView;

    private TextView summaryView;

    private ImageView iconView;

    private MediaView mediaView;

    private Button closeButton;

    private Button installButton;

    private FrameLayout rootView;
    private LoadResult adResult;
    private LoadResult.CloseListener adListener;
    /**
     * Default for when there is no intent; getStringExtra still returns null if the extra is
     * missing.
     */
    private String unitId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interstitial_custom_native_ad_activity);

        titleView = findViewById(R.id.textview_title);
        summaryView = findViewById(R.id.textview_summary);
        iconView = findViewById(R.id.imageView_icon);

        mediaView = findViewById(R.id.imageView_mediaview_banner);
        closeButton = findViewById(R.id.button_close);
        installButton = findViewById(R.id.button_install);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rootView = findViewById(R.id.native_root_view);

        AdPool pool = AdPool.getInstance();
        if (pool.configs != null && !pool.configs.isEmpty()) {
            for (Object config : pool.configs) {
            }
        }

        Intent intent = getIntent();
        if (intent != null) {
            unitId = intent.getStringExtra("unitId");
        }

        // Without a cached native result or the root view there is nothing to bind, so the screen
        // closes at once.
        adResult = AdCache.getInstance().get(unitId);
        if (adResult == null || adResult.nativeAd == null || rootView == null) {
            finish();
            return;
        }

        // Kept in a field so onDestroy can notify it after the ad is released.
        adListener = adResult.closeListener;

        NativeAd nativeAd = adResult.nativeAd;

        BaseNativeAd baseNativeAd = nativeAd.getBaseNativeAd();

        titleView.setText(baseNativeAd.title);
        summaryView.setText(baseNativeAd.description);

        ImageLoader.loadImage(baseNativeAd.icon, iconView);

        installButton.setText(baseNativeAd.callToAction);

        // The cover drawable is used only when present, and it is cast to BitmapDrawable so its
        // bitmap can feed the palette.
        if (baseNativeAd.coverImage.getDrawable() != null) {
            BitmapDrawable logo  = (BitmapDrawable) baseNativeAd.coverImage.getDrawable();
            setGradient(installButton, logo);
        }

        int layoutType = adResult.layoutType;

        // The binder maps each ad asset to its view id inside rootView.
        ViewBinder.Builder binderBuilder = new ViewBinder.Builder(rootView);


        binderBuilder.mediaViewId = R.id.imageView_mediaview_banner;

        binderBuilder.iconImageId = R.id.imageView_icon;
        binderBuilder.callToActionId = R.id.button_install;
        binderBuilder.textId = R.id.textview_summary;
        binderBuilder.titleId = R.id.textview_title;
        binderBuilder.adChoiceId = R.id.ad_choice;
        ViewBinder viewBinder = binderBuilder.build();

        // clickablePlatforms is matched as network codes each followed by a comma. For example
        // "an,ab," allows Facebook and AdMob, while "an,ab" misses AdMob because "ab," is not
        // present.
        String platformStr = adResult.clickablePlatforms;
        boolean shouldSendImpressionAndClick = false;
        if (!TextUtils.isEmpty(platformStr) && adResult.nativeAd != null) {
            NativeAdPlatform platform = adResult.nativeAd.getPlatform();
            if (!TextUtils.isEmpty(platformStr) && platform != null && platform != NativeAdPlatform.UNKNOWN) {
                // The three union platforms share "un". Platforms not mapped below keep "unknow"
                // and match only if that exact code is listed.
                String platformMark = "unknow";
                switch (platform) {
                    case FACEBOOK_NATIVE:
                        platformMark = "an";
                        break;
                    case ADMOB_NATIVE:
                        platformMark = "ab";
                        break;
                    case UNION_OFFER:
                    case UNION_RECOMMEND_NATIVE:
                    case FAMILY_APP_UNION:
                        platformMark = "un";
                        break;
                    case APP_LOVIN_NATIVE:
                        platformMark = "al";
                        break;
                    case MY_TARGET_NATIVE:
                        platformMark = "ta";

                        break;
                    default:
                        break;
                }

                shouldSendImpressionAndClick = platformStr.contains(platformMark+",");
            }
        }

        // Layout types 1 to 4 pass an explicit view list to prepare: the media view; summary, icon
        // and title; the install button; or the install button plus texts and icon. Any other
        // type, or an unlisted platform, calls prepare with the binder alone.
        if (shouldSendImpressionAndClick) {
            switch (layoutType) {
                case 1:
                    List<View> constClickView = new ArrayList<>();
                    constClickView.add(mediaView);
                    nativeAd.prepare(viewBinder, constClickView);
                    break;
                case 2:
                    List<View> constImpView = new ArrayList<>();

                    constImpView.add(summaryView);
                    constImpView.add(iconView);
                    constImpView.add(titleView);
                    nativeAd.prepare(viewBinder, constImpView);
                    break;
                case 3:
                    List<View> constInstallView = new ArrayList<>();
                    constInstallView.add(installButton);
                    nativeAd.prepare(viewBinder, constInstallView);
                    break;
                case 4:
                    List<View> clickAndImpView = new ArrayList<>();
                    clickAndImpView.add(installButton);
                    clickAndImpView.add(summaryView);
                    clickAndImpView.add(titleView);
                    clickAndImpView.add(iconView);
                    nativeAd.prepare(viewBinder, clickAndImpView);
                    break;
                default:
                    nativeAd.prepare(viewBinder);
                    break;
            }
        } else {
            nativeAd.prepare(viewBinder);
        }

        nativeAd.setEventListener(new NativeAd.EventListener() {
            @Override
            public void onImpressed() {
                // Records the display against the unit id once the ad reports an impression.
                AdCache.getInstance()
                     .markShown(unitId, adResult);
            }

            @Override
            public void onClicked() {
                // A click closes the screen, which leads to onDestroy and the close callback.
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means the ad screen is never returned to after it is hidden; onDestroy
        // then does the cleanup.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AdPool pool = AdPool.getInstance();
        if (pool.configs != null && !pool.configs.isEmpty()) {
            for (Object config : pool.configs) {
            }
        }

        // Release and the close callback run whenever a result was found in the cache, even if
        // onCreate then finished early. Release comes before onClosed.
        if (adResult != null) {
            adResult.release(rootView);
            if (adListener != null) {
                adListener.onClosed();
            }
        }
    }

    // Colours the button from the most populous palette swatch of the image
    private void setGradient(View view, BitmapDrawable drawable) {
        if (view == null || drawable == null) {
            return;
        }
        try {
            float density = view.getContext().getResources().getDisplayMetrics().density;
            // Sizes are in dp scaled by density: at density 2 the radius is 48 px, the width 266
            // px and the height 96 px, twice the radius.
            float radius = 24 * density;
            float width =  133 * density;
            float height = radius * 2;

            Bitmap bitmap = drawable.getBitmap();
            // A missing or recycled bitmap cannot be read by Palette, so the button keeps its
            // default look.
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            Palette palette = Palette.from(bitmap).generate();
            Palette.Swatch bestSwatch = null;
            if (palette != null) {
                List<Palette.Swatch> swatches = Collections.unmodifiableList(palette.getSwatches());
                if (swatches.size() > 0) {
                    // Starting at 0 with a strict comparison keeps the first of equally populous
                    // swatches.
                    int bestSwatchScore = 0;
                    for (Palette.Swatch swatch : swatches) {
                        int score = swatch.getPopulation();
                        if (score > bestSwatchScore) {
                            bestSwatch = swatch;
                            bestSwatchScore = score;
                        }
                    }
                }
            }
            if (bestSwatch != null) {
                int backgroundColor = bestSwatch.getRgb();
                GradientDrawable defaultGradient = new GradientDrawable();
                defaultGradient.setColor(backgroundColor);
                defaultGradient.setCornerRadius(radius);
                defaultGradient.setSize((int) width, (int) height);

                // The pressed colour comes from the light-muted target. If Palette has no such
                // swatch, the resulting exception is swallowed below and the button keeps its
                // look.
                int pressedColor = palette.getSwatchForTarget(Target.LIGHT_MUTED).getRgb();
                GradientDrawable pressedGradient = new GradientDrawable();
                pressedGradient.setColor(pressedColor);
                pressedGradient.setCornerRadius(radius);
                pressedGradient.setSize((int) width, (int) height);

                StateListDrawable stateListDrawable = new StateListDrawable();
                // The two states are mutually exclusive, so the pressed gradient shows only while
                // the button is held.
                stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, defaultGradient);
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedGradient);
                // Colours are applied only to a Button; any other view is left untouched even
                // after the drawables are built.
                if (view instanceof Button) {
                    // 根据按钮颜色设置文字颜色
                    int textColor = bestSwatch.getBodyTextColor();
                    ((Button) view).setTextColor(textColor);
                    view.setBackgroundDrawable(stateListDrawable);
                }
            }
        } catch (Exception e) {
        }
    }
}
