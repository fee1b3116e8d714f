/*
 * Sets up process-wide state for the app: at start it registers with GCM through GcmHelper, and on
 * low memory it clears the BitmapAjaxCallback image cache. It also holds static ad, category and
 * language fields, key-name and category-ID constants, and a shared list of string maps.
 */
package midator;

import android.app.Application;

import com.androidquery.callback.BitmapAjaxCallback;

import java.util.ArrayList;
import java.util.Map;

import jp.midator.gcm.GcmHelper;

/**
 * Application基底クラス
 */
public class MidaTorApp extends Application {
	public static final String _TAG = "Video Sticker";
	
	public static final String KEY_ADUNITID = "adunitid";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_ADIMAGE = "adimage";
	public static final String KEY_ADLINK = "adlink";
	
	public static final String RECOMMEND_CATID = "9998";
	public static final String SPECIAL_CATID = "9999";
	public static final String SPECIAL_CATID_NEW = "8001";
	
	public static String adUnitId;
	public static String category;
	public static String adImage;
	public static String adLink;
	
	public static String lang = "en";
	
	/**
	 * Static, so the list lives as long as the process and is shared by every caller.
	 */
	public static ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		
        // GCM サービスに登録
		GcmHelper.init(this);
	}
	
	@Override
	public void onLowMemory() {
		// キャッシュをクリア
		BitmapAjaxCallback.clearCache();
	}
}
