package jp.midator.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import jp.midator.R;

/**
 * Full-screen popup offering another app in the Play Store. The view passed to the constructor is
 * not used; show() centres the popup using popView.
 */
public class AdsPop {

	protected setOnClickOkListener click;
	private PopupWindow popupWindow;
	private View popView;
	private TextView rec;
	private TextView cancel;

	private Context mContext;

	public AdsPop(Context context, View v) {
		this.mContext = context;

		init();
	}

	public void show() {
		this.popupWindow.showAtLocation(this.popView,
				Gravity.CENTER, 0, 0);
	}

	private void init() {

		// The context must be an Activity, or this cast throws ClassCastException. The layout is
		// inflated with no parent, so the popup's FILL_PARENT size sets its dimensions.
		popView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ads_pop, null);
		popupWindow = new PopupWindow(popView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		// Setting properties for the popup view
		this.popupWindow.setOutsideTouchable(true);/* can be dismissed when outside the window */
		this.popupWindow.setAnimationStyle(R.style.popUpAnim);// anim style here

		// Initialising the value of the UI fields
		rec = (TextView) popView
				.findViewById(R.id.ad_rec);
		cancel = (TextView) popView
				.findViewById(R.id.ad_laters);

		// Setting onclick listener for the OK button
		rec.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(mContext);
				// Dismiss before leaving for the store, so the popup is already gone when the user
				// returns.
				popupWindow.dismiss();
				Intent adsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=jp.co.cmsite.cmapp"));
				mContext.startActivity(adsIntent);
				// The event is sent after startActivity, so if no app can open the link, the
				// exception skips the event.
				easyTracker.send(MapBuilder.createEvent("ui_android", // Event category (required)
						"button_press", // Event action (required)
						mContext.getResources().getString(R.string.GArecpop), // Event label
						null) // Event value
						.build());
			}
		});
		// Setting onclick listener for the CANCEL button
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Setting onDismiss listener to any event of the popupwindow dismissed
		// outside the popup
		this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
				popupWindow.dismiss();
			}

		});
		
		// Setting focus to the popup window object
		this.popupWindow.setFocusable(true);
		
		// The back image only closes the popup, as the cancel text does.
		ImageView back = (ImageView) this.popView.findViewById(R.id.pop_back);

		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}



	/**
	 * The interface to control the OnclickListener events for the OK button.
	 *
	 */
	public interface setOnClickOkListener {
		/**
		 * Method which needs to be overridden by the class implementing this
		 * interface.
		 */
		public void onClick();
	}

	/**
	 * Sets the listener for the OK button.
	 */
	public void setOnClickOListener(setOnClickOkListener click) {
		this.click = click;
	}
}
