/*
 * Runs the app under Japanese resources against the stub server and checks what differs there: the
 * passcode-locked category page, the Twitter button and its in-app feed, and the help screen's
 * links. Clicks are judged by the activities they start, so the tests pop the start queue first to
 * drop a start made before the click.
 */
package jp.midator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The passcode category, help and the Twitter feed on a Japanese device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class JapaneseTest {

    @Test
    public void passcodeUnlocksCategoryAndStaysUnlocked() throws Exception {
        VideoStampAc main = (VideoStampAc) AppTest.startMain().get();
        // The fourth category page opens covered by a passcode overlay.
        View overlay = AppTest.page(main, 3).getView();
        EditText passcode = (EditText) overlay.findViewById(R.id.special_new_passcode);
        assertNotNull(passcode);

        // The field keeps at most four characters; longer text is cut back to the first four.
        passcode.setText("12345");
        assertEquals("1234", passcode.getText().toString());
        passcode.setText("123456");
        assertEquals("1234", passcode.getText().toString());

        // Pops the start queue so the next start read is the link's.
        AppTest.nextStarted();
        overlay.findViewById(R.id.special_new_underline_text).performClick();
        Intent link = AppTest.nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(main.getString(R.string.special_text_new_link), link.getDataString());

        // A wrong code shows the not-match alert and leaves the overlay in place.
        overlay.findViewById(R.id.special_new_btn).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.special_text_new_password_notmatch),
                shadowOf(alert).getMessage().toString());
        assertNotNull(overlay.findViewById(R.id.special_new_passcode));
        alert.dismiss();

        // The expected code removes the overlay at once.
        passcode.setText("0118");
        overlay.findViewById(R.id.special_new_btn).performClick();
        assertNull(overlay.findViewById(R.id.special_new_passcode));

        // Leaving the page and coming back shows the unlock is kept, not just the overlay view
        // dropped.
        AppTest.page(main, 0);
        assertNull(AppTest.page(main, 3).getView().findViewById(R.id.special_new_passcode));
    }

    @Test
    public void twitterButtonOpensFeedAndOtherLinksGoToBrowser() throws Exception {
        VideoStampAc main = (VideoStampAc) AppTest.startMain().get();
        View button = main.findViewById(R.id.btnTwitterLLC);
        // Under Japanese resources the Twitter button is shown.
        assertEquals(View.VISIBLE, button.getVisibility());
        AppTest.nextStarted();
        button.performClick();
        Intent feed = AppTest.nextStarted();
        assertEquals(TwitterWebView.class.getName(), feed.getComponent().getClassName());

        TwitterWebView screen = Robolectric.buildActivity(TwitterWebView.class, feed).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.webView);
        // The feed screen loads the feed page as soon as it is set up.
        assertEquals("http://stamp-app.example/tweet/", shadowOf(web).getLastLoadedUrl());
        // Any other link leaves the web view: the client returns true and starts a view intent for
        // that address instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/x"));
        assertEquals("https://example.org/x", AppTest.nextStarted().getDataString());

        // Resources the page itself needs pass through unhandled and start nothing.
        assertNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request("https://abs.twimg.com/x.js")));
        assertNull("no app for a resource of the page", AppTest.nextStarted());
        // From here an intent no activity resolves throws, so a true return for an unknown scheme
        // shows the client copes with it without the exception escaping.
        shadowOf(AppTest.app()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nosuchapp://x"));
    }

    /** A request for a resource of the page, not a page of its own. */
    static WebResourceRequest request(final String url) {
        // Only the URL and isForMainFrame matter to the client here; the other members return
        // fixed values.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<String, String>(); }
        };
    }

    @Test
    public void helpOffersTermsFaqAndJapanesePushButton() throws Exception {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        ImageView push = (ImageView) help.findViewById(R.id.gcm);
        // The push settings button uses the Japanese artwork.
        assertEquals(R.drawable.btn_gcmsetting_jp, shadowOf(push.getDrawable()).getCreatedFromResId());
        AppTest.nextStarted();
        // The terms and FAQ buttons each open their page as a view intent.
        help.findViewById(R.id.userAgree).performClick();
        assertEquals("http://app.example/termsofuse.html", AppTest.nextStarted().getDataString());
        help.findViewById(R.id.QAButton).performClick();
        assertEquals("http://app.example/faq.html", AppTest.nextStarted().getDataString());
    }
}
