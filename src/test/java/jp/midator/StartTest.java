/*
 * Robolectric test that starts the launcher activity VideoStampAc through AppTest.startMain() and
 * checks the catalog it loads: the category ids in sectionArray and the videos in the grid of the
 * current pager page, both also printed. The page's fragment is found by the tag
 * FragmentPagerAdapter gives it, and only Picture items of the grid's adapter are counted.
 */
package jp.midator;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The start: the manifest's application and launcher activity, against the stub server. Prints
 * the categories and the grid on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLoadsCatalogAndShowsFirstCategoryGrid() throws Exception {
        final VideoStampAc main = (VideoStampAc) AppTest.startMain().get();
        // The main looper is advanced 250 ms so that posted work, such as hiding the loading
        // overlay, gets to run.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("the loading overlay, once the catalog is in", View.GONE,
                main.findViewById(R.id.load).getVisibility());
        LoopViewPager pager = (LoopViewPager) main.findViewById(R.id.pager);
        StringBuilder categories = new StringBuilder();
        for (SectionInfo section : main.sectionArray) {
            categories.append(section.categoryID).append(' ');
        }
        System.out.println("Categories: " + categories.toString().trim());
        assertEquals("1001 1002 2001 8001 9999", categories.toString().trim());

        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and the
        // position, so this finds the page now shown.
        Fragment page = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
        GridView grid = (GridView) page.getView().findViewById(R.id.mainGrid);
        StringBuilder videos = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            // Grid items that are not Picture are skipped; a new video is marked "(new)".
            if (item instanceof Picture) {
                videos.append(((Picture) item).fileName).append(((Picture) item).isNew ? " (new) " : " ");
            }
        }
        System.out.println("Grid of category " + main.sectionArray.get(pager.getCurrentItem()).categoryID
                + ": " + videos.toString().trim());
        assertEquals("bday01 (new) bday02", videos.toString().trim());
    }
}
