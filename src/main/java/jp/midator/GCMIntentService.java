/*
 * Handles push messaging callbacks. Registration and unregistration IDs are handed to tasks. Each
 * received message, when receiving is enabled, opens a dialog activity with its text and briefly
 * wakes the screen. Errors and messages deleted on the server are ignored.
 */
package jp.midator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.google.android.gcm.GCMBaseIntentService;

import jp.midator.gcm.GcmConstants;
import jp.midator.gcm.GcmHelper;
import jp.midator.gcm.GcmMessageDialog;
import jp.midator.gcm.TokenDelTask;
import jp.midator.gcm.TokenRegTask;

public class GCMIntentService extends GCMBaseIntentService {
	public GCMIntentService() {
		super(GcmConstants.SENDERID);
	}

	@Override
	protected void onRegistered(Context context, String registrationID) {
		// The stored ID is cleared before the task is handed the new registration ID.
		GcmHelper.setId(context, "");
		TokenRegTask task = new TokenRegTask(context);
		task.execute(registrationID);
	}

	@Override
	protected void onUnregistered(Context context, String registrationID) {
		TokenDelTask task = new TokenDelTask(context);
		task.execute(registrationID);
	}

	@Override
	public void onError(Context context, String errorId) {
		// メッセージ受信のエラー
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		if (GcmHelper.isReceive(context)) {
			Bundle extras = intent.getExtras();
			Intent idialog = new Intent(context, GcmMessageDialog.class);
			// NEW_TASK is needed because the activity is started from a service context.
			idialog.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			// The shown text comes from the "default" key of the message extras.
			idialog.putExtra("message", extras.getString("default"));
			context.startActivity(idialog);

			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "jp.midator");
			// スリープから復帰
			wakelock.acquire();
			// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it
			// lit for a while after this immediate release.
			wakelock.release();
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int count) {
		// メッセージ配信前にGCMのサーバー側で削除
	}

	/**
	 * Returning false tells the library not to retry.
	 */
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// サーバーから返された再試行可能なエラー
		return false;
	}

}
