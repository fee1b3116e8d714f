/*
 * Robolectric tests of sharing through the TwitterLogin and FacebookLogin screens. TwitterLogin
 * reads the tweet text and the optional video from VideoStampAc's static fields twitt and video.
 * It logs in through T4JTwitterLoginActivity started for a result, and once a tweet is sent it
 * sets "isShare" in the default SharedPreferences. StubServer.tweets records what was posted. The
 * Facebook test runs against the Facebook SDK classes under stubs, where no session is open.
 */
package jp.midator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.telrilia.t4jtwitterlogin.T4JTwitterLoginActivity;

import java.io.File;

import jp.midator.stub.StubServer;
import jp.midator.utils.FacebookLogin;
import jp.midator.utils.TwitterLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sharing on Twitter and Facebook. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    @Test
    public void twitterLogsInTweetsTheTextAndLogsOut() throws Exception {
        AppTest.startMain();
        // With video null, only the text is tweeted.
        VideoStampAc.video = null;
        VideoStampAc.twitt = "Send greeting videos! #MidaTor";
        final TwitterLogin twitter = Robolectric.buildActivity(TwitterLogin.class).setup().get();
        View tweet = twitter.findViewById(R.id.btnTweet);
        // The tweet button stays invisible until a login has come back.
        assertEquals(View.INVISIBLE, tweet.getVisibility());

        twitter.findViewById(R.id.btnLoginTwitter).performClick();
        Intent login = shadowOf(twitter).getNextStartedActivityForResult().intent;
        // The login screen is built from the very intent TwitterLogin started, and its result code
        // is handed back as the result.
        T4JTwitterLoginActivity t4j = Robolectric.buildActivity(T4JTwitterLoginActivity.class, login).setup().get();
        shadowOf(twitter).receiveResult(login, shadowOf(t4j).getResultCode(), null);
        assertEquals(View.VISIBLE, tweet.getVisibility());

        tweet.performClick();
        // A sent tweet finishes the screen, which is the signal waited on.
        AppTest.until("the tweet", () -> twitter.isFinishing());
        assertTrue(StubServer.tweets.contains("Send greeting videos! #MidaTor"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(twitter).getBoolean("isShare", false));

        // The flag is cleared so that the check after the video tweet proves it was set again.
        PreferenceManager.getDefaultSharedPreferences(twitter).edit().putBoolean("isShare", false).commit();
        // The video file is taken from the directory named by the stub.dir system property.
        VideoStampAc.video = new File(System.getProperty("stub.dir"), "content/defaultview/bday01.mp4");
        final TwitterLogin withVideo = Robolectric.buildActivity(TwitterLogin.class).setup().get();
        StubServer.stop();
        try {
            withVideo.findViewById(R.id.btnTweet).performClick();
            AppTest.until("the failed tweet", () -> "Tweet did not post!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StubServer.start();
        }
        // A failed tweet shows a toast and keeps the screen open, so the same button can be tapped
        // again once the server is back.
        assertFalse(withVideo.isFinishing());
        withVideo.findViewById(R.id.btnTweet).performClick();
        AppTest.until("the tweet with the video", () -> withVideo.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(twitter).getBoolean("isShare", false));

        // A new screen is built for the logout, and logging out brings back the login button and
        // hides the tweet button.
        TwitterLogin again = Robolectric.buildActivity(TwitterLogin.class).setup().get();
        again.findViewById(R.id.btnLogOut).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnLoginTwitter).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.btnTweet).getVisibility());
    }

    @Test
    public void facebookPreparesTheTextAndAsksForALogin() {
        // "video" false asks for a text-only share; the text is the shareText string followed by
        // the download link.
        Intent intent = new Intent(AppTest.app(), FacebookLogin.class).putExtra("video", false);
        FacebookLogin facebook = Robolectric.buildActivity(FacebookLogin.class, intent).setup().get();
        assertEquals(facebook.getString(R.string.shareText) + "\nhttp://app-download.example/dl/",
                ((TextView) facebook.findViewById(R.id.shareText)).getText().toString());
        // The Session class under stubs never has an active session, so the screen asks for a
        // login and hides the share container.
        assertEquals("Please login to Facebook", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, facebook.findViewById(R.id.shareContainer).getVisibility());

        facebook.showWebDialog();
        assertTrue("a failed post closes the screen", facebook.isFinishing());
    }
}
