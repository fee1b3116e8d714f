package jp.midator;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.androidquery.util.XmlDom;

import java.io.FileInputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import jp.midator.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its manifest joins it, against the stub server, and waits for its work. */
final class AppTest {
    private AppTest() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The manifest's launcher activity, set up and idled until the catalog has arrived. */
    static ActivityController<? extends Activity> startMain() throws Exception {
        StubServer.start();
        VideoStampAc.adapter = null;
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        final LoopViewPager pager = (LoopViewPager) controller.get().findViewById(R.id.pager);
        until("the catalog", new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null && pager.getChildCount() > 0;
            }
        });
        return controller;
    }

    /** The grid page of the pager at that position, once it is built. */
    static GridFragment page(final VideoStampAc main, final int position) throws Exception {
        final LoopViewPager pager = (LoopViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(position, false);
        final String tag = "android:switcher:" + R.id.pager + ":" + position;
        until("page " + position, new Callable<Boolean>() {
            public Boolean call() {
                GridFragment page = (GridFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
                return page != null && page.isResumed();
            }
        });
        return (GridFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** A video of the stub server's catalog, as the main screen reads it. */
    static Picture video(String name) throws Exception {
        XmlDom catalog = new XmlDom(new FileInputStream(System.getProperty("stub.dir") + "/content/xml/videos.xml"));
        for (XmlDom entry : catalog.children("Video")) {
            if (name.equals(entry.attr("Name"))) {
                return new Picture(entry);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** The preview of that video, as a tap on its thumbnail opens it. */
    static ActivityController<VideoPreAC> preview(String name) throws Exception {
        StubServer.start();
        Picture video = video(name);
        Intent intent = new Intent(app(), VideoPreAC.class).putExtra("pic", video).putExtra("catid", video.categoryID);
        return Robolectric.buildActivity(VideoPreAC.class, intent).setup();
    }

    /** The popup window shown last (rating, recommend or saved popups). */
    static PopupWindow popup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static void until(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
