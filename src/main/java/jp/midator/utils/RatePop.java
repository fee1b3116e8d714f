/*
 * Shows a full-screen popup asking the user to rate the app, offering rate, later and never. A
 * caller builds it with a context and inflater, may set videoPreview, then calls show. Each choice
 * writes a code under "rate" in the default shared preferences and sends a Google Analytics event
 * through Utils; rate also opens the app's store page. Any of the three buttons then dismisses the
 * popup, and an attached preview is asked to load an ad unless rate was chosen.
 */
package jp.midator.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import jp.midator.R;
import jp.midator.VideoPreAC;
import jp.midator.VideoStampAc;

public class RatePop implements View.OnClickListener {

	private PopupWindow popupWindow;
	private View popView;
	private TextView rate;
	private TextView later;
	private TextView never;
	private Context mContext;
	private SharedPreferences sp;
	/**
	 * Public fields set by the caller; only videoPreview is read here.
	 */
	public VideoStampAc videoStampActivity = null;
	public VideoPreAC videoPreview = null;
	private LayoutInflater inflater;
	private InputMethodManager imm;
	/**
	 * Once set by tapping rate it stays true for this instance, blocking the loadAd call.
	 */
	boolean isRateclicked = false;

	public RatePop(Context context, LayoutInflater inflater) {

		this.mContext = context;
		this.inflater = inflater;
		this.imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		init();
	}

	public void show() {
		// Hides the soft keyboard through popView's window token before the popup appears.
		this.imm.hideSoftInputFromWindow(this.popView.getWindowToken(), 0);
		this.popupWindow.showAtLocation(this.popView,
				Gravity.CENTER, 0, 0);
	}

	private void init() {

		popView = inflater.inflate(R.layout.rate_pop, null);
		popupWindow = new PopupWindow(popView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		// Setting properties for the popup view
		this.popupWindow.setOutsideTouchable(false);/* touches outside the window do not dismiss it */
		this.popupWindow.setAnimationStyle(R.style.popUpAnim);// anim style here

		// Initialising the value of the UI fields
		rate = (TextView) popView
				.findViewById(R.id.rate_rate);
		later = (TextView) popView
				.findViewById(R.id.rate_later);
		never = (TextView) popView
				.findViewById(R.id.rate_never);
		this.popupWindow.setFocusable(true);

		rate.setOnClickListener(this);
		later.setOnClickListener(this);
		never.setOnClickListener(this);
		sp = PreferenceManager.getDefaultSharedPreferences(this.mContext);

	}

	@Override
	public void onClick(View v) {
		// Stored codes are 1 for rate, 2 for later and 3 for never; rate also stores 10 under
		// "playStore". Each key is written with its own commit.
		switch (v.getId()) {
		case R.id.rate_rate:
			Intent adsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.midator"));
			this.mContext.startActivity(adsIntent);
			sp.edit().putInt("rate", 1).commit();
			sp.edit().putInt("playStore", 10).commit();
			Utils.sendEventToGA(mContext, mContext.getResources().getString(R.string.GARateOK));
			isRateclicked = true;

			break;

		case R.id.rate_later:
			sp.edit().putInt("rate", 2).commit();
			Utils.sendEventToGA(mContext, mContext.getResources().getString(R.string.GARateLater));
			break;
		case R.id.rate_never:
			sp.edit().putInt("rate", 3).commit();

			Utils.sendEventToGA(mContext, mContext.getResources().getString(R.string.GARateNever));
			break;

		default:
			break;
		}
		// For example, tapping later with a preview attached loads an ad, while tapping rate does
		// not.
		if (videoPreview != null && !isRateclicked) {
			videoPreview.loadAd();
		}
		popupWindow.dismiss();
	}
}
