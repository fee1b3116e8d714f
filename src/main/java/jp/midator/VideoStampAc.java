/*
 * Activity that shows a video catalog grouped by category, with an endlessly scrolling gallery of
 * category thumbnails above a pager that has one grid fragment per category. onCreate sizes its
 * views from the screen width and calls refresh. When the network is up, refresh requests two XML
 * feeds through AQuery: ad entries are copied into MidaTorApp.data, and video entries are grouped
 * into sectionArray. getData then builds both adapters and links their listeners, so picking a
 * gallery item moves the pager and a settled pager scroll moves the gallery back in line. The
 * static adapter keeps the last catalog for offline use, and the static flags isAlive and isBack
 * decide in onRestart whether the activity relaunches itself.
 */
package jp.midator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import fr099y.lib.tools.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.midator.utils.RatePop;
import jp.midator.utils.SlowGallery;
import jp.midator.utils.Utils;

import midator.MidaTorApp;

public class VideoStampAc extends FragmentActivity implements View.OnClickListener {

	public static File video;
	public static double head_size = 0.086;
	/**
	 * Categories in the order their first video appears in the feed. The gallery and the pager
	 * both map their positions onto this list modulo its size.
	 */
	ArrayList<SectionInfo> sectionArray = new ArrayList<SectionInfo>();
	private LoopViewPager mPager;
	/**
	 * Starting gallery position set in setGalleryListener. It is a multiple of the section count,
	 * so it maps to category 0.
	 */
	int currentPosGal = 0;
	/**
	 * Gallery position to select once the pager settles, computed as currentPosGal plus the pager
	 * index.
	 */
	private int pagerpos;
	/**
	 * Static so that a later instance can reuse its sections in refresh when there is no network.
	 */
	public static DetailAdapter adapter;
	private View centerGreen;
	ImageView centerImage;
	private RelativeLayout headLin;
	private FrameLayout guideLYT;
	private FrameLayout loadLayout;
	private Animation alpha;
	private ImageView help;
	public static boolean isAlive = false;
	public static boolean isBack = true;
	public static boolean isHelp = false;
	public static String twitt;
	boolean showPopup;
	private SlowGallery gallery;
	private AdView adView;
	/**
	 * Side length in pixels of each gallery thumbnail and of the green selector, set to one fifth
	 * of the screen width.
	 */
	private int pixels;
	/**
	 * Set by getData so that the pager's next onPageSelected moves the gallery to pagerpos once.
	 */
	private boolean refresh = false;
	private final Handler handler = new Handler();
	private SharedPreferences sp;
	private AQuery query;
	ImageLoader imgLoader;
	private View popView;
	private PopupWindow popupWindow;

	Tracker tracker;
	boolean showedTwitter = false;

	/**
	 * Sets MidaTorApp.lang to "jp" and switches the locale when the device language is "ja" or
	 * "jp". Otherwise it sets "en" and leaves the locale as it is.
	 */
	public static void changeLanguage(Context con) {
		String lang = con.getResources().getConfiguration().locale
				.getLanguage();

		if (lang.equals("ja") || lang.equals("jp")) {
			MidaTorApp.lang = "jp";
			setDefaultLocale("jp", con);
		} else
			MidaTorApp.lang = "en";
	}

	@SuppressLint("NewApi")
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.sp = PreferenceManager.getDefaultSharedPreferences(this);
		showPopup = false;
		setContentView(R.layout.main_pager);
		final ImageView img = (ImageView) findViewById(R.id.btnTwitterLLC);
		String lang = getResources().getConfiguration().locale.getLanguage();
		if (lang.equals("ja") || lang.equals("jp")){
			img.setVisibility(View.VISIBLE);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showTwitter();					
				}
			});
		}else {
			img.setVisibility(View.GONE);		
		}
		imgLoader = new ImageLoader(this,R.drawable.white_box);
		float scale = getResources().getDisplayMetrics().widthPixels;
		adView = (AdView) findViewById(R.id.adMobView);
		// Rounded to the nearest pixel. For example, a 1080-pixel-wide screen gives 1080/5 + 0.5 =
		// 216.5, which truncates to 216.
		pixels = (int) ((scale / 5) + 0.5f);
		guideLYT = (FrameLayout) findViewById(R.id.guideLYT);
		guideLYT.setOnClickListener(this);

		ImageView iv = (ImageView) findViewById(R.id.centerBalloon);
		FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams) iv.getLayoutParams();
		// With a width of 1080 and pixels of 216, the top margin is 360 + 216 - 30 = 546.
		ll.setMargins(0, ((int) scale / 3) + pixels - 30, 5, 0);
		iv.setLayoutParams(ll);

		TextView cb = (TextView) findViewById(R.id.balloonText);
		FrameLayout.LayoutParams flL = (FrameLayout.LayoutParams) cb.getLayoutParams();
		flL.topMargin = ((int) scale / 3) + pixels - 130;
		cb.setLayoutParams(flL);

		gallery = (SlowGallery) findViewById(R.id.gallery);
		centerGreen = findViewById(R.id.selectorgal);
		RelativeLayout.LayoutParams cGreen = new RelativeLayout.LayoutParams(pixels, pixels);
		cGreen.addRule(RelativeLayout.CENTER_IN_PARENT);
		centerGreen.setLayoutParams(cGreen);
		// The frame is 50 pixels taller than a thumbnail, for example 266, and the shadow takes
		// this size as a square.
		int frameH = pixels + 50;
		FrameLayout frameLYT = (FrameLayout) findViewById(R.id.mainImageLYT);
		RelativeLayout.LayoutParams frameParm = (RelativeLayout.LayoutParams) frameLYT
				.getLayoutParams();
		frameParm.height = frameH;
		frameParm.topMargin -= 25;
		frameLYT.setLayoutParams(frameParm);

		ImageView shadow = (ImageView) findViewById(R.id.shadowImage);
		FrameLayout.LayoutParams shadowParam = (FrameLayout.LayoutParams) shadow.getLayoutParams();
		shadowParam.width = frameH;
		shadowParam.height = frameH;
		shadow.setLayoutParams(shadowParam);

		centerImage = (ImageView) findViewById(R.id.centerImage);
		FrameLayout.LayoutParams centerImgParam = (FrameLayout.LayoutParams) centerImage
				.getLayoutParams();
		// Shrinks the center image by two fifteenths of the frame using integer math, for example
		// 266 - 532/15 = 266 - 35 = 231.
		centerImgParam.width = frameH - frameH * 2 / 15;
		centerImgParam.height = frameH - frameH * 2 / 15;
		centerImage.setLayoutParams(centerImgParam);

		gallery.setSpacing(1);
		query = new AQuery(this);
		Resources res = getResources();
		tracker = GoogleAnalytics.getInstance(this).getTracker(res.getString(R.string.ga_trackingId));
		
		loadLayout = (FrameLayout) findViewById(R.id.load);
		loadLayout.setOnClickListener(this);

		alpha = AnimationUtils.loadAnimation(this, R.anim.popup_enter);
		isAlive = true;
		help = (ImageView) findViewById(R.id.help);
		help.setOnClickListener(this);
		LayoutInflater inflater = this.getLayoutInflater();
		popView = inflater.inflate(R.layout.name_pop, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		TextView okBtn = (TextView) popView.findViewById(R.id.not_ok);
		okBtn.setOnClickListener(this);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.popUpAnim); 
		popupWindow.setOutsideTouchable(true);
		mPager = (LoopViewPager) findViewById(R.id.pager);
		// The catalog request is issued before the ad banner load. refresh needs mPager and
		// loadLayout to be assigned first.
		this.refresh();
		loadAdMobRequest();
	}

	private void loadAdMobRequest() {
		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);
	}

	private void setGalleryListener() {
		// Starts far into the huge item range so the gallery can also scroll left. For example, 12
		// sections give 120000, which maps to index 0.
		pagerpos = currentPosGal = sectionArray.size() * 10000;
		Log.d("currentPosGal", "" + currentPosGal);
		gallery.setSelection(currentPosGal);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Wraps the gallery position into sectionArray. Adding the size and taking the
				// modulus again keeps an in-range value unchanged.
				if (position >= sectionArray.size()) {
					position = position % sectionArray.size();
				}
				position += sectionArray.size();
				position = position % sectionArray.size();
				SectionInfo cat = sectionArray.get(position);
				System.out.println("CATID : " + cat.categoryID);
				// no banner for categories starting with 8 or 9
				if ((cat.categoryID.startsWith("8"))
						| (cat.categoryID.startsWith("9"))) {
					adView.setVisibility(View.GONE);
				} else {
					adView.setVisibility(View.VISIBLE);
				}
				String url = getResources().getString(R.string.thumbURL)
						+ (cat.categoryID) + ".png";
				imgLoader.DisplayImage(url, centerImage);
				// The pager has exactly one page per category, so the wrapped index is also the
				// page index.
				mPager.setCurrentItem(position, false);
				// Hides the soft keyboard. getCurrentFocus can return null, and the empty catch
				// then ignores the failure.
				try {
					InputMethodManager imm = (InputMethodManager) VideoStampAc.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(VideoStampAc.this
							.getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Selects the pager page whose index is currentPosGal.
				mPager.setCurrentItem(currentPosGal, false);
			}

		});

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (refresh) {
					gallery.setSelection(pagerpos, false);
					refresh = false;
				}
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
				// Because currentPosGal is a multiple of the section count, base + page index maps
				// back to the same category in the gallery.
				pagerpos = currentPosGal + position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Brings the gallery in line only when the pager comes to rest, not during every
				// scroll frame.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					gallery.setSelection(pagerpos, false);
				}
			}
		});

	}

	/**
	 * Offline, the catalog from the static adapter is shown and no new request is made. Online,
	 * the loading overlay is still hidden at the end, but getXML_ajax may post it to show again
	 * 200 ms later.
	 */
	public void refresh() {

		if (Utils.isNetworkAvailable(this)) {
			this.getAdMobXML_ajax(getResources().getString(R.string.adMobsURL));
			this.getXML_ajax(getResources().getString(R.string.URL));
		} else {
			refresh = false;
			if (adapter != null) {
				// Shows the catalog loaded earlier in the process, with pages in this activity.
				sectionArray = adapter.sections;
				// The count argument is not used. getCount reads sectionArray directly.
				adapter = new DetailAdapter(getSupportFragmentManager(), sectionArray.size());
				mPager.setAdapter(adapter);
				gallery.setAdapter(new ImageAdapter(this));
				setGalleryListener();
			}
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.noNet), Toast.LENGTH_SHORT)
					.show();
		}
		loadLayout.setVisibility(View.GONE);
	}

	/**
	 * Changes both the JVM default locale and the resource configuration of the given context, so
	 * later string lookups use the new language.
	 */
	public static void setDefaultLocale(String locale, Context con) {
		Locale locJa = new Locale(locale);
		Locale.setDefault(locJa);
		Configuration config = new Configuration(con.getResources()
				.getConfiguration());
		config.locale = locJa;
		con.getResources().updateConfiguration(config,
				con.getResources().getDisplayMetrics());
	}

	/**
	 * Shows the guide overlay only on the first run that has network, then stores kRootFirst as
	 * false so it never appears again.
	 */
	private void showGuide() {
		runOnUiThread(new Runnable() {
			public void run() {
				if ((sp.getBoolean("kRootFirst", true))
						&& Utils.isNetworkAvailable(getApplicationContext())) {
					guideLYT.setVisibility(View.VISIBLE);
					sp.edit().putBoolean("kRootFirst", false).commit();
				}
			}
		});
	}

	/**
	 * showPopup stays true until onAttachedToWindow resets it.
	 */
	private void ratePop() {
		showPopup = true;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				RatePop rate = new RatePop(VideoStampAc.this,
						getLayoutInflater());
				rate.videoStampActivity = VideoStampAc.this;
				rate.show();
			}
		});
	}

	@Override
	public void onAttachedToWindow() {
		this.showPopup = false;
		super.onAttachedToWindow();
	}

	/**
	 * AQuery finds the callback on this object by its name, so getAdMobData must keep that name
	 * and its public signature.
	 */
	public void getAdMobXML_ajax(String URL) {
		query.ajax(URL, XmlDom.class, this, "getAdMobData");
	}

	public void getAdMobData(String url, XmlDom xml, AjaxStatus status) {
		// parse xml
		Log.i("ADMOB ID : ", String.valueOf(xml));
		if (xml != null) {
			MidaTorApp.data.clear();
			List<XmlDom> data = xml.children("AdMob");
			MidaTorApp.data.clear();
			for (XmlDom entry : data) {
				HashMap<String, String> xmlData = new HashMap<String, String>();
				xmlData.put(MidaTorApp.KEY_CATEGORY, entry.attr("Category"));
				xmlData.put(MidaTorApp.KEY_ADUNITID, entry.attr("setAdUnitId"));
				// If reading either optional attribute throws, both ad image and ad link are
				// stored as empty strings.
				try {
					xmlData.put(MidaTorApp.KEY_ADIMAGE, entry.attr("adImg"));
					xmlData.put(MidaTorApp.KEY_ADLINK, entry.attr("adLink"));
				} catch (Exception e) {
					xmlData.put(MidaTorApp.KEY_ADIMAGE, "");
					xmlData.put(MidaTorApp.KEY_ADLINK, "");
				}
				
				MidaTorApp.data.add(xmlData);
			}
			// Called only after a non-null response. The loading overlay is hidden whether or not
			// the XML parsed.
			query.clear();
		}
		if (loadLayout.isShown())
			loadLayout.setVisibility(View.GONE);
	}

	public void getXML_ajax(String URL) {
		// The loading overlay is posted to show 200 ms after the request is issued, unless getData
		// has run by then. The Handler binds to the looper of the thread that made the activity.
		handler.postDelayed(new Runnable() {
			public void run() {
				loadLayout.startAnimation(alpha);
				loadLayout.setVisibility(View.VISIBLE);
			}
		}, 200);
		query.ajax(URL, XmlDom.class, this, "getData");

	}

	/**
	 * AQuery callback named in getXML_ajax. With a null response it still rebuilds the gallery and
	 * pager, which leaves them empty.
	 */
	public void getData(String url, XmlDom xml, AjaxStatus status) {

		// parse xml
		Log.d("PARSE DATA", "XML NEW");

		// Clears the list in place rather than replacing it, so any adapter that still holds this
		// list sees the new contents.
		if (this.sectionArray.size() > 0)
			sectionArray.removeAll(sectionArray);
		if (xml != null) {
			List<XmlDom> data = xml.children("Video");
			SectionInfo section = null;
			Picture row = null;
			// group the videos by category
			for (XmlDom entry : data) {
				row = new Picture(entry);
				section = null;
				for (SectionInfo group : this.sectionArray) {
					if (group.categoryID.equals(row.categoryID)) {
						section = group;
						break;
					}
				}
				if (section == null) {
					section = new SectionInfo();
					section.categoryID = row.categoryID;
					this.sectionArray.add(section);

				}
				section.rowArray.add(row);
			}
		}
		// Cancels the pending loading overlay post, along with anything else queued on this
		// handler.
		handler.removeCallbacksAndMessages(null);
		loadLayout.setVisibility(View.GONE);
		ImageAdapter adapt = new ImageAdapter(this);
		gallery.setAdapter(adapt);
		setGalleryListener();
		// Set after setGalleryListener so the pager's first page selection moves the gallery to
		// pagerpos.
		refresh = true;

		adapter = new DetailAdapter(getSupportFragmentManager(),
				sectionArray.size());
		mPager.setAdapter(adapter);
		mPager.setCurrentItem(0, false);
		showGuide();
	}

	@Override
	public void onClick(View v) {
		// Every click marks the activity alive, which keeps onRestart from relaunching it.
		isAlive = true;
		switch (v.getId()) {
		case R.id.help:
			Intent intent = new Intent(this, Help.class);
			startActivity(intent);
			Utils.sendEventToGA(getApplicationContext(),getResources().getString(R.string.GAHelp));
			break;
		case R.id.guideLYT:
			guideLYT.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	public void showTwitter(){
		Log.d("Video Sticker", "twitter");
		Intent twitterintent = new Intent(this, TwitterWebView.class);
		startActivity(twitterintent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Relaunches only when both isAlive and isBack are false. It finishes this instance,
		// starts a copy with the same intent, and resets both flags so the next restart does not
		// relaunch again.
		if (!(isAlive | isBack)) {
			finish();
			startActivity(getIntent());
			VideoPreAC.isRes = false;
			isAlive = true;
			isBack = true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Opens the Flurry session that onStop ends, so these two calls stay paired per start/stop
		// cycle.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
	}


	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		
		Log.d("Video Sticker", "OnStop");
	}


	/**
	 * Pager adapter with one page per category. sections keeps the list this adapter was built
	 * with, and refresh reads it to restore the catalog offline.
	 */
	public class DetailAdapter extends FragmentPagerAdapter {
		final ArrayList<SectionInfo> sections = sectionArray;

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {	
			FragmentManager manager = ((Fragment) object).getFragmentManager();  
			FragmentTransaction trans = manager.beginTransaction();  
			trans.remove((Fragment) object);  
			trans.commit();  
			super.destroyItem(container, position, object);  	
		}
		
		public DetailAdapter(FragmentManager fm, int count) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Adding the size and then taking the modulus returns the same index for positions 0
			// to size-1.
			int pos = sectionArray.size() + position;
			Log.e("GRIPPOS", "" + pos);
			return GridFragment.newInstance(sectionArray.get((pos)
					% sectionArray.size()));
		}

		@Override
		public int getCount() {
			return sectionArray.size();
		}
	}

	public class ImageAdapter extends BaseAdapter {

		private Context context;

		public ImageAdapter(Context c) {
			context = c;
		}

		class holder {
			ImageView image;
		}

		@Override
		public int getCount() {
			// A huge count makes the gallery scroll endlessly. Positions are wrapped back onto
			// sectionArray by checkPosition, so an empty list has no items.
			if (sectionArray != null && sectionArray.size() > 0)
				return Integer.MAX_VALUE;
			else
				return 0;
		}

		public void not() {
			this.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {

			// Wraps indexes from size-1 upward. checkPosition then covers any value that is still
			// out of range.
			if (position >= sectionArray.size() - 1) {
				position = position % sectionArray.size();
			}
			return sectionArray.get(checkPosition(position));
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses the holder stored in the recycled view's tag, so the thumbnail view is only
			// looked up and sized when a new view is inflated.
			SectionInfo video = sectionArray.get(checkPosition(position));
			holder hol;
			if (convertView == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				convertView = inflater.inflate(R.layout.cat_image_item,
						null);
				hol = new holder();
				hol.image = (ImageView) convertView.findViewById(R.id.cat_image);
				hol.image.setLayoutParams(new LinearLayout.LayoutParams(pixels,
						pixels));

				convertView.setTag(hol);
			} else {
				hol = (holder) convertView.getTag();
			}

			String url = getResources().getString(R.string.thumbURL)
					+ (video.categoryID) + ".png";
			imgLoader.DisplayImage(url, hol.image);
			return convertView;
		}

		/**
		 * Maps an endless gallery position onto sectionArray. For example, position 25 with 12
		 * sections gives 1. It assumes a non-empty list, which getCount ensures by reporting zero
		 * items when the list is empty.
		 */
		public int checkPosition(int position) {
			if (position >= sectionArray.size()) {
				position = position % sectionArray.size();
			}
			return position;
		}
	}

}
