/*
 * Previews a card video and lets the user change its texts, regenerate it, save it and share it.
 * onCreate streams a ready-made video named by video.fileName. getVideo runs when streaming errors
 * before the first prepare, when the reload overlay is tapped, or when a share finds no file yet.
 * Its requestForVideo posts the filled-in text templates and writes the answer to external
 * storage, recording the file in temp and tempStr. Text edits go to other activities and come back
 * through onActivityResult, which shows the reload overlay when a value changed. Callbacks share
 * the flags firstError, clickable, isFromShare and saved: they decide whether the progress overlay
 * runs, block taps while it does, trigger the rating popup or an ad on resume, and keep the file
 * from deletion in onDestroy.
 */
package jp.midator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.midator.adactivity.CustomAdActivity;
import jp.midator.utils.AutofitTextView;
import jp.midator.utils.RatePop;
import jp.midator.utils.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

import midator.MidaTorApp;

/**
 * Acts as the click listener for every view registered in onCreate and as the VideoView's error
 * listener, so one onClick dispatches on the tapped view.
 */
public class VideoPreAC extends Activity implements OnClickListener, OnErrorListener {
	/**
	 * Card data from the "pic" extra; fileName names the server video, and the event templates
	 * hold the placeholders that getVideo fills in.
	 */
	private Picture video;
	/**
	 * temp is the latest generated or downloaded video file; from is the copy attached to mail.
	 * onDestroy deletes temp unless saved is set, and deletes from when it exists.
	 */
	private File temp, from;
	ImageView reloadImage;
	/**
	 * Screen width in pixels; the video and the reload overlay are laid out as a size by size
	 * square, e.g. 1080 by 1080 on a 1080-pixel-wide screen.
	 */
	private int size;

	RelativeLayout reloadLYT;
	private VideoView videoView;
	private ImageView back, play;
	private AutofitTextView message;
	private RelativeLayout headLin;
	private MediaMetadataRetriever mediaMetadataRetriever;
	private TextView fromNameTv, toNameTv,progressTextView;
	private String date;

	private Bundle bundle;
	private FrameLayout adBackView;
	private ImageView continueButton;

	private TextView nameText, ok;
	private ProgressBar progress;

	private ProgressBar vidBar;

	private String fromName, toName;

	String eventText;

	private String events;

	/**
	 * Placeholders in the card's event templates; getVideo swaps them for the from name, the
	 * message and the to name.
	 */
	private String xmlTo = "$Word1$", xmlWord = "$Word2$", xmlFrom = "$Word3$";

	/**
	 * paused records a pause by tap so the play button resumes; saved is set once the file is
	 * handed to the media scanner, which keeps onDestroy from deleting it.
	 */
	private boolean paused = false, saved = false;

	/**
	 * Used for all three text editors; onActivityResult tells them apart by the returned from
	 * extra, 1, 2 or 3.
	 */
	private int REQUEST_CODE = 18;
	private View popView;
	private PopupWindow popupWindow;
	private LinearLayout save, mail, line, insta, what, wechat;
	
	private LinearLayout nendLoading;

	protected void showReload() {

	}

	/**
	 * Copied into VideoStampAc.isBack by onBackPressed.
	 */
	public static boolean res = true;

	private boolean videoIsLoaded = false;

	public static boolean isedit = false;

	/**
	 * First frame of the generated video, used as the VideoView background on releases before Ice
	 * Cream Sandwich; newer releases use seekTo(1) instead.
	 */
	private BitmapDrawable d;

	/**
	 * Package names that apps() matches by substring against activities accepting video/mp4
	 * shares, and uses for the store page when no match can be started.
	 */
	private String 	lineURI = "jp.naver.line.android",
			    	instaURI = "com.instagram.android",
			    	whatURI = "com.whatsapp",weChatURI ="com.tencent.mm";

	/**
	 * Set by a share; onResume then calls showPopUP once and clears it.
	 */
	private boolean isFromShare = false;

	String link = "http://clipcards.example/dl/";

	private LayoutParams params;

	/**
	 * Path of the current video file, written by getVideo or DownloadTask; null until a file is
	 * written, and null again after a failed generation.
	 */
	String tempStr = null;

	private SharedPreferences sp;

	/**
	 * Interstitial that loadAd shows; after each show it is replaced by a freshly loading one.
	 * isInterstitialAd stays true after the first show.
	 */
	private InterstitialAd interstitial = null;
	private boolean isInterstitialAd = false;

	private FrameLayout guideLYT;

	private String categoryID = "";

	private AdRequest adRequest;

	private AdView adView;

	private LinearLayout progressBack,progressDoneBack;

	public static boolean isRes = true;

	private boolean isFirst = true;

	/**
	 * False while the progress overlay runs; onClick then only pauses playback and ignores the
	 * tapped view until hideBackView sets it back.
	 */
	private boolean clickable = true;
	
	/**
	 * True until getVideo finishes once; while true, Save downloads the default server video
	 * instead of scanning tempStr.
	 */
	boolean isFirstVideo = true;

	/**
	 * Builds the rating popup on the UI thread and hands it this activity as videoPreview.
	 */
	private void ratePop() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RatePop window = new RatePop(VideoPreAC.this, getLayoutInflater());
				window.videoPreview = VideoPreAC.this;
				window.show();
			}
		});

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Reads rate (default 2) and default (default 1) from preferences. With rate 2, the first call
	 * shows the rating popup and stores default 2, so later calls go to loadAd; any other rate
	 * goes straight to loadAd. E.g. the first share shows the rating popup, the second an ad.
	 */
	public void showPopUP() {
		int rate = sp.getInt("rate", 2);
		if (rate == 2) {
			int Default = sp.getInt("default", 1);
			if (Default == 1) {
				ratePop();
				sp.edit().putInt("default", 2).commit();
			} else {
				loadAd();
			}
		} else {
			loadAd();
		}
	}

	@Override
	protected void onPause() {
		// Leaves the play button visible so the user can resume after coming back.
		play.setVisibility(View.VISIBLE);
		super.onPause();
	}

	/**
	 * Sets both the JVM default locale and the resources configuration, so resources looked up
	 * afterwards use the new locale, e.g. "ja" for Japanese strings.
	 */
	public void setDefaultLocale(String locale) {
		Locale locJa = new Locale(locale);
		Locale.setDefault(locJa);

		Configuration config = new Configuration(getResources().getConfiguration());
		config.locale = locJa;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}

	@Override
	protected void onDestroy() {
		interstitial = null;
		try {
			if (!saved) {
				// temp is null until a file is written; the NullPointerException in that case is
				// caught below, which also skips deleting from.
				temp.delete();
			}
			
			if (from != null) {
				from.delete();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Resets VideoStampAc's static fields, then stops the player and releases the banner.
		VideoStampAc.video = null;
		VideoStampAc.isAlive = true;
		videoView.stopPlayback();
		adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_preview);
		reloadLYT = (RelativeLayout) findViewById(R.id.reloadLYT);
		reloadImage = (ImageView) findViewById(R.id.reLoadButton);
		reloadImage.setOnClickListener(this);
		sp = PreferenceManager.getDefaultSharedPreferences(VideoPreAC.this);
		
		guideLYT = (FrameLayout) findViewById(R.id.guideLYT);
		guideLYT.setOnClickListener(this);

		// The guide overlay shows once, on the first preview opened with a network; offline the
		// flag stays true, so the guide waits for a later visit.
		if (sp.getBoolean("kPreviewFirst", true)) {
			if (Utils.isNetworkAvailable(getApplicationContext())) {
				guideLYT.setVisibility(View.VISIBLE);
				sp.edit().putBoolean("kPreviewFirst", false).commit();
			}
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		back = (ImageView) findViewById(R.id.prev_back);
		back.setOnClickListener(this);
		headLin = (RelativeLayout) findViewById(R.id.prevHead);
		// Expects "pic" and "catid" extras; a null video leads to finish().
		bundle = getIntent().getExtras();
		video = (Picture) bundle.getSerializable("pic");
		categoryID = bundle.getString("catid");
		message = (AutofitTextView) findViewById(R.id.prevMessage);
		message.setOnClickListener(this);
		play = (ImageView) findViewById(R.id.prevPlay);
		videoView = (VideoView) findViewById(R.id.prevVideo);
		videoView.setOnErrorListener(this);
		vidBar = (ProgressBar) findViewById(R.id.prevProg);
		fromNameTv = (TextView) findViewById(R.id.fromText);
		toNameTv = (TextView) findViewById(R.id.toText);
		progress = (ProgressBar) findViewById(R.id.progress);
		adBackView = (FrameLayout) findViewById(R.id.adBackView);
		progressTextView = (TextView) findViewById(R.id.progressTextView);
		progressBack = (LinearLayout) findViewById(R.id.progressBack);
		progressDoneBack = (LinearLayout) findViewById(R.id.progressDoneBack);
		continueButton = (ImageView) findViewById(R.id.continueButton);

		size = getResources().getDisplayMetrics().widthPixels;
		// Square sized to the screen width, reused for the VideoView and the reload overlay here,
		// in onActivityResult and in getVideo.
		params = new RelativeLayout.LayoutParams(size, size);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, videoView.getId());
		videoView.setLayoutParams(params);
		reloadLYT.setLayoutParams(params);

		adView = (AdView) findViewById(R.id.nend);
		adRequest = new AdRequest.Builder().build();

		play.setOnClickListener(this);
		// Play stays disabled until the streamed video is prepared or getVideo finishes.
		play.setEnabled(false);
		if (video == null) {
			finish();
		}
		try {
			message.setMaxLines(2);
			// Stored texts mark line breaks with the two characters backslash and N; they become
			// real newlines for display, e.g. Happy\NBirthday shows on two lines.
			message.setText(replaceEvent(video.word, "\\N", "\n"));
			toNameTv.setMaxLines(2);
			fromNameTv.setMaxLines(2);
			eventText = video.word;
			fromName = video.fromName;
			toName = video.toName;

			toNameTv.setText(replaceEvent(toName, "\\N", "\n"));
			fromNameTv.setText(replaceEvent(fromName, "\\N", "\n"));

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		toNameTv.setOnClickListener(this);
		fromNameTv.setOnClickListener(this);
		videoView.setOnClickListener(this);

		save = (LinearLayout) findViewById(R.id.download);
		mail = (LinearLayout) findViewById(R.id.mail);
		line = (LinearLayout) findViewById(R.id.line);

		insta = (LinearLayout) findViewById(R.id.instagram);
		what = (LinearLayout) findViewById(R.id.whatapp);
		wechat = (LinearLayout)findViewById(R.id.wechat);

		save.setOnClickListener(this);
		mail.setOnClickListener(this);
		line.setOnClickListener(this);
		insta.setOnClickListener(this);
		what.setOnClickListener(this);
		wechat.setOnClickListener(this);
		
		// Streams the ready-made video only with a network. firstError 1 means a playback error
		// before the first prepare falls back to getVideo without the progress overlay.
		if (Utils.isNetworkAvailable(this)) {
			firstError = 1;
			playVideoFromURL();
		}
		

		// One full-screen popup reports save and download results; nameText holds the message and
		// ok closes it.
		popView = getLayoutInflater().inflate(R.layout.name_pop, null);
		popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		nameText = (TextView) popView.findViewById(R.id.not_text);
		ok = (TextView) popView.findViewById(R.id.not_ok);
		ok.setOnClickListener(this);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.popUpAnim);
		popupWindow.setOutsideTouchable(true);
		
		createAdMob();
	}

    /**
     * Starts loading an interstitial only when an ad unit id is set, so loadAd can find it ready
     * later.
     */
    private void createAdMob() {
        if (MidaTorApp.adUnitId != null) {
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(MidaTorApp.adUnitId);
        adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        }
    }

    /**
     * A custom ad takes priority when its image URL ends in an image extension and its link is a
     * web URL: CustomAdActivity gets both plus the video name. Otherwise the interstitial is shown
     * once it has loaded, or at any time after a first show, and a new one starts loading for the
     * next call.
     */
    public void loadAd() {
        if (MidaTorApp.adUnitId != null) {
            if (isImage(MidaTorApp.adImage) && Patterns.WEB_URL.matcher(MidaTorApp.adLink).matches()) {
                overridePendingTransition(R.anim.in_from_bottom, android.R.anim.slide_out_right);
                Intent adIntent = new Intent(VideoPreAC.this, CustomAdActivity.class);
                adIntent.putExtra("imageUrl", MidaTorApp.adImage);
                adIntent.putExtra("linkUrl", MidaTorApp.adLink);
                adIntent.putExtra("videoName", video.fileName);
                startActivity(adIntent);
            } else {
                if (interstitial.isLoaded() || isInterstitialAd) {
                    isInterstitialAd = true;
                    interstitial.show();
                    interstitial = new InterstitialAd(this);
                    interstitial.setAdUnitId(MidaTorApp.adUnitId);
                    adRequest = new AdRequest.Builder().build();
                    interstitial.loadAd(adRequest);
                }
            }
        }
    }

    /**
     * Case-insensitive suffix test: "ad.PNG" passes, "ad.png?v=2" does not. A null URL throws
     * inside the try and gives false.
     */
    private boolean isImage(String url) {
        try {
            if (url.toLowerCase().endsWith(".png") ||
                url.toLowerCase().endsWith(".jpg") ||
                url.toLowerCase().endsWith(".jpeg") ||
                url.toLowerCase().endsWith(".bmp") ||
                url.toLowerCase().endsWith(".gif")) {
                    return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

	/**
	 * Replaces every literal occurrence, with no regex; a null event throws NullPointerException,
	 * which onCreate's catch absorbs.
	 */
	private String replaceEvent(String event, String cas, String repl) {
		return event.replace(cas, repl);

	}
	
	
	/**
	 * Streams the default video for this card, the server file named by video.fileName plus .mp4.
	 * The prepared callback reveals the player, sets firstError to 0 so later playback errors no
	 * longer start getVideo, and enables the buttons.
	 */
	public void playVideoFromURL(){
		
		System.out.println("VIDEO NAME : "+video.fileName);
		String vURL = "http://clipcards.example/defaultview/"+video.fileName+".mp4";
		
	    try
	    {
	    	Uri videoUri = Uri.parse(vURL);
	    	videoView.setVideoURI(videoUri);
	    	videoView.setBackgroundDrawable(null);

	    	videoView.requestFocus();
	    	videoView.setOnPreparedListener(new OnPreparedListener() 
	    	{
	    		// Hide the progress bar and show the video
	    		public void onPrepared(MediaPlayer mp)
	    		{	
	    			vidBar.setVisibility(View.GONE);
	    			videoView.setVisibility(View.VISIBLE);
	    			play.setVisibility(View.VISIBLE);
	    			firstError = 0;
	    			setButtonsStatus(true);

	    			// A touch while playing pauses and shows the play button; returning false lets
	    			// the tap also reach onClick.
	    			videoView.setOnTouchListener(new OnTouchListener() {
	    				public boolean onTouch(View v, MotionEvent event) {
	    					if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    						if (videoView.isPlaying()) {
	    							play.setVisibility(View.VISIBLE);
	    							videoView.pause();
	    							paused = true;
	    						}
	    					}
	    					return false;
	    				}

	    			});
	    			// On completion the clip rewinds to its first frame so a still shows; older
	    			// releases also restore the bitmap d as background.
	    			videoView.setOnCompletionListener(new OnCompletionListener() {

	    				@Override
	    				public void onCompletion(MediaPlayer mp) {
	    					Log.i("PLAYER", mp.isPlaying() + "");
	    					play.setVisibility(View.VISIBLE);
	    					play.setEnabled(true);

	    					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    						videoView.setBackgroundDrawable(d);
	    					}
	    					videoView.seekTo(1);
	    				}
	    			});
	    		}
	    	});
	    } catch (Exception e)
	    {
	       Log.e("Error", e.getMessage());
	       e.printStackTrace();
	    }
	}

	
	/**
	 * Shown when getVideo gets no file back; OK only closes the dialog.
	 */
	private void viewMp4TimeoutPopup(){
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VideoPreAC.this);
 
		// set dialog message
 		alertDialogBuilder.setMessage(R.string.movieDownloadTimeout);
 		alertDialogBuilder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
 		public void onClick(DialogInterface dialog,int id) {
 		}
 	});
 	
 	    // create alert dialog
 		AlertDialog alertDialog = alertDialogBuilder.create();
 		
 	    // show it
 		alertDialog.show();
		
	}
		
	/**
	 * Posts the card's video name and the filled-in events as a UTF-8 form, then streams the
	 * answer into a new file under the app-name folder of external storage, named midator_ plus
	 * the yyyyMMddhhmmss time and .mp4.
	 */
	@SuppressLint("SimpleDateFormat")
	private String requestForVideo(String url) {
		// Lifts StrictMode checks for this thread, which does both network and disk work.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		InputStream input = null;
		FileOutputStream out = null;
	
		String tempPath=null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		// 10 s to connect and 30 s between reads; a timeout surfaces as an IOException and yields
		// null.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		HttpPost request = new HttpPost(url);
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		
		postParameters.add(new BasicNameValuePair("Ostype", "a"));
		postParameters.add(new BasicNameValuePair("Video", video.fileName));
		postParameters.add(new BasicNameValuePair("Events", events));
		

		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParameters, HTTP.UTF_8);
			request.setEntity(entity);

			HttpResponse response = httpClient.execute(request);
			// Only a 200 answer is the video; an error body is not saved as one.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return null;
			input = response.getEntity().getContent();
			File root = new File(Environment.getExternalStorageDirectory(), "/" + getResources().getString(R.string.app_name));
			Log.i("app name", getResources().getString(R.string.app_name));
			if (!root.exists()) {
				root.mkdirs();
			}
			Date cDate = new Date();
			date = new SimpleDateFormat("yyyyMMddhhmmss").format(cDate);
			// Also updates temp and the date field, which onDestroy and the share code read.
			temp = new File(root, "midator_" + date + ".mp4");
			tempPath = temp.getPath();
			out = new FileOutputStream(temp);
			byte[] buf = new byte[1024];
			int numread=0;
			// Copies in 1 KB chunks until read reports no more bytes.
			while ((numread = input.read(buf)) > 0) {
				out.write(buf, 0, numread);
			}
			try {
				input.close();
				out.close();
			} catch (IOException e) {
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			
			e.printStackTrace();
			return null;
			
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs on every path, including the early null returns, so the client's connections
			// are always released.
			httpClient.getConnectionManager().shutdown();
		}
		// Returns the saved file path, or null on an error status or a protocol or I/O error.
		// getVideo shows the timeout dialog when it gets null.
		return tempPath;

	}

	/**
	 * Fakes progress while the video is generated: 1001 ticks 30 ms apart run about 30 s. Ticks 0
	 * to 100 (about 3 s) move the bar to 100 %; every later tick calls hide() once videoIsLoaded
	 * is true, so hide() has to tolerate repeated calls. A video that comes after the last tick
	 * finds the bar full, and getVideo's onPostExecute calls hide() itself.
	 */
	private void runProgressBar() {
		// Blocks taps on the screen's controls until hideBackView re-enables them.
		clickable = false;
		// Loads the banner shown while the overlay is up.
		adView.loadAd(adRequest);
		progressBack.setVisibility(View.VISIBLE);
		progressDoneBack.setVisibility(View.GONE);
		videoIsLoaded = false;
		// Each tick is posted to the UI thread because the views may only be changed there; this
		// thread only sleeps between posts.
		Thread progressUpdateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i <= 1000; i++) {
					final int prog = i;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Ticks 0 to 100 drive the bar, e.g. tick 50 shows "50 %"; later ticks
							// only poll videoIsLoaded.
							if(prog <= 100){
								progress.setProgress(prog);
								progressTextView.setText(prog+" %");
							}else{
								if (videoIsLoaded) {
									hide();
								}
							}
						}
					});

					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}

			}

		});
		progressUpdateThread.start();
	}

	/**
	 * Toggles the controls that act on the current video; getVideo turns them off while a file is
	 * made and back on when it finishes, with or without a file.
	 */
	private void setButtonsStatus(boolean status) {
		save.setEnabled(status);
		mail.setEnabled(status);
		play.setEnabled(status);
		fromNameTv.setEnabled(status);
		toNameTv.setEnabled(status);
		message.setEnabled(status);
		save.setEnabled(status);
		mail.setEnabled(status);
		insta.setEnabled(status);
		wechat.setEnabled(status);
		what.setEnabled(status);
	}

	/**
	 * Every tap first pauses playback. The rest acts only while clickable: the text views open an
	 * editor for a result, play resumes, ok closes the result popup and may show the rating popup
	 * or an ad, the share and save buttons hand the file on, and reload starts getVideo. The
	 * editor, share and save branches log an analytics event tagged with the video name.
	 */
	@Override
	public void onClick(View v) {
		if (videoView.isPlaying()) {
			play.setVisibility(View.VISIBLE);
			videoView.pause();
			paused = true;
		}
		if (clickable) {
			if(v == guideLYT){
				guideLYT.setVisibility(View.GONE);
			}
			
			if (v == fromNameTv) {
				// Editor extras: from is 1 for the from name, 2 for the message and 3 for the to
				// name; onActivityResult reads the same key back.
				Intent fromIntent = new Intent(VideoPreAC.this, NameWriterAc.class);
				Bundle b = new Bundle();
				b.putInt("from", 1);
				b.putString("name", "" + fromNameTv.getText());
				fromIntent.putExtras(b);
				startActivityForResult(fromIntent, REQUEST_CODE);
	
				Utils.sendEventToGA(getApplicationContext(), getResources().getString(R.string.GAPreviewMSG1) + "_[" + video.fileName + "]_Msg1");
			}
			
			Log.i("click", v.getId() + "");
			if (v == message) {
	
				Intent messInt = new Intent(VideoPreAC.this, MessageEdit.class);
				Bundle b = new Bundle();
				b.putString("text", message.getText().toString());
				b.putInt("from", 2);
				messInt.putExtras(b);
				startActivityForResult(messInt, REQUEST_CODE);
				Utils.sendEventToGA(getApplicationContext(), getResources().getString(R.string.GAPreviewMSG2) + "_[" + video.fileName + "]_Msg2");
			}
			if (v == toNameTv) {
	
				Intent toIntent = new Intent(VideoPreAC.this, NameWriterAc.class);
	
				Bundle b = new Bundle();
				b.putInt("from", 3);
				b.putString("name", "" + toNameTv.getText());
				toIntent.putExtras(b);
				startActivityForResult(toIntent, REQUEST_CODE);
	
				Utils.sendEventToGA(getApplicationContext(), getResources().getString(R.string.GAPreviewMSG3) + "_[" + video.fileName + "]_Msg3");
	
			}
	
			if (v == back) {
				onBackPressed();
			}
	
			// Starts playback whether it was paused by a tap or not yet started, then clears
			// paused and hides the button.
			if (v == play) {
				videoView.setBackgroundDrawable(null);
				if (paused) {
					videoView.requestFocus();
					videoView.start();
				} else {
					if (!videoView.isPlaying()) {
						videoView.requestFocus();
						videoView.start();
					}
				}
	
				play.setVisibility(View.GONE);
				paused = false;
			}
	
			// Closes the save or download result popup; showPopUP may then show the rating popup
			// or an ad.
			if (v == ok) {
				showPopUP();
				popupWindow.dismiss();
			}
	
			// The attachment is the file "from" in the root of external storage, a copy of the
			// made video, which onDestroy deletes. isFromShare makes onResume show the rating
			// popup or an ad.
			if (v == mail) {
				videoView.stopPlayback();
				isFromShare = true;
				String link = "http://clipcards.example/dl/";
				from = new File(Environment.getExternalStorageDirectory(), "midator.mp4");
				VideoStampAc.video = temp;
				try {
					if (temp != null)
						copy(temp, from);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("message/rfc822");
				shareIntent.putExtra(Intent.EXTRA_EMAIL, "");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mailtitle));
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.mailbody) + "\n" + link);
				shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(from));
	
				try {
					
					startActivity(Intent.createChooser(shareIntent, "Send mail..."));
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(VideoPreAC.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
	
				Utils.sendEventToGA(getApplicationContext(), getResources().getString(R.string.GAPreviewMail) + "_[" + video.fileName + "]_Mail");
			}
			// Needs a file in tempStr: marks it saved so it survives onDestroy, has the media
			// scanner index it, then opens the target app after the user confirms the dialog.
			if (v == line) {
				if(tempStr!=null){
				Uri contentUri = Uri.fromFile(new File(tempStr));
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
				sendBroadcast(mediaScanIntent);
				saved = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(VideoPreAC.this);
				builder.setMessage(getResources().getString(R.string.lineAlert)).setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										apps(lineURI);
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				Utils.sendEventToGA(getApplicationContext(), getResources().getString(R.string.GAPreviewLine) + "_[" + video.fileName + "]_LINE");
				}
			}
	
			if (v == what) {
				apps(whatURI);
				Utils.sendEventToGA(getApplicationContext(), getResources().getString(R.string.GAPreviewWhatsApp) + "_[" + video.fileName + "]_WhatsApp");
			}
	
			if (v == insta) {
				apps(instaURI);
				Utils.sendEventToGA(getApplicationContext(), getResources().getString(R.string.GAPreviewInstagram) + "_[" + video.fileName + "]_Instagram");
			}
			if (v==wechat){
				apps(weChatURI);
				Utils.sendEventToGA(getApplicationContext(), getResources().getString(R.string.GAPreviewWeChat) + "_[" + video.fileName + "]_WeChat");
			}
	
			// Before any video has been generated, Save downloads the default server video and
			// DownloadTask shows the popup itself; afterwards the generated file is scanned where
			// it lies.
			if (v == save) {
				if(isFirstVideo){
				DownloadTask downloadTask = new DownloadTask(this);
				downloadTask.execute("http://clipcards.example/defaultview/"+video.fileName+".mp4");
				}
				else{
				if(tempStr!=null){
				Uri contentUri = Uri.fromFile(new File(tempStr));
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
				sendBroadcast(mediaScanIntent);
				saved = true;
				nameText.setText(getResources().getString(R.string.successSaved));
				}else{
					nameText.setText(getResources().getString(R.string.errorSave));
				}
				popupWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);

				Utils.sendEventToGA(getApplicationContext(), getResources().getString(R.string.GAPreviewDownload) + "_[" + video.fileName + "]_Download");
			}
		}
			// Regenerates the video from the current texts; being inside the clickable check, it
			// is ignored while a generation's overlay is up.
			if(v==reloadImage){
				reloadLYT.setVisibility(View.GONE);
				new getVideo().execute();
			}

		}

	}

	/**
	 * Shares temp with the activity of the given package that accepts video/mp4 sends; when
	 * several match, the last one in the query result is used. With no file yet it starts getVideo
	 * instead and returns before isFromShare is set.
	 */
	private void apps(String URI) {
		try {

			PackageManager pm = getPackageManager();
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("video/mp4");
			Intent appIntent = null;

			List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);

			for (int i = 0; i < resInfo.size(); i++) {
				ResolveInfo ri = resInfo.get(i);
				String packageName = ri.activityInfo.packageName;
				Log.i("app package", packageName);
				if (packageName.contains(URI)) {
					Log.i("found", "yes");
					appIntent = new Intent();
					appIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
					appIntent.setAction(Intent.ACTION_SEND);
					// The lineURI package gets no MIME type on its intent; the others get
					// video/mp4.
					if (!packageName.contains(lineURI)) {
						appIntent.setType("video/mp4");
					}
					if(temp==null){
						new getVideo().execute();
						return;
					}
					appIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(temp));
				}
			}

			// No matching share target: fall back to launching the app itself.
			if (appIntent == null) {
				appIntent = getPackageManager().getLaunchIntentForPackage(URI);
				Log.i("found", "NO");
			}

			startActivity(appIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + URI));
			startActivity(storeIntent);
		} catch (NullPointerException e) {
			Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + URI));
			startActivity(storeIntent);
		}
		isFromShare = true;
	}

	/**
	 * Applies the edited text to the field named by the from extra (default 1) and shows the
	 * reload overlay when it differs from the old value; nothing regenerates until reload is
	 * tapped. E.g. position 3 with a new name sets toName and shows the overlay.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {

			if (data.hasExtra("text")) {
				int position = data.getIntExtra("from", 1);
				String text = data.getExtras().getString("text").trim();
				Log.e("text", text);
				if (position == 1) {
					if(!fromName.equals(text)){
						reloadLYT.setVisibility(View.VISIBLE);
					}
					fromNameTv.setText(text);
					fromName = text;
				}
				if (position == 2) {
					videoView.setBackgroundDrawable(null);
					if(!text.equals(message.getText().toString())){
						reloadLYT.setVisibility(View.VISIBLE);
					}
					message.setText(text);
				}
				if (position == 3) {
					if(!toName.equals(text)){
						reloadLYT.setVisibility(View.VISIBLE);
					}
					toNameTv.setText(text);
					toName = text;
				}

			}

		}
		// Reapplies the square layout on every return, whatever the result.
		videoView.setLayoutParams(params);
	}

	/**
	 * Copies src into dst in 1 KB chunks, replacing any existing dst.
	 */
	public void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	/**
	 * Logs the screen view, then shows a still frame rather than a blank player: the bitmap d
	 * before Ice Cream Sandwich, seekTo(1) after. Any exception here, e.g. with no video, is
	 * ignored.
	 */
	@Override
	protected void onResume() {
		try {
			Utils.sendViewGA(getApplicationContext(), getResources().getString(R.string.GAPreViewName) + "[" + video.fileName + "]");
			Utils.sendEventToGAWithView(getApplicationContext(), getResources().getString(R.string.GAPreViewName) + "[" + video.fileName + "]");
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				videoView.setBackgroundDrawable(d);
			} else {
				videoView.seekTo(1);
			}
			videoView.requestLayout();
			videoView.requestFocus();
		} catch (Exception e) {

		}
		// A stored playStore value of 10 shows one ad and resets the value to 1.
		if (sp.getInt("playStore", 1) == 10) {
			loadAd();
			sp.edit().putInt("playStore", 1).commit();
		}
		// A share left the activity; now that it is back, show the rating popup or an ad once.
		if (isFromShare) {
			showPopUP();
			isFromShare = false;
		}

		super.onResume();
	}

	@Override
	public void onBackPressed() {

		// Passes the static res flag to VideoStampAc before finishing.
		VideoStampAc.isBack = res;
		finish();
		super.onBackPressed();
	}

	/**
	 * 1 until the streamed video has prepared or getVideo has finished; while it is 1, a playback
	 * error starts getVideo and getVideo skips the progress overlay.
	 */
	int firstError = 1;

	/**
	 * Returning true marks the error handled, so VideoView shows no error dialog and no completion
	 * callback follows; once firstError is 0, errors are just absorbed.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (firstError == 1) {
			new getVideo().execute();
		}
		return true;
	}

	/**
	 * Regenerates the video from the current texts: onPreExecute hides the player and builds
	 * events, doInBackground writes the file and sets tempStr, and onPostExecute plays the file or
	 * shows the timeout dialog.
	 */
	private class getVideo extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			videoView.setVisibility(View.INVISIBLE);
			play.setVisibility(View.GONE);
			setButtonsStatus(false);
			// The progress overlay and its banner run only for user-triggered generations, not for
			// the fallback after a streaming error.
			if (firstError != 1) {
				adBackView.setVisibility(View.VISIBLE);
				progress.setProgress(0);
				videoIsLoaded = false;
				runProgressBar();
			}
			
			videoView.setBackgroundColor(getResources().getColor(android.R.color.white));

			// Three lines: the to template gets fromName, the word template gets the message with
			// newlines turned into backslash-N, and the from template gets toName. E.g. a message
			// Hi, newline, there goes in as Hi\Nthere.
			events = replaceEvent(video.eventTo, xmlTo, fromName) + "\n" + replaceEvent(video.eventWord, xmlWord, replaceEvent(message.getText().toString(), "\n", "\\N")) + "\n"
					+ replaceEvent(video.eventFrom, xmlFrom, toName);
			Log.i("event", events);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread; tempStr is null after any failure.
			tempStr = requestForVideo(getResources().getString(R.string.videoUrl));
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			firstError = 0;
			// From here on, Save scans tempStr instead of downloading.
			isFirstVideo = false;
			
			vidBar.setVisibility(View.GONE);
			mediaMetadataRetriever = new MediaMetadataRetriever();
			videoView.setLayoutParams(params);

			// Set even when tempStr is null, so the progress overlay still ends and the continue
			// button still appears. With the bar full, the ticks may be over, so hide() runs here.
			videoIsLoaded = true;
			if (progress.getProgress() == 100)
				hide();
			if(tempStr!=null){
				videoView.setVisibility(View.VISIBLE);
				play.setVisibility(View.VISIBLE);
				setButtonsStatus(true);
				videoView.setOnTouchListener(new OnTouchListener() {
	
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							if (videoView.isPlaying()) {
								play.setVisibility(View.VISIBLE);
								videoView.pause();
								paused = true;
							}
						}
						return false;
					}
	
				});
				// Plays the local file by its path.
				videoView.setVideoURI(Uri.parse(tempStr));
				videoView.setBackgroundDrawable(null);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					try {
						mediaMetadataRetriever.setDataSource(tempStr);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					// The frame at 10 microseconds, the opening frame, becomes the still
					// background d.
					Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(10);
					d = new BitmapDrawable(getResources(), bitmap);
					videoView.setBackgroundDrawable(d);

				} else {
					videoView.seekTo(1);
				}
	
				videoView.setOnCompletionListener(new OnCompletionListener() {
	
					@Override
					public void onCompletion(MediaPlayer mp) {
						Log.i("PLAYER", mp.isPlaying() + "");
						play.setVisibility(View.VISIBLE);
						play.setEnabled(true);
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							videoView.setBackgroundDrawable(d);
						}
						videoView.seekTo(1);
					}
				});
			}
			else{
				// No file: the buttons come back so the user can retry with reload, and the
				// timeout dialog is shown.
				setButtonsStatus(true);
				viewMp4TimeoutPopup();
			}
			try {
				// Released on both paths; it holds data only when setDataSource ran.
				mediaMetadataRetriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics session runs from onStart to onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}


	/**
	 * Swaps the progress panel for the done panel and arms the continue button; repeated calls
	 * only repeat the same assignments.
	 */
	private void hide() {

		progressBack.setVisibility(View.GONE);
		progressDoneBack.setVisibility(View.VISIBLE);
		continueButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideBackView();
			}
		});
	}

	/**
	 * clickable must be true before onClick(play), or the play branch would be skipped and the
	 * video would not start.
	 */
	private void hideBackView() {
		adBackView.setVisibility(View.GONE);
		clickable = true;
		onClick(play);
	}

	/**
	 * Downloads a URL into a new midator_ file under the app-name folder while holding a partial
	 * wake lock. doInBackground returns null on success or cancel and an error text otherwise;
	 * onPostExecute reports into the shared popup.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {

		private Context context;
		private PowerManager.WakeLock mWakeLock;

		public DownloadTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// take CPU lock to prevent CPU from going off if the user
			// presses the power button during download
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			mWakeLock.acquire();
			vidBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... sUrl) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				System.out.println("Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();

				// this will be useful to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();

				input = connection.getInputStream();

				// download the file
				File root = new File(Environment.getExternalStorageDirectory(), "/" + getResources().getString(R.string.app_name));
				Log.i("app name", getResources().getString(R.string.app_name));
				if (!root.exists()) {
					root.mkdirs();
				}
				Date cDate = new Date();
				date = new SimpleDateFormat("yyyyMMddhhmmss").format(cDate);
				temp = new File(root, "midator_" + date + ".mp4");
				// From here temp and tempStr name the new file, so later shares and saves use it.
				tempStr = temp.getPath();
				System.out.println("SAVE PATH : "+temp);
				output = new FileOutputStream(temp);

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// stop if the task was cancelled
					if (isCancelled()) {
						input.close();
						return null;
					}
					total += count;
					// publishing the progress....
					if (fileLength > 0) // only if total length is known
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				// Any failure, including a malformed URL, becomes the result as its text.
				return e.toString();
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}

				if (connection != null)
					connection.disconnect();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Ends the wake lock taken in onPreExecute and hides the spinner.
			mWakeLock.release();
			vidBar.setVisibility(View.GONE);
			// Any non-null result is shown as a download error; otherwise the file goes to the
			// media scanner and is marked saved.
			if (result != null)
				nameText.setText("Download error");
			else {
				if(tempStr!=null){
					Uri contentUri = Uri.fromFile(new File(tempStr));
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
					sendBroadcast(mediaScanIntent);
					saved = true;
					nameText.setText(getResources().getString(R.string.successSaved));
					}else{
						nameText.setText(getResources().getString(R.string.errorSave));
					}
			}
			popupWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
			
		}

	}

}
