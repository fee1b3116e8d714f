/*
 * Lets the user switch push messages on or off from a radio group in a title-less dialog,
 * preselected from the stored opt-in. On OK a changed choice is saved and registration or
 * unregistration starts, while an unchanged choice does nothing. Cancelling or dismissing the
 * dialog finishes the hosting activity.
 */
package jp.midator.gcm;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;

import jp.midator.R;

public class GcmSettingDialog extends Activity implements View.OnClickListener {

    private Dialog dlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dlg = new Dialog(this);
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.gcm_setting_dialog);

        RadioGroup rg = (RadioGroup) dlg.findViewById(R.id.gcm_setting_radiogroup);
        if (GcmHelper.isReceive(this)) {
            rg.check(R.id.gcm_setting_on);
        } else {
            rg.check(R.id.gcm_setting_off);
        }

        Button btn = (Button) dlg.findViewById(R.id.gcm_setting_ok);
        btn.setOnClickListener(this);

        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        dlg.show();
    }

    @Override
    public void onClick(View v) {
        RadioGroup rg = (RadioGroup) dlg.findViewById(R.id.gcm_setting_radiogroup);

        if (rg.getCheckedRadioButtonId() == R.id.gcm_setting_on) {
            // Acting only on a change keeps repeated OK presses from sending duplicate requests.
            if (!GcmHelper.isReceive(this)) {
                GcmHelper.setReceive(this, true);
                GcmHelper.reg(this);
            }
        } else {
            if (GcmHelper.isReceive(this)) {
                GcmHelper.setReceive(this, false);
                GcmHelper.unreg(this);
            }
        }

        // Cancelling runs the listeners above, which finish the activity.
        dlg.cancel();
    }
}
