/*
 * Shows one section's pictures as a grid of square thumbnails with an ad footer, and opens a
 * preview screen when a thumbnail is tapped while online. The first row's category decides extra
 * layers: one special category gets a share prompt laid over the grid until the "isShare"
 * preference is set, and a second, Japanese-only category gets a passcode overlay and loses the ad
 * footer. onCreateView builds the root view and grid, onActivityCreated fills the adapter and adds
 * any overlay, and onResume removes overlays and the footer once their conditions hold. Each step
 * relies on fields the earlier one set.
 */
package jp.midator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.List;
import java.util.Locale;

import jp.midator.database.DatabaseAdapter;
import jp.midator.utils.FacebookLogin;
import jp.midator.utils.TwitterLogin;
import jp.midator.utils.Utils;

import midator.MidaTorApp;

//Grid Fragment
public class GridFragment extends Fragment implements View.OnClickListener {

	// login button
	private TextView fb;
	private TextView tw;
	/**
	 * Section being shown. It is reloaded from the arguments in onActivityCreated, and its first
	 * row's categoryID selects the special handling.
	 */
	SectionInfo info;
	private LayoutInflater inf;
	private DatabaseAdapter databaseAdapter;

	/**
	 * The section is also kept in the arguments bundle, so a fragment rebuilt by the system takes
	 * it back from there in onActivityCreated.
	 */
	public static GridFragment newInstance(SectionInfo content) {
		GridFragment f = new GridFragment();
		f.info = content;
		Bundle args = new Bundle();
		args.putSerializable("info", content);
		f.setArguments(args);
		return f;
	}

	// Size of thumbnail vs Screen size
	private double thumb_size = 0.2875;

	private GridViewWithFooter mainGrid;
	private Tracker tracker;
	private AQuery query;
	/**
	 * Share prompt and passcode overlay. Each stays null until onActivityCreated inflates it and
	 * adds it to v.
	 */
	private View special = null;
	private View special_new = null;
	private SharedPreferences sp;
	private VideoAdapter adapter;
	/**
	 * Appended to the share text that onClick builds for the tweet.
	 */
	private String link = "http://app.example/dl/";
	public View footerView;
	/**
	 * Root view from onCreateView. Overlays are added to it and removed from it, and hideKeyboard
	 * uses its window token.
	 */
	ViewGroup v;

	@Override
	public void onDestroy() {
		super.onDestroy();
	};

	@Override
	public void onResume() {
		super.onResume();
		if (info != null) {
			// Category IDs are compared as strings and the first row decides the category, so
			// rowArray must not be empty. The Japanese passcode category takes the first branch;
			// other IDs starting with "8", and "9999", take the else branch.
			if (checkIsSpecialNewCategory() || (!info.rowArray.get(0).categoryID.startsWith("8") && !info.rowArray.get(0).categoryID.equals(MidaTorApp.SPECIAL_CATID))) {
				if (checkIsSpecialNewCategory()) { // for new special category
					if (mainGrid != null) {
						mainGrid.removeFooterView(footerView); // remove google adview from footer
					}
					// onActivityCreated adds the passcode overlay on every rebuild of the page; it
					// is removed again once databaseAdapter reports the passcode was entered.
					if (databaseAdapter.isEntered()) {
						try {
							v.removeView(special_new);
						} catch (Exception e) {
						}
					}
				}
			} else {

				if (sp.getBoolean("isShare", false)) {
					if (special != null) {
						v.removeView(special);
					}
				}
				if (mainGrid != null) {
					mainGrid.removeFooterView(footerView); // remove google adview from footer
				}
			}
		}
	}

	/**
	 * True only for SPECIAL_CATID_NEW when the default locale's language is displayed as its
	 * Japanese name, so on any other locale that category is shown as a plain grid.
	 * getDisplayLanguage names the language in the default locale itself, which is why the
	 * comparison string is in Japanese.
	 */
	private boolean checkIsSpecialNewCategory() {
		return info.rowArray.get(0).categoryID.equals(MidaTorApp.SPECIAL_CATID_NEW)
				&& Locale.getDefault().getDisplayLanguage().equals("日本語");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Database declaration
		databaseAdapter = new DatabaseAdapter(getActivity());
		// GoogleAnalytics declaration
		tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(R.string.ga_trackingId));
		// AQuery for QueryData
		query = new AQuery(getActivity());
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Overwrites the field set by newInstance, so a fragment recreated by the system still has
		// its section.
		info = (SectionInfo) getArguments().getSerializable("info");

		// Any exception in this setup is caught and dropped without a message, and the steps after
		// it are not done.
		try {
			adapter = new VideoAdapter(getActivity(), 0, 0, info.rowArray);
			// mainGrid and v come from onCreateView, which runs before this method.
			mainGrid.setAdapter(adapter);
			if (info.rowArray.get(0).categoryID.equals(MidaTorApp.SPECIAL_CATID)) {
				// The share prompt is only added while "isShare" is unset; onResume removes it
				// once the preference turns true.
				if (!sp.getBoolean("isShare", false)) {
					special = getActivity().getLayoutInflater().inflate(R.layout.special_cat, null);
					fb = (TextView) special.findViewById(R.id.spec_fb);
					tw = (TextView) special.findViewById(R.id.spec_tw);
					fb.setOnClickListener(this);
					// The prompt itself gets this listener so taps on it are consumed. onClick
					// acts only on fb and tw, so these taps do nothing else.
					special.setOnClickListener(this);
					tw.setOnClickListener(this);
					v.addView(special, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				}
			} else if (checkIsSpecialNewCategory()) { // for new special category
				special_new = getActivity().getLayoutInflater().inflate(R.layout.special_cat_new, null);
				final ScrollView specialScroll = (ScrollView) special_new.findViewById(R.id.special_new_scroll);
				final EditText passcodeEditText = (EditText) special_new.findViewById(R.id.special_new_passcode);
					
				special_new.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout()
						{
							int keypadHeight;
							// Height of the part the overlay does not cover, used to sense the
							// soft keyboard. With a 1920 px root and a 1100 px overlay the gap is
							// 820, above 100, so a scroll to the bottom is posted after the
							// current layout to keep the passcode field in sight.
							keypadHeight = special_new.getRootView().getHeight() - special_new.getHeight();
							if (keypadHeight > 100) {
								specialScroll.post(
								                new Runnable() {
								                    @Override
								                    public void run() {
								                        specialScroll.fullScroll(ScrollView.FOCUS_DOWN);
								                    }
								                });
							}
					  }
					});
				
				passcodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
							@Override
							public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
								// Only the Done key checks the passcode. Returning true marks
								// every editor action as handled, which skips the default
								// handling.
								if (actionId == EditorInfo.IME_ACTION_DONE) {
									
										if (databaseAdapter.checkPasscode(passcodeEditText.getText().toString())) {
											passcodeMatch(passcodeEditText);
										} else {
											passcodeNotMatch();
										}
								}
								return true;
							}
						});
					passcodeEditText.addTextChangedListener(new TextWatcher() {
						
						 @Override
						 public void onTextChanged(CharSequence s, int start, int before, int count) {
						    // Keeps at most 4 characters by dropping the last one. "12345" becomes
						    // "1234"; a longer paste shrinks in nested calls from setText, so the
						    // cursor goes to the end of the text that is left, not of s.
						    if (s.length() > 4) {
						        passcodeEditText.setText(s.subSequence(0, s.length() - 1));
						        passcodeEditText.setSelection(passcodeEditText.length());
						    }
						 }
						

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});
					special_new.findViewById(R.id.special_new_underline_text).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							hideKeyboard();
							// The keyboard is hidden before the browser opens the link from the
							// string resources.
							Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						            Uri.parse(getString(R.string.special_text_new_link)));
							    startActivity(browserIntent);
						}
						
					});
					// Taps on the body only dismiss the keyboard.
					special_new.findViewById(R.id.special_new_scroll_body).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							hideKeyboard();
							
						}
						
					});
					special_new.findViewById(R.id.special_new_btn).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Same check as the Done key, so both paths end in passcodeMatch or
							// passcodeNotMatch.
							if (databaseAdapter.checkPasscode(passcodeEditText.getText().toString())) {
								passcodeMatch(passcodeEditText);
							} else {
								passcodeNotMatch();
							}
						}
					});
					// Added last and at full size, so it covers the grid and takes its touches
					// until it is removed.
					v.addView(special_new, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Shows the mismatch text with a single OK button that dismisses the dialog; the entered text
	 * stays in the field.
	 */
	private void passcodeNotMatch() {
		final AlertDialog alertNotMatch = new AlertDialog.Builder(getActivity()).create();
		alertNotMatch.setMessage(getResources().getString(R.string.special_text_new_password_notmatch));
		alertNotMatch.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertNotMatch.dismiss();
					}

				});
		alertNotMatch.show();
	}

	/**
	 * Removes the overlay from this view and logs the unlock, with SPECIAL_CATID_NEW placed
	 * between the brackets of the event name. Any error is logged, not rethrown.
	 */
	private void passcodeMatch(EditText passcodeEditText) {
		try {
			hideKeyboard();
			v.removeView(special_new);
			Utils.sendEventToGA(getActivity(), String.format("btn_j_cate_[%s]_unlock", MidaTorApp.SPECIAL_CATID_NEW));
		} catch (Exception e) {
			Log.e("Video Sticker",""+e);
		}
	}

	private void hideKeyboard() {
		
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
		// The grid's own window token, as a view may have no focus yet.
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inf = inflater;
		v = (ViewGroup) inflater.inflate(R.layout.grid_frag, null);
		mainGrid = (GridViewWithFooter) v.findViewById(R.id.mainGrid);
		//create footer for google adview
		footerView = inflater.inflate(R.layout.rootadview, null);
		// The ad footer is added here, before onActivityCreated sets the adapter; onResume may
		// remove it again for special categories.
		mainGrid.addFooterView(footerView);
		// Not retained, so a configuration change builds a new fragment that reads its section
		// from the arguments.
		setRetainInstance(false);
		return v;
	}

	// custom adapter for video list
	private class VideoAdapter extends ArrayAdapter<Picture> {
		/**
		 * Must be an Activity, since getView casts it to get the inflater.
		 */
		Context mContext;

		/**
		 * The resource IDs are passed as 0 because getView inflates video_item itself and never
		 * uses the default row view.
		 */
		public VideoAdapter(Context context, int resource, int textViewResourceId, List<Picture> objects) {
			super(context, resource, textViewResourceId, objects);
			mContext = context;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			final Picture data = getItem(position);

			ViewHolder holder;
			// A new row is inflated only when there is none to reuse. Its child views are cached
			// in a ViewHolder tag so that recycled rows skip findViewById.
			if (row == null) {
				row = ((Activity) mContext).getLayoutInflater().inflate(
						R.layout.video_item, null);
				holder = new ViewHolder();
				holder.thumb = (ImageView) row.findViewById(R.id.videoThumb);
				holder.newFlag = (TextView) row.findViewById(R.id.newFlag);
				holder.prog = (ProgressBar) row.findViewById(R.id.Imgprog);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			// Set on every call, since a recycled row may still show the flag of its previous
			// item.
			if (data.isNew) {
				holder.newFlag.setVisibility(View.VISIBLE);
			} else {
				holder.newFlag.setVisibility(View.GONE);
			}

			// Thumbnails are square at 28.75% of screen width: 1080 px gives 310.5, which is cut
			// to 310 px, with 10 px left and top margins.
			int width = (int) (getResources().getDisplayMetrics().widthPixels * thumb_size);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
			params.setMargins(10, 10, 0, 0);
			holder.thumb.setLayoutParams(params);

			// Loads the URL made of the thumbURL resource, the file name and ".png" into the
			// thumbnail, showing the progress bar meanwhile. Memory and file caching are on, and
			// there is no target width or fallback image.
			query.id(holder.thumb)
					.progress(holder.prog)
					.image(getResources().getString(R.string.thumbURL)
							+ data.fileName + ".png", true, true, 0, 0, null, -1);

			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Without a network, only a short toast is shown and nothing starts.
					if (Utils.isNetworkAvailable(mContext)) {

						Bundle b = new Bundle();
						b.putSerializable("pic", data);
						// The section's own categoryID goes with the picture, while the ad lookup
						// below matches the first row's categoryID.
						b.putString("catid", info.categoryID);
						Intent i = new Intent(getActivity(),
								VideoPreAC.class);

						i.putExtras(b);
						startActivity(i);

						// Copies the ad fields of the first data entry whose "category" matches
						// into MidaTorApp statics; if none matches, the previous values stay.
						for (int index = 0; index < MidaTorApp.data.size(); index++) {
							if (MidaTorApp.data.get(index)
									.get(MidaTorApp.KEY_CATEGORY)
									.equals(info.rowArray.get(0).categoryID)) {
								MidaTorApp.adImage = MidaTorApp.data
										.get(index).get(MidaTorApp.KEY_ADIMAGE);
								MidaTorApp.adUnitId = MidaTorApp.data
										.get(index).get(MidaTorApp.KEY_ADUNITID);
								MidaTorApp.adLink = MidaTorApp.data
										.get(index).get(MidaTorApp.KEY_ADLINK);
								MidaTorApp.category = MidaTorApp.data
										.get(index).get(MidaTorApp.KEY_CATEGORY);
								break;
							}
						}
					} else {
						Toast.makeText(mContext,
								getResources().getString(R.string.noNet),
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			return row;
		}
	}

	/**
	 * Child views of one grid row, stored as the row's tag for reuse.
	 */
	class ViewHolder {
		ImageView thumb;
		TextView newFlag;
		ProgressBar prog;
	}

	@Override
	public void onClick(View v) {
		// Opens the FacebookLogin screen with "video" false and logs the tap.
		if (v == fb) {
			Bundle b = new Bundle();
			b.putBoolean("video", false);
			Intent i = new Intent(getActivity(), FacebookLogin.class);
			i.putExtras(b);
			startActivity(i);
			Utils.sendEventToGA(getActivity(),getActivity().getResources().getString(R.string.GAfb));
		}
		if (v == tw) {
			// Static fields on VideoStampAc are set before TwitterLogin starts: no video, and a
			// text of share text, newline, hash tag, space and link.
			VideoStampAc.video = null;
			Intent i = new Intent(getActivity(), TwitterLogin.class);
			VideoStampAc.twitt = getString(R.string.shareText) + "\n"
					+ getActivity().getResources().getString(R.string.hashTag)+" "+link;
			
			startActivity(i);
			Utils.sendEventToGA(getActivity(),getActivity().getResources().getString(R.string.GAtw));
		}
	}
	
}
