/*
 * Starts the main screen against the stub server's catalog and checks the first-run guide, offline
 * and failed loads, category selection through the endless gallery, opening a preview from a grid,
 * and the share lock. State carries between starts within a test through shared preferences and
 * statics such as VideoStampAc.adapter, which AppTest.startMain clears but a bare buildActivity
 * keeps. The helpers at the end read the grid page's adapter, whose count includes padding and
 * footer cells.
 */
package jp.midator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import jp.midator.stub.StubServer;
import jp.midator.utils.FacebookLogin;
import jp.midator.utils.SlowGallery;
import jp.midator.utils.TwitterLogin;

import midator.MidaTorApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its categories, their grids and the share-to-unlock overlay. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void guideShowsOnFirstStartOnly() throws Exception {
        // The first start shows the guide; a tap hides it.
        VideoStampAc first = (VideoStampAc) AppTest.startMain().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.guideLYT).getVisibility());
        first.findViewById(R.id.guideLYT).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.guideLYT).getVisibility());

        // The second start in the same test finds the guide already seen.
        VideoStampAc second = (VideoStampAc) AppTest.startMain().get();
        assertEquals(View.GONE, second.findViewById(R.id.guideLYT).getVisibility());
    }

    @Test
    public void withoutNetworkStartSaysNoNet() throws Exception {
        // No active network makes the app's network check fail.
        noNetwork();
        // Cleared so no catalog from an earlier start is reused.
        VideoStampAc.adapter = null;
        ActivityController<VideoStampAc> controller =
                Robolectric.buildActivity(VideoStampAc.class).setup();
        assertEquals(AppTest.app().getString(R.string.noNet), ShadowToast.getTextOfLatestToast());
        // Nothing was loaded, so there are no sections.
        assertEquals(0, controller.get().sectionArray.size());
    }

    @Test
    public void offlineRestartShowsCatalogLoadedBefore() throws Exception {
        AppTest.startMain();
        noNetwork();
        // Built without clearing VideoStampAc.adapter; the catalog loaded by the start above still
        // fills the screen, with 5 sections and the first page's first video.
        VideoStampAc again = Robolectric.buildActivity(VideoStampAc.class).setup().get();
        assertEquals(AppTest.app().getString(R.string.noNet), ShadowToast.getTextOfLatestToast());
        assertEquals(5, again.sectionArray.size());
        SlowGallery gallery = (SlowGallery) again.findViewById(R.id.gallery);
        assertTrue(gallery.getChildCount() > 0);
        // The endless gallery's selection is a multiple of the 5 categories, so it sits on the
        // first one.
        assertEquals(0, gallery.getSelectedItemPosition() % 5);
        assertEquals("bday01", firstVideo(AppTest.page(again, 0)));
    }

    @Test
    public void unreachableCatalogLeavesAnEmptyScreen() throws Exception {
        // With the server down the load fails; the pager still gets an adapter, which is what the
        // test waits for.
        StubServer.stop();
        try {
            final VideoStampAc main = Robolectric.buildActivity(VideoStampAc.class).setup().get();
            final LoopViewPager pager = (LoopViewPager) main.findViewById(R.id.pager);
            AppTest.until("the failed catalog", () -> pager.getAdapter() != null);
            assertEquals(0, main.sectionArray.size());
        } finally {
            // Restarted whatever the outcome, so later tests find the server running.
            StubServer.start();
        }
    }

    @Test
    public void recreatedScreenKeepsItsGrids() throws Exception {
        ActivityController<?> controller = AppTest.startMain();
        // Rebuilding the activity must bring back the same grids.
        controller.recreate();
        assertEquals("bday01", firstVideo(AppTest.page((VideoStampAc) controller.get(), 0)));
    }

    @Test
    public void selectingCategoryShowsItsGridAndBannerRule() throws Exception {
        final VideoStampAc main = (VideoStampAc) AppTest.startMain().get();
        View banner = main.findViewById(R.id.adMobView);

        selectInGallery(main, 2);
        assertEquals("love01", firstVideo(AppTest.page(main, 2)));
        // The banner shows on the category 2 page and hides on the secret one.
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Six cells fits three columns: one video rounds up to 3, plus 3 for the footer's row.
        assertEquals("one video padded to a row, then the footer's row", 6, cells(AppTest.page(main, 2)));

        selectInGallery(main, 3);
        assertEquals("secret01", firstVideo(AppTest.page(main, 3)));
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals("no footer", 3, cells(AppTest.page(main, 3)));
    }

    @Test
    public void tappingThumbnailOpensPreviewAndCopiesCategoryAd() throws Exception {
        VideoStampAc main = (VideoStampAc) AppTest.startMain().get();
        GridView grid = (GridView) AppTest.page(main, 1).getView().findViewById(R.id.mainGrid);
        // Pops the start queue so the next start read is the tap's.
        AppTest.nextStarted();
        // Builds the second cell straight from the adapter; its thumbnail loads asynchronously, so
        // the test polls for it.
        View cell = grid.getAdapter().getView(1, null, grid);
        final ImageView thumb = (ImageView) cell.findViewById(R.id.videoThumb);
        AppTest.until("the thumbnail", () -> thumb.getDrawable() != null);
        // The second video carries the new flag.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.newFlag).getVisibility());
        cell.performClick();

        Intent preview = AppTest.nextStarted();
        assertEquals(VideoPreAC.class.getName(), preview.getComponent().getClassName());
        // The preview gets the tapped video and its category id, and the category's ad unit and ad
        // image are copied into the app statics.
        assertEquals("thanks02", ((Picture) preview.getSerializableExtra("pic")).fileName);
        assertEquals("1002", preview.getStringExtra("catid"));
        assertEquals("stand-in-unit-1002", MidaTorApp.adUnitId);
        assertEquals("http://clipcards.example/thumb/ad1002.png", MidaTorApp.adImage);

        // Offline, a tap opens nothing and shows the no-network toast.
        noNetwork();
        grid.getAdapter().getView(0, null, grid).performClick();
        assertNull(AppTest.nextStarted());
        assertEquals(AppTest.app().getString(R.string.noNet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareCategoryIsLockedUntilShared() throws Exception {
        ActivityController<?> controller = AppTest.startMain();
        VideoStampAc main = (VideoStampAc) controller.get();
        // The fifth category page opens covered by the share overlay.
        GridFragment page = AppTest.page(main, 4);
        View fb = page.getView().findViewById(R.id.spec_fb);
        assertNotNull(fb);

        AppTest.nextStarted();
        fb.performClick();
        assertEquals(FacebookLogin.class.getName(), AppTest.nextStarted().getComponent().getClassName());
        page.getView().findViewById(R.id.spec_tw).performClick();
        assertEquals(TwitterLogin.class.getName(), AppTest.nextStarted().getComponent().getClassName());
        // The Twitter tap also stores the tweet text, starting with the share text, in a static.
        assertTrue(VideoStampAc.twitt.startsWith(main.getString(R.string.shareText)));

        // Marking the share done and resuming makes the page drop its overlay, so the lock is
        // checked again on resume.
        android.preference.PreferenceManager.getDefaultSharedPreferences(main)
                .edit().putBoolean("isShare", true).commit();
        controller.pause().resume();
        assertNull(page.getView().findViewById(R.id.spec_fb));
    }

    /** Moves the endless gallery onto the category at that index; the pager must follow. */
    static void selectInGallery(VideoStampAc main, final int category) throws Exception {
        final LoopViewPager pager = (LoopViewPager) main.findViewById(R.id.pager);
        SlowGallery gallery = (SlowGallery) main.findViewById(R.id.gallery);
        // Moves by the gap between the target and the pager's current page, keeping the gallery
        // near where it is: selection 500 with the pager on 0 and category 2 goes to 502.
        gallery.setSelection(gallery.getSelectedItemPosition() + category - pager.getCurrentItem());
        AppTest.until("the pager on category " + category, () -> pager.getCurrentItem() == category);
    }

    static String firstVideo(GridFragment page) {
        GridView grid = (GridView) page.getView().findViewById(R.id.mainGrid);
        // Item 0 is the first real video.
        return ((Picture) grid.getAdapter().getItem(0)).fileName;
    }

    static int cells(GridFragment page) {
        // The count includes padding and footer cells.
        return ((GridView) page.getView().findViewById(R.id.mainGrid)).getAdapter().getCount();
    }

    static void noNetwork() {
        ConnectivityManager manager = (ConnectivityManager) AppTest.app()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the network check report offline.
        shadowOf(manager).setActiveNetworkInfo(null);
    }
}
