/*
 * Runs a screen where the user signs in to Twitter through the T4J login activity, signs out, or
 * posts the text in the edit field. onCreate loads the consumer key and secret from resources into
 * static fields, wires the three image buttons to onClick, fills the field from
 * VideoStampAc.twitt, and lets checkTwitterLogin decide which buttons show. Posting takes one of
 * two paths. With VideoStampAc.video set, the updateTwitterStatus task uploads it to TwitPic and
 * tweets the link plus the text. Otherwise T4JTwitterFunctions posts the text alone. Either path,
 * on success, stores the isShare flag, refreshes VideoStampAc.adapter and closes the screen.
 */
package jp.midator.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.telrilia.t4jtwitterlogin.T4JTwitterFunctions;
import com.telrilia.t4jtwitterlogin.T4JTwitterLoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.midator.R;
import jp.midator.VideoStampAc;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

public class TwitterLogin extends Activity implements View.OnClickListener{

	static final String TWITTER_CALLBACK_URL = "oauth://t4jsample";
	
	// Twitter oauth urls
	static final String URL_TWITTER_AUTH = "auth_url";
	static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";


    // Preference Constants
    public static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";

	// Twitter
	public static String twitter_consumer_key = "YOUR_TWITTER_CONSUMER_KEY";
	/**
	 * Both key fields are reassigned from R.string resources in onCreate. The login intent and
	 * both posting paths read these static values, so they rely on onCreate having run first.
	 */
	public static String twitter_secret_key = "YOUR_TWITTER_CONSUMER_SECRET";

	// Preference
    public static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
    public static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	static String PREFERENCE_NAME = "twitter_oauth";

	ImageView btnLoginTwitter;
	ImageView btnUpdateStatus;
	ImageView btnLogoutTwitter;
	EditText txtUpdate;
	TextView lblUpdate;
	/**
	 * Created in updateTwitterStatus.onPreExecute and dismissed in its onPostExecute; it stays
	 * null until the first video post starts.
	 */
	ProgressDialog pDialog;
	
	@Override
	public void onBackPressed() {
		// Only finishes the activity; no result is set for the caller.
		finish();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		

	}

	@Override
	protected void onResume() {

		super.onResume();


	}

	/**
	 * Default shared preferences; each successful post writes the isShare flag here.
	 */
	private SharedPreferences sp;

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_main);
		// Above Gingerbread the thread policy is replaced with permitAll, so StrictMode reports no
		// disk or network access done on the main thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();

			StrictMode.setThreadPolicy(policy);

		}
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		sp = PreferenceManager.getDefaultSharedPreferences(this);

		// Twitter keys from resources
		twitter_consumer_key = getResources().getString(
				R.string.twitter_consumer);
		// The keys are loaded before any button is wired, so a click can never send the class's
		// initial key values.
		twitter_secret_key = getResources().getString(R.string.twitter_secret);

		btnLoginTwitter = (ImageView) findViewById(R.id.btnLoginTwitter);
		btnLoginTwitter.setOnClickListener(this);
		btnUpdateStatus = (ImageView) findViewById(R.id.btnTweet);
		btnUpdateStatus.setOnClickListener(this);
		btnLogoutTwitter = (ImageView) findViewById(R.id.btnLogOut);
		btnLogoutTwitter.setOnClickListener(this);
		txtUpdate = (EditText) findViewById(R.id.txtUpdateStatus);
		// Prefills the tweet text from the static string held by VideoStampAc.
		txtUpdate.setText(VideoStampAc.twitt);

		checkTwitterLogin();

	}

	@SuppressLint("ShowToast")
	private void checkTwitterLogin() {
		// Exactly one set of controls is visible: the login button alone when disconnected, tweet
		// and logout when connected. INVISIBLE keeps their layout space.
		if (T4JTwitterLoginActivity.isConnected(getApplicationContext())) {
			Log.d("GG", "is Login");

			btnLoginTwitter.setVisibility(View.INVISIBLE);
			btnUpdateStatus.setVisibility(View.VISIBLE);
			btnLogoutTwitter.setVisibility(View.VISIBLE);
		} else {
			Log.d("GG", "not Login");
			btnLoginTwitter.setVisibility(View.VISIBLE);
			btnUpdateStatus.setVisibility(View.INVISIBLE);
			btnLogoutTwitter.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks and returns every byte. For example, a
	 * 2500-byte stream takes reads of 1024, 1024 and 452 and then gets -1. An empty stream gives
	 * an empty array. The stream is left open.
	 */
	public byte[] readBytes(InputStream inputStream) throws IOException {
		// this dynamically extends to take the bytes you read
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		// this is storage overwritten on each iteration with bytes
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		// we need to know how may bytes were read to write them to the
		// byteBuffer
		int len = 0;
		// A read may return fewer bytes than the buffer holds, so only len bytes are copied each
		// time.
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}

		// and then we can return your byte array.
		return byteBuffer.toByteArray();
	}

	@Override
	public void onActivityResult(int request, int result, Intent intent) {
		super.onActivityResult(request, result, intent);
		Log.d("TAG", "ON ACTIVITY RESULT!");

		// 1 = login request; result 1 = success, 2 = failure
		if (request == 1) {
			Log.d("TAG", "TWITTER LOGIN REQUEST CODE");
			if (result == 1) {
				Log.d("TAG", "TWITTER LOGIN SUCCESS");
			} else if (result == 2) {
				Log.d("TAG", "TWITTER LOGIN FAIL");
			}
			checkTwitterLogin();
		}

	}

	@SuppressLint("ShowToast")
	public void loginTwitter() {
		if (!T4JTwitterLoginActivity
				.isConnected(getApplicationContext()))
			// Check if already logged in
		{
			// The consumer key and secret go to the login activity as extras named
			// twitter_consumer_key and twitter_consumer_secret; the outcome comes back through
			// onActivityResult.
			Intent i = new Intent(getApplicationContext(),
					T4JTwitterLoginActivity.class);
			i.putExtra("twitter_consumer_key",
					TwitterLogin.twitter_consumer_key);
			i.putExtra("twitter_consumer_secret",
					TwitterLogin.twitter_secret_key);
			startActivityForResult(i, 1);
		} else // If already logged in
		{
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getApplicationContext(),
							"Already Logged in", 1000);
				}

			});
		}

	}

	@SuppressLint("ShowToast")
	public void logOutTwitter() {

		if (T4JTwitterLoginActivity
				.isConnected(getApplicationContext())) {
			// Logout is left to the library; onClick calls checkTwitterLogin right after this to
			// swap the buttons back.
			T4JTwitterLoginActivity.logOutOfTwitter(getApplicationContext());
		} else {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast
							.makeText(getApplicationContext(),
									"Already Logged out", 1000);
				}
			});
		}
	}

	/**
	 * Both paths read the field's text at click time, so edits made before the click are what get
	 * posted.
	 */
	private void updateTwitter() {
		if (VideoStampAc.video != null) {
			new updateTwitterStatus()
					.execute(new String[] { txtUpdate.getText().toString() });
		} else {
			T4JTwitterFunctions.postToTwitter(getApplicationContext(), this,
					twitter_consumer_key, twitter_secret_key, txtUpdate
							.getText().toString(),
					new T4JTwitterFunctions.TwitterPostResponse() {
						@Override
						public void OnResult(Boolean result) {
							// On failure the screen stays open and isShare is left unchanged, so
							// the user can try again.
							if (result) {
								sp.edit().putBoolean("isShare", true).commit();
								VideoStampAc.adapter.notifyDataSetChanged();
								Toast.makeText(getApplicationContext(),
										"Tweet posted successfully",
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(getApplicationContext(),
										"Tweet did not post!",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		// The view is compared by identity; only one of the three checks matches a given click.
		if (v == btnLoginTwitter) {
			loginTwitter();
		}
		if (v == btnLogoutTwitter) {
			Log.d("GG", "OUT");
			logOutTwitter();
			// Re-checked right after logout so the login button shows again without leaving the
			// screen.
			checkTwitterLogin();
		}
		if (v == btnUpdateStatus) {
			updateTwitter();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts an analytics session for each start of the activity; onStop ends it, keeping the
		// calls paired.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Function to update status
	 * */
	class updateTwitterStatus extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Built on the activity and made non-cancelable, so the user cannot dismiss it while
			// the upload and tweet run.
			pDialog = new ProgressDialog(TwitterLogin.this);
			pDialog.setMessage("Updating to twitter...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Uploads the video to TwitPic and tweets the status
		 * */
		protected String doInBackground(String... args) {
			// The client is built from the consumer keys and the access token pair that the login
			// library stored after sign-in.
			ConfigurationBuilder conf = new ConfigurationBuilder();
			conf.setOAuthConsumerKey(twitter_consumer_key);
			conf.setOAuthConsumerSecret(twitter_secret_key);

			String shareStr = args[0];
			String access_token = T4JTwitterLoginActivity
					.getAccessToken(getApplicationContext());
			String access_token_secret = T4JTwitterLoginActivity
					.getAccessTokenSecret(getApplicationContext());

			AccessToken accessToken = new AccessToken(access_token,
					access_token_secret);
			Twitter twitter = new TwitterFactory(conf.build())
					.getInstance(accessToken);

			// Checked again here. If the upload throws, shareStr keeps the plain text and the
			// tweet still goes out without a link.
			if (VideoStampAc.video != null) {

				Configuration twitpicconf = new ConfigurationBuilder()
						.setOAuthConsumerKey(twitter_consumer_key)
						.setOAuthConsumerSecret(twitter_secret_key)
						.setMediaProviderAPIKey(
								"YOUR_TWITPIC_API_KEY")
						.setOAuthAccessToken(access_token)
						.setOAuthAccessTokenSecret(access_token_secret).build();

				ImageUpload upload = new ImageUploadFactory(twitpicconf)
						.getInstance(MediaProvider.TWITPIC);

				try {
					String url = upload.upload(VideoStampAc.video,
							" I made this video by MidaTor");

					// The URL is joined to the text with no separator: url U and text T give U
					// followed directly by T, so any space must already be in the text.
					shareStr = url + shareStr;
					Log.d("twitter", "Image uploaded, Twitpic url is " + url);
					
				} catch (Exception e) {
					Log.e("twitter", "Failed to send image");
					e.printStackTrace();
				}

			}

			// The task returns the posted text, or null when the tweet failed.
			try {
				StatusUpdate status = new StatusUpdate(shareStr);
				// getText returns the text as Twitter stored it, and that becomes the task result.
				String response = twitter.updateStatus(status).getText();
				Log.i("response", response);
				return response;
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			return null;

		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String postedText) {

			// dismiss the dialog after the tweet
			pDialog.dismiss();
			if (postedText == null) {
				Toast.makeText(getApplicationContext(), "Tweet did not post!",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Same success steps as the text-only path in updateTwitter: set the isShare flag,
			// then refresh VideoStampAc.adapter so its list redraws.
			sp.edit().putBoolean("isShare", true).commit();
			VideoStampAc.adapter.notifyDataSetChanged();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(),
							"Status tweeted successfully", Toast.LENGTH_SHORT)
							.show();
					// Clearing EditText field
					txtUpdate.setText("");
				}
			});
			// Only a posted tweet stores the share and closes the screen; a failed one stays for a
			// retry.
			finish();
		}
	}
}
