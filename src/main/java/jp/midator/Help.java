/*
 * Shows the help screen: a header sized to the screen height, a help image scaled to the screen
 * width, and buttons for the push settings dialog. On Japanese locales only, it also offers terms
 * and FAQ pages in the browser. Restarts count toward a rating popup tracked in preferences, and
 * restart and back set static flags on VideoStampAc. Analytics sessions open in onStart and close
 * in onStop.
 */
package jp.midator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;

import java.util.Locale;

import jp.midator.gcm.GcmHelper;
import jp.midator.gcm.GcmSettingDialog;
import jp.midator.utils.RatePop;
import jp.midator.utils.Utils;

public class Help extends Activity implements View.OnClickListener {
	private SharedPreferences sp;
	private ImageView view, back, gcm;
	private RelativeLayout headLin;
	private Button userAgreementButton, qaButton, privacyPolicyButton;
	/**
	 * Builds and shows the rating dialog on the UI thread.
	 */
	private void ratePop() {
		this.runOnUiThread(new Runnable() {

			public void run() {
				RatePop rate = new RatePop(Help.this, getLayoutInflater());
				rate.show();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		headLin = (RelativeLayout) findViewById(R.id.help_head);
		int head = (int) (getResources().getDisplayMetrics().heightPixels * VideoStampAc.head_size);
		headLin.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, head));
		view = (ImageView) findViewById(R.id.help_image);
		back = (ImageView) findViewById(R.id.help_back);
		back.setOnClickListener(this);
		userAgreementButton = (Button) findViewById(R.id.userAgree);
		userAgreementButton.setOnClickListener(this);
		qaButton = (Button) findViewById(R.id.QAButton);
		qaButton.setOnClickListener(this);
		
		String lang = getResources().getConfiguration().locale.getLanguage();
		// Only "ja" or "jp" keep the terms and privacy sections visible.
		if(!lang.equals("ja") && !lang.equals("jp")){
			RelativeLayout ly = (RelativeLayout) findViewById(R.id.userAgreeView);
			RelativeLayout ly2 = (RelativeLayout) findViewById(R.id.privacyQA);
			ly.setVisibility(View.GONE);
			ly2.setVisibility(View.GONE);
		}
		gcm=(ImageView)findViewById(R.id.gcm);
		gcm.setOnClickListener(this);
		String lang_jp=GcmHelper.getLang(getApplicationContext());
		// A value of "1" from GcmHelper swaps in the Japanese settings image.
		if("1".equals(lang_jp))
		    gcm.setImageResource(R.drawable.btn_gcmsetting_jp);
		// The cast requires the layout's image to be a bitmap drawable.
		BitmapDrawable d = (BitmapDrawable) view.getDrawable();
		Bitmap bitmapOrig = d.getBitmap();
		float sc = getBitmapScalingFactor(bitmapOrig);
		Bitmap bm=Utils.ScaleBitmap(bitmapOrig, sc);
		view.setImageBitmap(bm);
	}
	@Override
	protected void onRestart() {
		VideoStampAc.isAlive = false;
		VideoStampAc.isBack = true;
		
		// "count" starts at 1 and grows on each restart. While "rate" is below 2, a restart that
		// finds a count above 2 shows the popup and resets the count, so counts 1, 2, 3 lead to a
		// popup on the third restart. A "rate" of 3 shows it on every restart, and other values
		// never do.
		int ct = sp.getInt("count", 1);
		Log.i("app count ",ct+" status"+ sp.getInt("rate", 1));
		if (ct > 2 && sp.getInt("rate", 1) < 2) {
			ratePop();
			ct = 1;
		} else {
			if (sp.getInt("rate", 1) == 3)
				ratePop();
			ct++;
		}
		sp.edit().putInt("count", ct).commit();
		super.onRestart();
	}
	/**
	 * Ratio of the width left after the image's side margins to the bitmap width. A 1080 px screen
	 * with 20 px margins on each side and a 520 px bitmap gives 1040 / 520 = 2.0.
	 */
	private float getBitmapScalingFactor(Bitmap bm) {
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		int paddingWidth = params.leftMargin + params.rightMargin;
		int displayWidth = screenWidth - paddingWidth;
		// cal the scaling factor
		float xScalingFactor = ((float) displayWidth) / (bm.getWidth());
		return xScalingFactor;
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			onBackPressed();
		}
		// The settings button is matched by ID and the others by reference; each check runs
		// separately.
		if(v.getId()==R.id.gcm){
			Intent idialog = new Intent(this, GcmSettingDialog.class);
			idialog.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(idialog);
		}
		if (v == userAgreementButton) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
		            Uri.parse("http://app.example/termsofuse.html"));
			    startActivity(browserIntent);
			    Utils.sendEventToGA(getApplicationContext(), getResources().getString(R.string.GAHelpTerms));
		}
		if (v == qaButton) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
		            Uri.parse("http://app.example/faq.html"));
			    startActivity(browserIntent);
			    Utils.sendEventToGA(getApplicationContext(), getResources().getString(R.string.GAHelpQA));
		}
	}
	
	/**
	 * Sets the process default locale and this activity's resource configuration. Views already
	 * inflated keep their text.
	 */
	public void setDefaultLocale(String lang) {
		Locale locJa = new Locale(lang);
		Locale.setDefault(locJa);
		Configuration config = new Configuration(getResources()
				.getConfiguration());
		config.locale = locJa;
		getResources().updateConfiguration(config,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onBackPressed() {
		VideoStampAc.isBack = false;
		VideoStampAc.isHelp = true;
		this.finish();
		super.onBackPressed();
	}
	@Override
	protected void onStart() {
	    super.onStart();
	    // The session opened here is closed in onStop.
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}

}
