/*
 * Checks the help screen and the push flow end to end: push client intents are handed straight to
 * the app's intent service, which talks to the stub token server, and the tests poll the main
 * looper until the stored registration id or the started activities change. Registration and
 * unregistration intents are read from the queue of services the app has started, so each test
 * depends on that queue's order.
 */
package jp.midator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import jp.midator.gcm.GcmHelper;
import jp.midator.gcm.GcmMessageDialog;
import jp.midator.gcm.GcmSettingDialog;
import jp.midator.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Help, the push settings, push registration and push messages. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndPushTest {

    /** Hands an intent that the push client sent to the app's service, as the system would. */
    static void deliver(Intent intent) {
        // Creates the service and runs one start command with no flags and start id 1, as for a
        // first start.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Starts the stub server, takes the registration intent queued for GCMIntentService and
     * delivers it, then polls the helper's stored id because the token server call finishes later;
     * returns the registration id.
     */
    static String registerOnStart() throws Exception {
        StubServer.start();
        Intent registration = shadowOf(AppTest.app()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
        deliver(registration);
        final String regId = registration.getStringExtra("registration_id");
        AppTest.until("the token server", () -> regId.equals(GcmHelper.getId(AppTest.app())));
        return regId;
    }

    @Test
    public void helpFitsItsImageAndOpensPushSettings() throws Exception {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        ImageView image = (ImageView) help.findViewById(R.id.help_image);
        float density = help.getResources().getDisplayMetrics().density;
        // The image is scaled to the screen width less 20dp of margin, rounded to whole pixels.
        int width = help.getWindowManager().getDefaultDisplay().getWidth() - Math.round(20 * density);
        assertEquals(width, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The terms block is hidden under the default locale.
        assertEquals(View.GONE, help.findViewById(R.id.userAgreeView).getVisibility());

        help.findViewById(R.id.gcm).performClick();
        // The push button opens the settings screen.
        assertEquals(GcmSettingDialog.class.getName(), AppTest.nextStarted().getComponent().getClassName());
        help.findViewById(R.id.help_back).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void startRegistersTheDeviceWithTheTokenServer() throws Exception {
        String regId = registerOnStart();
        // After registration the id is held both by the token server and by the push client's own
        // store.
        assertTrue(StubServer.tokens.contains(regId));
        assertEquals(regId, GCMRegistrar.getRegistrationId(AppTest.app()));
    }

    @Test
    public void switchingPushOffUnregistersTheDevice() throws Exception {
        final String regId = registerOnStart();
        GcmSettingDialog settings = Robolectric.buildActivity(GcmSettingDialog.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup choice = (RadioGroup) dialog.findViewById(R.id.gcm_setting_radiogroup);
        // With push on after registration, the dialog opens with on checked.
        assertEquals(R.id.gcm_setting_on, choice.getCheckedRadioButtonId());

        choice.check(R.id.gcm_setting_off);
        dialog.findViewById(R.id.gcm_setting_ok).performClick();
        // Runs the work the OK click posted before the stored choice is read.
        AppTest.idle();
        assertFalse(GcmHelper.isReceive(settings));
        assertTrue(settings.isFinishing());
        // Choosing off queues an unregistration intent; delivering it clears the stored id and the
        // server's token, which the test then checks.
        deliver(shadowOf(AppTest.app()).getNextStartedService());
        AppTest.until("the stored id to be cleared", () -> GcmHelper.getId(AppTest.app()).isEmpty());
        assertFalse(StubServer.tokens.contains(regId));
    }

    @Test
    public void pushMessageOpensDialogThatVibratesAndShowsTheApp() throws Exception {
        // A push message whose text travels in the "default" extra.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("default", "New videos!"));
        // A one-slot array, since the lambda can only assign into an effectively final holder.
        final Intent[] started = new Intent[1];
        // Polled until the service has started an activity.
        AppTest.until("the message dialog", () -> (started[0] = AppTest.nextStarted()) != null);
        Intent opened = started[0];
        assertEquals(GcmMessageDialog.class.getName(), opened.getComponent().getClassName());

        GcmMessageDialog message = Robolectric.buildActivity(GcmMessageDialog.class, opened).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New videos!", ((TextView) dialog.findViewById(R.id.gcm_message_message)).getText().toString());
        Vibrator vibrator = (Vibrator) message.getSystemService(Context.VIBRATOR_SERVICE);
        // Showing the message starts the vibrator.
        assertTrue(shadowOf(vibrator).isVibrating());

        // The show button opens the main screen, stops the vibration and finishes the dialog.
        dialog.findViewById(R.id.gcm_message_show).performClick();
        AppTest.idle();
        assertEquals(VideoStampAc.class.getName(), AppTest.nextStarted().getComponent().getClassName());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(message.isFinishing());
    }
}
