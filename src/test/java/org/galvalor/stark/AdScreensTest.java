/*
 * Robolectric tests for the two full-screen ad screens, each fed from its own cache.
 * InterstitialAdActivity takes a NativeAd2 from the core AdCache under the key in its extra, and
 * NativeAdActivity takes a LoadResult from the comb AdCache singleton under its unitId extra. For
 * each screen the tests check that the title, summary and the same icon instance are shown, that
 * the close button finishes the screen, that the cached callback runs by destroy, and that a
 * missing key makes the screen finish at once.
 */
package org.galvalor.stark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.flashlight.TestApp;

import org.galvalor.stark.core.natives.NativeAd2;
import org.galvalor.stark.core.wrapperads.AdCache;
import org.galvalor.stark.core.wrapperads.CachedAd;
import org.galvalor.stark.core.wrapperads.InterstitialAdActivity;
import org.galvalor.stark.interstitial.comb.LoadResult;
import org.galvalor.stark.interstitial.comb.activity.NativeAdActivity;
import org.galvalor.stark.nativeads.BaseNativeAd;
import org.galvalor.stark.nativeads.ImageAsset;
import org.galvalor.stark.nativeads.NativeAd;
import org.galvalor.stark.nativeads.NativeAdPlatform;
import org.galvalor.stark.openapi.AdIconView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

    private Application app;
    /**
     * An 8x8 bitmap is enough for a drawable; the tests compare it with == to prove the screen
     * shows this very instance.
     */
    private BitmapDrawable icon;

    @Before
    public void setUp() throws Exception {
        app = TestApp.fresh();
        icon = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void theInterstitialShowsItsCachedAdAndClosesOnTheButton() {
        final boolean[] dismissed = {false};
        // The last argument is one minute past the current time.
        NativeAd2 ad = new NativeAd2("Lamp", "A bright lamp", "Install", null, icon, null,
                "https://example.test/lamp", System.currentTimeMillis() + 60000);
        // CachedAd pairs the ad with a callback; the flag is read only after destroy, since that
        // is when the callback is expected to have run.
        AdCache.put("slot", new CachedAd(ad, () -> dismissed[0] = true));
        // the extra's key is a hidden string: ""
        Intent intent = new Intent(app, InterstitialAdActivity.class).putExtra("", "slot");
        ActivityController<InterstitialAdActivity> controller =
                Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup();
        InterstitialAdActivity activity = controller.get();
        assertEquals("Lamp", ((TextView) activity.findViewById(org.galvalor.stark.core.R.id.textview_title)).getText().toString());
        assertEquals("A bright lamp", ((TextView) activity.findViewById(org.galvalor.stark.core.R.id.textview_summary)).getText().toString());
        // AdIconView wraps the image, so the drawable is read from its first child.
        AdIconView iconView = activity.findViewById(org.galvalor.stark.core.R.id.imageView_icon);
        assertTrue(((ImageView) iconView.getChildAt(0)).getDrawable() == icon);
        activity.findViewById(org.galvalor.stark.core.R.id.button_close).performClick();
        assertTrue(activity.isFinishing());
        // Destroy runs the dismiss callback and removes "slot" from the cache, as the next two
        // lines check.
        controller.destroy();
        assertTrue(dismissed[0]);
        assertNull(AdCache.get("slot"));
    }

    @Test
    public void theInterstitialFinishesAtOnceWithoutACachedAd() {
        Intent intent = new Intent(app, InterstitialAdActivity.class).putExtra("", "none");
        // "none" was never cached, so the screen finishes during setup().
        assertTrue(Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup().get().isFinishing());
    }

    /**
     * Builds a plain native ad from an empty subclass of BaseNativeAd: text fields plus an icon
     * asset holding the given drawable and a cover asset with none.
     */
    private static BaseNativeAd baseAd(BitmapDrawable icon) {
        BaseNativeAd ad = new BaseNativeAd() {
        };
        ad.title = "Torch";
        ad.description = "The brightest torch";
        ad.callToAction = "Get";
        ad.icon = new ImageAsset(null, icon);
        ad.coverImage = new ImageAsset(null, null);
        return ad;
    }

    @Test
    public void theNativeAdScreenShowsItsCachedAdAndClosesOnTheButton() {
        final boolean[] closed = {false};
        LoadResult result = new LoadResult(new NativeAd(baseAd(icon), NativeAdPlatform.ADMOB_NATIVE), 0, "ab,",
                () -> closed[0] = true);
        // The comb AdCache is a separate singleton from the core AdCache imported above, so it is
        // written with its full name.
        org.galvalor.stark.interstitial.comb.cache.AdCache.getInstance().put("unit", result);
        Intent intent = new Intent(app, NativeAdActivity.class).putExtra("unitId", "unit");
        ActivityController<NativeAdActivity> controller = Robolectric.buildActivity(NativeAdActivity.class, intent).setup();
        NativeAdActivity activity = controller.get();
        int title = org.galvalor.stark.interstitial.comb.R.id.textview_title;
        assertEquals("Torch", ((TextView) activity.findViewById(title)).getText().toString());
        assertEquals("The brightest torch", ((TextView) activity.findViewById(
                org.galvalor.stark.interstitial.comb.R.id.textview_summary)).getText().toString());
        assertTrue(((ImageView) activity.findViewById(org.galvalor.stark.interstitial.comb.R.id.imageView_icon)).getDrawable() == icon);
        // the ad was shown, so it leaves the cache
        assertNull(org.galvalor.stark.interstitial.comb.cache.AdCache.getInstance().get("unit"));
        activity.findViewById(org.galvalor.stark.interstitial.comb.R.id.button_close).performClick();
        assertTrue(activity.isFinishing());
        controller.destroy();
        // The close callback passed to LoadResult has run once the screen is destroyed.
        assertTrue(closed[0]);
    }

    @Test
    public void theNativeAdScreenFinishesAtOnceWithoutACachedAd() {
        Intent intent = new Intent(app, NativeAdActivity.class).putExtra("unitId", "missing");
        NativeAdActivity activity = Robolectric.buildActivity(NativeAdActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        // The layout is set before the missing ad is noticed, so the close button exists even
        // though the screen finishes at once.
        assertNotNull(activity.findViewById(org.galvalor.stark.interstitial.comb.R.id.button_close));
    }
}
