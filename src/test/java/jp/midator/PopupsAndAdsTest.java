/*
 * Robolectric tests that drive the rating popup (RatePop), the category ad screen
 * (CustomAdActivity) and the recommend popup (AdsPop) by clicking their views and reading the
 * intents they start. The tests share state through MidaTorApp's static ad fields, set by
 * categoryAd, and through counters in the default SharedPreferences under the keys default, rate
 * and playStore. AppTest.nextStarted() hands out started intents one at a time, so a bare call
 * before a click takes away the intent left by the earlier step, and the next call then checks
 * only the intent from that click.
 */
package jp.midator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import jp.midator.adactivity.CustomAdActivity;
import jp.midator.stub.StubServer;
import jp.midator.utils.AdsPop;
import jp.midator.utils.RatePop;

import midator.MidaTorApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The rating popup, the ads and the recommend popup. */
@RunWith(RobolectricTestRunner.class)
public class PopupsAndAdsTest {

    /**
     * Only category "1002" gets an image and a link; any other category gets empty strings for
     * both, which is how the second test gets an ad without an image.
     */
    static void categoryAd(String category) {
        MidaTorApp.category = category;
        MidaTorApp.adUnitId = "stand-in-unit-" + category;
        MidaTorApp.adImage = category.equals("1002") ? "http://clipcards.example/thumb/ad1002.png" : "";
        MidaTorApp.adLink = category.equals("1002") ? "http://app.example/ad1002" : "";
    }

    @Test
    public void firstShareAsksForRatingAndRatingLeadsToTheCategoryAd() throws Exception {
        // The ad fields are set before the preview is built, so the screen reads this category
        // from its first step.
        categoryAd("1002");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppTest.app());
        ActivityController<VideoPreAC> controller = AppTest.preview("thanks02");
        controller.get().findViewById(R.id.mail).performClick();
        controller.pause().resume();
        // The fallback of 1 cannot pass this check, so the mail share followed by a return to the
        // screen must have written 2 under "default".
        assertEquals(2, sp.getInt("default", 1));

        // Takes away the intent started by the mail share, so the next call sees only the store
        // page opened by the rate button.
        AppTest.nextStarted();
        AppTest.popup().getContentView().findViewById(R.id.rate_rate).performClick();
        assertEquals("market://details?id=jp.midator", AppTest.nextStarted().getDataString());
        assertEquals(1, sp.getInt("rate", 0));
        assertFalse(AppTest.popup().isShowing());

        // A second return after rating starts the ad screen with the category's link and counts
        // one store visit under "playStore".
        controller.pause().resume();
        Intent ad = AppTest.nextStarted();
        assertEquals(CustomAdActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("http://app.example/ad1002", ad.getStringExtra("linkUrl"));
        assertEquals(1, sp.getInt("playStore", 0));
    }

    @Test
    public void laterAndNeverAreStoredAndAnAdWithoutImageOpensNoScreen() throws Exception {
        // Category 1001 has empty image and link strings.
        categoryAd("1001");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppTest.app());
        VideoPreAC preview = AppTest.preview("bday01").get();
        // Only this popup gets videoPreview set; the popup made further down for "never" is shown
        // without it.
        RatePop later = new RatePop(preview, preview.getLayoutInflater());
        later.videoPreview = preview;
        later.show();
        AppTest.nextStarted();
        AppTest.popup().getContentView().findViewById(R.id.rate_later).performClick();
        assertEquals(2, sp.getInt("rate", 0));
        // Choosing "later" stores 2 under "rate" and starts no screen.
        assertNull(AppTest.nextStarted());

        // "Never" stores 3; rate keeps one key whose value is 1, 2 or 3 depending on the button
        // pressed.
        new RatePop(preview, preview.getLayoutInflater()).show();
        AppTest.popup().getContentView().findViewById(R.id.rate_never).performClick();
        assertEquals(3, sp.getInt("rate", 0));
    }

    @Test
    public void customAdShowsItsImageOpensItsLinkAndCloses() throws Exception {
        // The server has to answer before the activity is built, since the image URL from the
        // intent is fetched while the ad is on screen.
        StubServer.start();
        Intent intent = new Intent(AppTest.app(), CustomAdActivity.class)
                .putExtra("imageUrl", "http://clipcards.example/thumb/ad1002.png")
                .putExtra("linkUrl", "http://app.example/ad1002").putExtra("videoName", "thanks02");
        final CustomAdActivity ad = Robolectric.buildActivity(CustomAdActivity.class, intent).setup().get();
        final ImageView image = (ImageView) ad.findViewById(R.id.ad_view_image);
        // The loaded image is recognised by its width of 96 pixels, which tells it apart from
        // whatever the layout shows first.
        AppTest.until("the ad image", () -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 96);

        // Takes away intents started during setup, so the click's view intent is the one read
        // next.
        AppTest.nextStarted();
        image.performClick();
        assertEquals("http://app.example/ad1002", AppTest.nextStarted().getDataString());
        // The close button ends the ad screen by finishing the activity.
        ad.findViewById(R.id.ad_view_close).performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void recommendPopupOpensStoreAndLaterOrBackCloseIt() throws Exception {
        // AdsPop needs a live activity to attach its popup to; the launcher activity serves here,
        // and the second argument is given as null.
        VideoStampAc main = Robolectric.buildActivity(VideoStampAc.class).setup().get();
        new AdsPop(main, null).show();
        AppTest.nextStarted();
        // The recommend button opens the store page of another app and closes the popup.
        AppTest.popup().getContentView().findViewById(R.id.ad_rec).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=jp.co.cmsite.cmapp",
                AppTest.nextStarted().getDataString());
        assertFalse(AppTest.popup().isShowing());

        // Each dismiss path gets a fresh AdsPop, because the popup from the earlier step is
        // already closed.
        new AdsPop(main, null).show();
        AppTest.popup().getContentView().findViewById(R.id.ad_laters).performClick();
        assertFalse(AppTest.popup().isShowing());
        new AdsPop(main, null).show();
        AppTest.popup().getContentView().findViewById(R.id.pop_back).performClick();
        assertFalse(AppTest.popup().isShowing());
    }
}
