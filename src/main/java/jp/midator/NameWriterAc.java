/*
 * Lets the user enter one name for position 1 or 3, as given by the "from" extra, pre-filled from
 * the "name" extra. The watcher sets maxLength from the first character, 12 when it is multi-byte
 * and 24 otherwise. While the text is longer than that, it shows a warning and disables done. The
 * done button, or an IME action on non-empty text, calls addAndBack, which returns the name and
 * "from" with RESULT_OK, or closes with no result when the name is too long. onRestart advances
 * the same preference counter and rating popup as MessageEdit.
 */
package jp.midator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import jp.midator.utils.RatePop;

public class NameWriterAc extends Activity implements View.OnClickListener{

	private TextView cancel;
	private TextView header;
	private EditText nameEdit;
	private TextView done;
	
	private int clickPosition;
	private Bundle bundle;
	
	private RelativeLayout headLin;
	
	private InputMethodManager imm;
	private TextView warning;
	private SharedPreferences	sp;
	
	private TextView desc;
	
	/**
	 * Starts at 10 and changes only in onTextChanged, so until the first edit a pre-filled name is
	 * measured against 10.
	 */
	private int 		maxLength	= 10;
	
	private void ratePop(){
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				RatePop popAlert=new RatePop(NameWriterAc.this,getLayoutInflater());
				popAlert.show();

				}
			});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.name_writer);
		
		sp = PreferenceManager.getDefaultSharedPreferences(this);
			
			
			headLin  = (RelativeLayout)findViewById(R.id.nameheadLin);
			
			int head = (int) (getResources().getDisplayMetrics().heightPixels * VideoStampAc.head_size);
			headLin.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,head));
			
			bundle = getIntent().getExtras();

			header  = (TextView)findViewById(R.id.headerText);
			cancel  = (TextView)findViewById(R.id.name_cancel);
			done = (TextView)findViewById(R.id.name_done);
			
			done.setOnClickListener(this);
			cancel.setOnClickListener(this);
			
			nameEdit = (EditText)findViewById(R.id.name_edit);
			
			
			desc = (TextView)findViewById(R.id.desc);
			
			
			// Any value other than 1 or 3 leaves the layout's header, hint and description as they
			// are.
			switch (bundle.getInt("from", 1)) 
			{
				case 1:
					header.setText(1+" "+getResources().getString(R.string.name_edit_head));
					nameEdit.setHint(getResources().getString(R.string.insertName));
					
					desc.setText(getResources().getString(R.string.ballonone));
				
					break;

				case 3:
					header.setText(3+" "+getResources().getString(R.string.name_edit_head));
					nameEdit.setHint(getResources().getString(R.string.insertFName));
					desc.setText(getResources().getString(R.string.ballonthree));
					break;	

			}
				
			String name = bundle.getString("name");
				
				if(name.length() > 0)
				{
					// Added before the watcher is attached, so loading the name neither changes
					// maxLength nor shows the warning.
					nameEdit.append(name);
				}
		clickPosition = bundle.getInt("from", 1);
		nameEdit.requestFocus();	
		
		 imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	  
	  warning = (TextView)findViewById(R.id.warning);
	  
	  nameEdit.addTextChangedListener(textWatcher);
	  
	  
	  nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView v, int actionId,
                  KeyEvent event) {
              boolean handled = false;
              // IME_ACTION_UNSPECIFIED (0) lets a plain Enter submit too. The action is
              // consumed even when the field is empty, and then nothing happens.
              if (actionId == EditorInfo.IME_ACTION_SEND||
                  actionId == EditorInfo.IME_ACTION_DONE||
                  actionId == EditorInfo.IME_ACTION_GO||
                  actionId == EditorInfo.IME_ACTION_NEXT ||
                  actionId == EditorInfo.IME_ACTION_SEARCH ||
                  actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
              {
            	  if(nameEdit.getText().length() > 0)
                  {
            		  addAndBack();
                  }
            	  
                 handled = true;
              }
              return handled;
          }
      });

	}
	
	
	public TextWatcher textWatcher = new TextWatcher() {

		        int currentLength	=0;
		        
		         @Override
		         public void onTextChanged(CharSequence s, int arg1, int arg2,
		                 int arg3) {
		        	 // The limit depends on whether the first character is multi-byte
		        	 if(nameEdit.getText().toString().length() > 0)
			         {
			        	 // Uses the first character of the whole text: "あb" gives a limit of 12,
			        	 // "bあ" gives 24. An emptied field keeps the last limit.
			        	 char chars = s.charAt(0);
			        	 String		atInd = 	chars+"";
		           		 Log.e("GG", atInd.getBytes().length+"");
			           	if(atInd.getBytes().length > 1)
			           	{
			           		maxLength = 12;
			           	}
			           	else
			           	{
			           		maxLength = 24;
			           	
			           	}
			         }

		         }

		         @Override
		         public void beforeTextChanged(CharSequence s, int arg1,
		                 int arg2, int arg3) {
		                // Length before the change, compared in afterTextChanged to tell a
		                // deletion from an insertion.
		                currentLength = s.toString().length();
		               
		            }

		         @SuppressWarnings("all")
				@Override
		         public void afterTextChanged(Editable s) {
		        
		        	 // A shorter text means a deletion, which is checked at once even while a
		        	 // composition is in progress.
		        	 if (s.toString().length() < currentLength) 
		        	 {
		        		 
		        		 if (nameEdit.getText().toString().length() > maxLength) 
		        		 {
		        			 warning.setVisibility(TextView.VISIBLE);
							  done.setEnabled(false);
							  done.setTextColor(getResources().getColor(R.color.grey));
		        		 }
		        		 else{
		        			 warning.setVisibility(TextView.INVISIBLE);
		        			 done.setEnabled(true);
		        			 done.setTextColor(getResources().getColor(R.color.blue));
		        		 }
		        		 
		        		 
		        	 }
		        	 else
		        	 {
		        		 boolean isEdited = false;
					
					
					Object[] spansToRemove = s.getSpans(0, s.length(), Object.class);  
					
					// Text still being composed by the IME is left alone
					if (spansToRemove != null && spansToRemove.length > 0) 
					{  
					
					  for (Object span : spansToRemove) { 
					    if ((s.getSpanFlags(span) & Spanned.SPAN_COMPOSING) == Spanned.SPAN_COMPOSING) 
					    {  
					       isEdited = true; 
					    } 
					  } 
					} 
					
						Log.e("OBJ", "*********************");
					if(!isEdited)
					{
					
		        	 // Thirteen characters starting with a multi-byte one exceed 12, so the
		        	 // warning shows and done greys out. Thirteen ASCII characters are under 24
		        	 // and pass.
		        	 if (nameEdit.getText().toString().length() > maxLength) 
		        	 {
		        		 warning.setVisibility(TextView.VISIBLE);
						  
						  done.setEnabled(false);
						  done.setTextColor(getResources().getColor(R.color.grey));
		        	 }
		        	 else
		        	 {
		        		 warning.setVisibility(TextView.INVISIBLE);
		        		 done.setEnabled(true);
		        		 done.setTextColor(getResources().getColor(R.color.blue));
		        		 
		        	 }
		        	 }
		        	 else
						{
							Log.v("", "notDone");
						}
		        	 
		        	 }
	               
	         }
	     };
	 
/**
 * Finishing without setResult leaves the result at RESULT_CANCELED, so an over-long name is
 * dropped rather than returned.
 */
private void addAndBack() {
	if(nameEdit.getText().toString().length() > maxLength)
	finish();
else
	{
	Intent intent = new Intent();
	intent.putExtra("from",clickPosition);
	intent.putExtra("text", nameEdit.getText().toString());
	setResult(Activity.RESULT_OK, intent);
	// onBackPressed sets VideoPreAC.isedit and hides the keyboard before finishing.
	onBackPressed();
	}
	}

	@Override
	public void onClick(View v) {
		
		if(v == cancel)
		{
			// Repeats onBackPressed's steps directly, so cancel closes with no result set.
			VideoPreAC.isedit = true;
			nameEdit.requestFocus();	
			imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);	
			finish();		
		}
		if(v == done)
			addAndBack();
	}
	
	@Override
	protected void onRestart() {
        VideoPreAC.res = false;
		
		// Same keys as MessageEdit, so restarts of either screen advance one shared counter. With
		// rate 1, every third restart shows the popup and resets count to 1.
		int count=sp.getInt("count",1);
        Log.i("app count ",count+" status"+sp.getInt("rate", 1));
        if(count>2 && sp.getInt("rate", 1)<2) {
        	count=1;
        	
        	ratePop();
            
        } else {
        	if(sp.getInt("rate", 1)==3)	{
        		
                ratePop();
            }
        	count++;
        }
        sp.edit().putInt("count",count).commit();
        
        super.onRestart();
	
	
	}
	
	@Override
	public void onBackPressed() {
	
		VideoPreAC.isedit = true;
		imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);	
	finish();
	super.onBackPressed();
}

	@Override
	protected void onStart() {
		super.onStart();
        // The analytics session spans onStart to onStop.
        FlurryAgent.onStartSession(NameWriterAc.this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
        FlurryAgent.onEndSession(NameWriterAc.this);
	}
}
