/*
 * Shows a received push message in a title-less dialog hosted by this activity, vibrating while it
 * opens. Cancelling or dismissing the dialog stops the vibration and finishes the activity; the
 * show button also brings VideoStampAc forward.
 */
package jp.midator.gcm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import jp.midator.R;
import jp.midator.VideoStampAc;

public class GcmMessageDialog extends Activity implements View.OnClickListener {

    private Dialog dlg;
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dlg = new Dialog(this);
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.gcm_message_dialog);

        Button btnClose = (Button) dlg.findViewById(R.id.gcm_message_close);
        btnClose.setOnClickListener(this);

        Button btnShow = (Button) dlg.findViewById(R.id.gcm_message_show);
        btnShow.setOnClickListener(this);

        // The back key cancels the dialog; both paths stop vibration and end the hosting activity
        // so no empty screen remains.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                vibrator.cancel();
                finish();
            }
        });
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                vibrator.cancel();
                finish();
            }
        });

        Intent i = getIntent();
        TextView view = (TextView) dlg.findViewById(R.id.gcm_message_message);
        view.setText(i.getStringExtra("message"));

        // Assigned before show, so the listeners and onClick can cancel it.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Waits 1000 ms, vibrates 500 ms, and repeats that three times; -1 plays the pattern once
        // without looping.
        long[] pattern = { 1000, 500, 1000, 500, 1000, 500 };
        vibrator.vibrate(pattern, -1);

        dlg.show();
    }

    @Override
    public void onClick(View v) {
        vibrator.cancel();
        // Cancelling runs the cancel and dismiss listeners, which finish this activity; the start
        // below still takes effect because finish only schedules closing.
        dlg.cancel();

        if (v.getId() == R.id.gcm_message_show) {
            Intent i = new Intent(this, VideoStampAc.class);
            // SINGLE_TOP reuses an instance already at the top instead of stacking a new one.
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }
    }
}
