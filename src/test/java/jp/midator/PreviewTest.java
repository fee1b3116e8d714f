/*
 * Robolectric tests of the preview screen VideoPreAC, each opened for one video name through
 * AppTest.preview. Names are edited through NameWriterAc started for a result, and a tap on reload
 * makes a new video. The helpers detect that video by polling the VideoView's URI until it
 * changes, and read popup texts through popupText. Saving writes into the MidaTor folder of
 * external storage. The share buttons start a mail chooser, an installed app's component or a
 * store page. StubServer is stopped in the timeout tests and started again in a finally block so
 * later tests find it running.
 */
package jp.midator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.midator.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The preview, making the video, saving it and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /**
     * Casts the view to TextView, so the id must name a TextView or the cast throws.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's VideoView shadow keeps the last URI given to the view, which makes the string
     * change once a new video is set.
     */
    static String playing(VideoPreAC preview) {
        return shadowOf((VideoView) preview.findViewById(R.id.prevVideo)).getVideoURIString();
    }

    /** Edits the sender name, then taps reload, and waits for the made video. */
    static File makeVideo(final VideoPreAC preview, String sender) throws Exception {
        // Tapping the sender starts NameWriterAc for a result; "from" 1 in the result marks the
        // sender field, and 2 marks the message, as used further down.
        preview.findViewById(R.id.fromText).performClick();
        Intent edit = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(NameWriterAc.class.getName(), edit.getComponent().getClassName());
        shadowOf(preview).receiveResult(edit, Activity.RESULT_OK,
                new Intent().putExtra("from", 1).putExtra("text", sender));
        // An edit makes the reload layout visible, and the reload button is tapped only after
        // that.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.reloadLYT).getVisibility());
        // The wait ends on any change from this URI, so the made video must play from a path other
        // than the current one.
        final String before = playing(preview);
        preview.findViewById(R.id.reLoadButton).performClick();
        AppTest.until("the made video", new Callable<Boolean>() {
            public Boolean call() {
                return !playing(preview).equals(before);
            }
        });
        // The URI of a made video is a plain file path, so it can be opened as a File.
        return new File(playing(preview));
    }

    /**
     * Gives null while no popup is shown, which lets the waits poll on it.
     */
    static String popupText() {
        PopupWindow popup = AppTest.popup();
        return popup == null ? null : ((TextView) popup.getContentView().findViewById(R.id.not_text)).getText().toString();
    }

    @Test
    public void previewShowsTextsPlaysDefaultPreviewAndGuideOnce() throws Exception {
        VideoPreAC preview = AppTest.preview("bday01").get();
        assertEquals("Ken", text(preview, R.id.fromText));
        assertEquals("Happy birthday!\nHave a great day", text(preview, R.id.prevMessage));
        assertEquals("Yumi", text(preview, R.id.toText));
        // Before any edit the screen plays the catalog's default preview for the video.
        assertEquals("http://clipcards.example/defaultview/bday01.mp4", playing(preview));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.guideLYT).getVisibility());

        // A second preview of the same video hides the guide, so the guide shows only on the first
        // opening.
        VideoPreAC again = AppTest.preview("bday01").get();
        assertEquals(View.GONE, again.findViewById(R.id.guideLYT).getVisibility());
    }

    @Test
    public void editedTextsAreSentAndTheMadeVideoIsSavedAndPlayed() throws Exception {
        final VideoPreAC preview = AppTest.preview("bday01").get();
        File made = makeVideo(preview, "Ann");
        // The made video is saved in the MidaTor folder of external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "MidaTor"), made.getParentFile());
        // The file's text lists each field the server got. The message's line break arrives as the
        // two characters backslash and N, so the line break is sent in that form.
        assertEquals("stand-in video bday01\nfrom=Ann\nmessage=Happy birthday!\\NHave a great day\nto=Yumi\n",
                new String(Files.readAllBytes(made.toPath()), "UTF-8"));

        preview.findViewById(R.id.prevMessage).performClick();
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("from", 2).putExtra("text", "Hello"));
        preview.findViewById(R.id.reLoadButton).performClick();
        // Reload covers the screen with the ad overlay while the video is being made.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.adBackView).getVisibility());
        AppTest.until("the continue button", new Callable<Boolean>() {
            public Boolean call() {
                return preview.findViewById(R.id.progressDoneBack).getVisibility() == View.VISIBLE;
            }
        });
        // At the end of the run the progress text reads 100 %, and continue removes the overlay.
        assertEquals("100 %", text(preview, R.id.progressTextView));
        preview.findViewById(R.id.continueButton).performClick();
        assertEquals(View.GONE, preview.findViewById(R.id.adBackView).getVisibility());
    }

    @Test
    public void firstSaveDownloadsDefaultPreviewLaterSavesKeepMadeVideo() throws Exception {
        ActivityController<VideoPreAC> controller = AppTest.preview("bday01");
        VideoPreAC preview = controller.get();
        // With no made video yet, saving downloads the default preview.
        preview.findViewById(R.id.download).performClick();
        AppTest.until("the saved popup", new Callable<Boolean>() {
            public Boolean call() {
                return popupText() != null;
            }
        });
        assertEquals(preview.getString(R.string.successSaved), popupText());
        // saved[0] holds the default preview only while the folder holds a single file.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "MidaTor").listFiles();
        assertEquals("stand-in default preview of bday01\n", new String(Files.readAllBytes(saved[0].toPath()), "UTF-8"));

        File made = makeVideo(preview, "Ann");
        // The first popup is dismissed so that popupText reads the popup of the second save.
        AppTest.popup().dismiss();
        preview.findViewById(R.id.download).performClick();
        // This is asserted with no wait, so saving a made video shows its popup within the click.
        assertEquals(preview.getString(R.string.successSaved), popupText());
        // Destroying the screen leaves the made video on disk.
        controller.pause().stop().destroy();
        assertTrue(made.exists());
    }

    @Test
    public void unreachableServerShowsTimeoutDialog() throws Exception {
        VideoPreAC preview = AppTest.preview("bday01").get();
        // With the server stopped, making a video cannot reach it.
        StubServer.stop();
        try {
            // The reload layout is shown by hand because no name was edited in this test.
            preview.findViewById(R.id.reloadLYT).setVisibility(View.VISIBLE);
            preview.findViewById(R.id.reLoadButton).performClick();
            AppTest.until("the timeout dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            // Restarting in finally keeps the server up for later tests even when the wait fails.
            StubServer.start();
        }
        assertEquals(preview.getString(R.string.movieDownloadTimeout),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the timeout the name fields take taps again.
        assertTrue("the names can be edited again", preview.findViewById(R.id.fromText).isEnabled());
    }

    @Test
    public void videoMadeAfterTheProgressRanOutStillEndsTheOverlay() throws Exception {
        final VideoPreAC preview = AppTest.preview("bday01").get();
        // A first video is made so that the screen already plays one when the second reload comes.
        makeVideo(preview, "Ann");
        List<Runnable> held = new ArrayList<Runnable>();
        // Robolectric's AsyncTask executor is swapped for one that only collects runnables, so the
        // reload's making task waits in held instead of running.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            preview.findViewById(R.id.fromText).performClick();
            shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().putExtra("from", 1).putExtra("text", "Bob"));
            preview.findViewById(R.id.reLoadButton).performClick();
        } finally {
            // The default executor is put back even if a click throws.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // The progress run is ended first, so the video arrives only after the progress has run
        // out.
        endProgressRun();
        AppTest.idle();
        // The first held runnable is taken as the making task and run on its own thread; join
        // returns once it has finished.
        Thread making = new Thread(held.get(0));
        making.start();
        making.join();
        AppTest.until("the continue button", new Callable<Boolean>() {
            public Boolean call() {
                return preview.findViewById(R.id.progressDoneBack).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Brings the preview's 30 s progress thread to its end at once: each interrupt cuts one wait. */
    static void endProgressRun() throws InterruptedException {
        // The outer loop keeps scanning until a matching thread shows up, so it spins until reload
        // has started one.
        for (boolean ended = false; !ended;) {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    // A thread counts as the progress run when any of its frames belongs to an
                    // inner class of VideoPreAC, whose names start with "VideoPreAC$".
                    if (frame.getClassName().startsWith(VideoPreAC.class.getName() + "$")) {
                        while (thread.getKey().isAlive()) {
                            thread.getKey().interrupt();
                            // A one-millisecond join between interrupts lets each interrupt end
                            // one wait before the next is sent.
                            thread.getKey().join(1);
                        }
                        ended = true;
                        // break leaves only the frame loop, so every matching thread in the same
                        // snapshot is ended as well.
                        break;
                    }
                }
            }
        }
    }

    @Test
    public void saveOfVideoWithoutPreviewSaysDownloadError() throws Exception {
        // Saving special02 ends in the "Download error" popup, the case of a video with no preview
        // to download.
        VideoPreAC preview = AppTest.preview("special02").get();
        preview.findViewById(R.id.download).performClick();
        AppTest.until("the error popup", () -> popupText() != null);
        assertEquals("Download error", popupText());
    }

    @Test
    public void sharesOpenMailChooserTheAppsOrTheirStorePage() throws Exception {
        // A WhatsApp activity is registered for ACTION_SEND of video/mp4, so the share button
        // finds the app installed and sends to it directly.
        ResolveInfo whatsApp = new ResolveInfo();
        whatsApp.activityInfo = new ActivityInfo();
        whatsApp.activityInfo.packageName = "com.whatsapp";
        whatsApp.activityInfo.name = "com.whatsapp.ContactPicker";
        shadowOf(AppTest.app().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/mp4"), whatsApp);
        VideoPreAC preview = AppTest.preview("bday01").get();
        File made = makeVideo(preview, "Ann");
        // Takes away the intent started while the video was made.
        AppTest.nextStarted();

        preview.findViewById(R.id.mail).performClick();
        // The mail button starts a chooser, and the mail intent is wrapped in its EXTRA_INTENT.
        Intent mail = AppTest.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(preview.getString(R.string.mailtitle), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        File attached = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The attachment is compared byte for byte with the made video rather than by path.
        assertArrayEquals(Files.readAllBytes(made.toPath()), Files.readAllBytes(attached.toPath()));

        preview.findViewById(R.id.whatapp).performClick();
        Intent send = AppTest.nextStarted();
        assertEquals("com.whatsapp.ContactPicker", send.getComponent().getClassName());
        assertEquals(Uri.fromFile(made), send.getParcelableExtra(Intent.EXTRA_STREAM));

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(AppTest.app().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(AppTest.app().getPackageManager()).addIntentFilterForActivity(browser, web);
        // With checkActivities on, starting an intent that no activity resolves throws.
        // Instagram's own intent therefore fails, and only the http store page, which the
        // registered browser resolves, can start.
        shadowOf(AppTest.app()).checkActivities(true);
        preview.findViewById(R.id.instagram).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.instagram.android",
                AppTest.nextStarted().getDataString());

        preview.findViewById(R.id.line).performClick();
        // The LINE button first shows an alert; the store page opens only after the positive
        // button and an idle of the main looper.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(preview.getString(R.string.lineAlert), shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTest.idle();
        assertEquals("http://play.google.com/store/apps/details?id=jp.naver.line.android",
                AppTest.nextStarted().getDataString());
    }
}
