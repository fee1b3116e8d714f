/*
 * Lets a user already logged in to Facebook post either a video or a text message with a link to
 * their own profile, then closes. onCreate fills the editable share text according to the boolean
 * "video" extra and creates a UiLifecycleHelper, to which every lifecycle method forwards; the
 * helper reports session changes through the status callback, which shows or hides the share
 * controls and asks for missing publish permissions. Tapping the share image runs showWebDialog,
 * which wraps the current session in a legacy Facebook object and posts through
 * AsyncFacebookRunner to me/videos or me/feed. The session field is refreshed in onActivityResult,
 * and extras are read both when building the text and when posting.
 */
package jp.midator.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.List;

import jp.midator.R;
import jp.midator.VideoStampAc;

public class FacebookLogin extends Activity implements View.OnClickListener {
	/**
	 * Both permissions must be present for containsAll in onSessionStateChange to pass; if either
	 * is missing, both are requested again.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions", "video_upload");
	/**
	 * Tags the publish-permission request; onActivityResult forwards each result to the helper and
	 * the active session whatever its request code.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100;
	private UiLifecycleHelper uiHelper;
	FrameLayout shareContainer;
	private boolean shared = false;
	private SharedPreferences sp;
	private Bundle extras;

	private ImageButton cancel;

	private ImageView shareButton;
	private EditText shareText;
	private Button post;

	private String link = "http://app-download.example/dl/";

	private Facebook facebook;
	private String res;

	private Session session;

	@Override
	public void onBackPressed() {
		finish();
	}

	private boolean isResumed = false;

	/**
	 * Handed to UiLifecycleHelper in onCreate, so session state changes reach onSessionStateChange
	 * only after the helper exists.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * A CLOSED state hides the share controls; for an open session, OPENED_TOKEN_UPDATED re-checks
	 * permissions without touching visibility, while any other open state shows the controls. For
	 * example, a fresh login reporting OPENED makes the container visible.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state.equals(SessionState.CLOSED)) {
			shareContainer.setVisibility(View.GONE);
		}

		// Check if the session is open
		if (session != null && session.isOpened()) {
			if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
				// Ask for the permissions that are still missing
				List<String> permissions = session.getPermissions();
				if (!permissions.containsAll(PERMISSIONS)) {
					requestPublishPermissions(session);
				}
			} else {
				shareContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebookshare);

		shareContainer = (FrameLayout) findViewById(R.id.shareContainer);
		shareButton = (ImageView) findViewById(R.id.shareButton);
		shareContainer.setVisibility(View.GONE);

		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showWebDialog();
			}
		});

		shareText = (EditText) findViewById(R.id.shareText);

		extras = getIntent().getExtras();
		// The same "video" flag later decides in showWebDialog whether the text becomes a video
		// description or a feed message.
		if (extras.getBoolean("video")) {
			shareText.setText(getString(R.string.mailtitle)
					+ "\n"
					+ //
					getString(R.string.shareFb) + "\n" + link);
		}
		else {
			shareText.setText(getResources().getString(R.string.shareText) + "\n" + link);

		}

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Must be created here, before onResume and the other lifecycle methods forward to
		// uiHelper.
		uiHelper = new UiLifecycleHelper(FacebookLogin.this, callback);
		uiHelper.onCreate(savedInstanceState);

		// With no open session the container stays hidden after the toast until the callback
		// reports an open state.
		session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			shareContainer.setVisibility(View.VISIBLE);
			shareButton.setEnabled(true);
		}
		else {
			Toast.makeText(getApplicationContext(), "Please login to Facebook", Toast.LENGTH_SHORT).show();

		}
	}

	private void requestPublishPermissions(Session session) {
		if (session != null) {

			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this,
					PERMISSIONS).setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(
					REAUTH_ACTIVITY_CODE);

			session.requestNewPublishPermissions(newPermissionsRequest);
		}
	}

	public void onResume() {
		super.onResume();
		uiHelper.onResume();

		isResumed = true;
	}

	public void onPause() {
		super.onPause();
		uiHelper.onPause();

		isResumed = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		uiHelper.onActivityResult(requestCode, resultCode, data);

		// Lets the active session finish a pending permission request, then re-reads it so
		// showWebDialog uses the session with the new permissions.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		session = Session.getActiveSession();
	}

	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		// Only the cancel view finishes the activity, with a fade instead of the default
		// transition.
		if (v == cancel) {
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}

	}

	public void hideKeyboard() {
		// hide virtual keyboard
		if (getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
			InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Reads until read returns -1, appending only the len bytes each pass actually filled; a
	 * 2500-byte stream arrives as 1024, 1024 and 452 bytes and yields a 2500-byte array. The whole
	 * content is held in memory, and the caller closes the stream.
	 */
	public byte[] readBytes(InputStream inputStream) throws IOException {
		// this dynamically extends to take the bytes you read
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		// this is storage overwritten on each iteration with bytes
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		// we need to know how may bytes were read to write them to the byteBuffer
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}

		// and then we can return your byte array.
		return byteBuffer.toByteArray();
	}

	/**
	 * A new Facebook wrapper is built on each tap around the session field, so it reflects any
	 * session refreshed in onActivityResult.
	 */
	public void showWebDialog() {
		facebook = new Facebook(getResources().getString(R.string.fbapp_id));
		facebook.setSession(session);
		AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);

		// The first tap without "video_upload" only starts the permission request; a later tap
		// does the upload.
		if (extras.getBoolean("video")) {
			List<String> permissions = session.getPermissions();
			// Without the upload permission it is asked for and nothing is sent; the next tap uploads.
			if (!permissions.contains("video_upload")) {
				List<String> upload = Arrays.asList("video_upload");
				Session.NewPermissionsRequest req = new Session.NewPermissionsRequest(this, upload);
				session.requestNewPublishPermissions(req);
				return;
			}
			// The dialog is dismissed in onComplete or in the catch blocks below.
			final ProgressDialog dialog = ProgressDialog.show(this, "",
					getString(R.string.upload), true);
			dialog.show();
			FileInputStream is;
			try {
				is = new FileInputStream(VideoStampAc.video);
				Log.i("file", VideoStampAc.video.getAbsolutePath());
				byte[] data = readBytes(is);
				is.close();
				Bundle videoParams = new Bundle();
				// The bytes go under the "video.mov" key with a QuickTime content type, and the
				// edited share text is the description.
				videoParams.putString("contentType", "video/quicktime");
				videoParams.putByteArray("video.mov", data);
				videoParams.putString("description", shareText.getText().toString());
				// The request runs off the UI thread; every listener callback ends in
				// onBackPressed, which finishes this activity.
				mAsyncRunner.request("me/videos", videoParams, "POST", new AsyncFacebookRunner.RequestListener() {

					@Override
					public void onMalformedURLException(MalformedURLException e, Object state) {
						e.printStackTrace();
						onBackPressed();
					}

					@Override
					public void onIOException(IOException e, Object state) {
						e.printStackTrace();
						onBackPressed();
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e, Object state) {
						onBackPressed();
					}

					@Override
					public void onFacebookError(FacebookError e, Object state) {
						onBackPressed();
						e.printStackTrace();
					}

					@Override
					public void onComplete(String response, Object state) {
						shared = true;
						dialog.dismiss();
						res = response;
						onBackPressed();
					}
				}, null);
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
				dialog.dismiss();
			}
			catch (IOException e) {
				e.printStackTrace();
				dialog.dismiss();
			}

		}
		else {
			// The feed post sends the edited text as the message plus the link field as the shared
			// URL.
			final ProgressDialog share = ProgressDialog.show(this, "", "Sharing a post...", true);
			share.show();
			Bundle param = new Bundle();
			param.putString("message", shareText.getText().toString());
			param.putString("link", link);
			mAsyncRunner.request("me/feed", param, "POST", new AsyncFacebookRunner.RequestListener() {

				@Override
				public void onMalformedURLException(MalformedURLException e, Object state) {
					onBackPressed();
				}

				@Override
				public void onIOException(IOException e, Object state) {
					share.dismiss();
					onBackPressed();
				}

				@Override
				public void onFileNotFoundException(FileNotFoundException e, Object state) {
					onBackPressed();

				}

				@Override
				public void onFacebookError(FacebookError e, Object state) {
					onBackPressed();

				}

				@Override
				public void onComplete(String response, Object state) {
					res = response;
					// Record the share in preferences, then ask VideoStampAc's adapter to redraw on
					// the UI thread, as the request answers on its own thread.
					sp.edit().putBoolean("isShare", true).commit();
					runOnUiThread(new Runnable() {
						public void run() {
							VideoStampAc.adapter.notifyDataSetChanged();
						}
					});
					shared = true;
					share.dismiss();
					onBackPressed();
				}

			}, null);
		}
	}

	/**
	 * The Flurry session opened here is closed in onStop, so the two calls pair across each
	 * visible period.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
