/*
 * Lets the user edit a message of at most two lines, with a per-line limit set by the "from"
 * extra, and returns it to the caller. Each committed text change runs checkReturnNewLine, which
 * may break one long line in two, and checkError. checkError recomputes the limit, sets the error
 * text and enables or disables done. onClick hands back the text and "from" with RESULT_OK only
 * while the error text is empty. onRestart shares a restart counter and rating popup with
 * NameWriterAc through the same default preference keys.
 */
package jp.midator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import jp.midator.utils.RatePop;

public class MessageEdit extends Activity implements View.OnClickListener{

	private TextView cancel;
	private EditText edit;
	private TextView done;
	
	private Bundle bundle;
	private int clickPosition;
	
	private RelativeLayout headLin;
	
	/**
	 * Per-line limit in effect. checkError resets it to mainMaxCount, and both checks halve it
	 * when a line holds a character of more than one byte.
	 */
	private int 		max;
	/**
	 * Base per-line limit chosen in onCreate from the "from" extra: 14 for 1 and 3, 20 for 2.
	 */
	private int 		mainMaxCount;
	private TextView 	error;
	
	float characters;
	
	private InputMethodManager  		imm;
	private SharedPreferences			sp;

	/**
	 * Shows the rating popup, posted to the UI thread.
	 */
	private void ratePop(){
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				RatePop popAlert=new RatePop(MessageEdit.this,getLayoutInflater());
				popAlert.show();

				}
			});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_msg);
		
				error =  (TextView)findViewById(R.id.edit_error);
				
				sp = PreferenceManager.getDefaultSharedPreferences(this);
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				
				headLin  = (RelativeLayout)findViewById(R.id.message_headLin);
				cancel   = (TextView)findViewById(R.id.message_cancel);
				
				//HEADER
				int head = (int) (getResources().getDisplayMetrics().heightPixels * VideoStampAc.head_size);
				headLin.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,head));
				
				bundle = getIntent().getExtras();

				TextView tv = (TextView)findViewById(R.id.headerText);
				
				TextView excedText = (TextView)findViewById(R.id.limitText);
					// A missing extra counts as 1. A value outside 1 to 3 matches no case and
					// leaves mainMaxCount at its default of 0.
					clickPosition = bundle.getInt("from", 1);
					
					switch (bundle.getInt("from", 1))
					{
						case 1:	
						
								mainMaxCount = 14;
								tv.setText(1+" "+ getResources().getString(R.string.name_edit_head));
								excedText.setText(R.string.namelimit);
							break;
							
						// Value 2 keeps the layout's own header and limit texts and only sets the
						// limit to 20.
						case 2:	
							mainMaxCount = 20;
							break;
						case 3:
						
								mainMaxCount = 14;
								tv.setText(3+" "+ getResources().getString(R.string.name_edit_head));
								excedText.setText(R.string.namelimit);
								
							break;	
					}
					max = mainMaxCount;
		
				
					edit = (EditText)findViewById(R.id.edit_edit);
					// The starting text is trimmed and added before the watcher is attached, so it
					// is not split or checked until the first edit.
					edit.append(bundle.getString("text").trim());

				done = (TextView)findViewById(R.id.edit_done);
				done.setOnClickListener(this);
				cancel.setOnClickListener(this);
				
				
				 DisplayMetrics dm = new DisplayMetrics();
		         getWindowManager().getDefaultDisplay().getMetrics(dm);
		         characters = edit.getTextSize();
			
		    edit.requestFocus();	
		    // Asks for the soft keyboard to be shown whenever this window gets input focus.
		    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

			edit.addTextChangedListener(new TextWatcher() {

				
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
					
				}
				
				int currentLength	=0;
				
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
					
					currentLength = arg0.toString().length();
	               
	            }
				
				// Breaks a single over-long line into two lines
				public void checkReturnNewLine(Editable text){
					
					// split drops trailing empty strings, so "ab\n" gives one line and a newline
					// at the very end is not counted as a line.
					String 	  textAr[] = text.toString().split("\n");
					checkMax(textAr);
					
					if(!text.toString().contains("\n"))
		              {
		               	 if(text.toString().length() > max)
		                  {
		                  // The split point is 10, or max when that is smaller. With 15 ASCII
		                  // characters and max 14, the line becomes the first 10 characters, a
		                  // newline, then the last 5; 8 multi-byte names with max 7 split after 7.
		                  int split = Math.min(10, max);
		                  String firstLine = text.toString().substring(0, split);	
		                  String  secondLine = text.toString().substring(split, text.toString().length());
		                  // setText runs this watcher again. That pass finds the newline and does
		                  // not split again, and the cursor is then moved back to the end.
		                  edit.setText(firstLine+"\n"+secondLine);
		                  edit.setSelection(edit.getText().length());
		                 }
		            }
					checkError();
				}
				@Override
	            public void afterTextChanged(Editable s) {

					Log.e("after", "cha");
					boolean isEdited = false;
					
					// Gathers spans of every type over the whole text so the loop can look for one
					// flagged as composing.
					Object[] spansToRemove = s.getSpans(0, s.length(), Object.class);  
					 
					Log.e("OBJ", "*********************");
					// Text still being composed by the IME is left alone
					if (spansToRemove != null && spansToRemove.length > 0) 
					{  
					
					  for (Object span : spansToRemove) { 
						  Log.e("OBJ", span.toString());
					    if ((s.getSpanFlags(span) & Spanned.SPAN_COMPOSING) == Spanned.SPAN_COMPOSING) 
					    {  
					       isEdited = true; 
					    } 
					  } 
					}  
						
					
						Log.e("OBJ", "*********************");
					if(!isEdited)
					{
					
						// checkReturnNewLine already ends with checkError; the call below repeats
						// it on the text as it stands after any split.
						checkReturnNewLine(s);
					
						checkError();
					
					}
					else
					{
						Log.v("done", "NOTDONE");
					}
					
					
	            }
				
			});
		
	}

	// Halves the limit when a line holds a multi-byte character
	private void checkMax(String[] textAr) {
		
		// max is only lowered here, never restored; the reset to mainMaxCount happens in
		// checkError. With mainMaxCount 14, one multi-byte character in any line gives 7.
		for(int i = 0 ; i < textAr.length ; i ++)
             {
            		
            		String		atInd = 	textAr[i];
            		char[] isJap 	  =   atInd.toCharArray();
            		
            		for (int j = 0; j < isJap.length; j++)
            		{
            		     String strPerChar =  isJap[j]+"";
            		     
            		     // getBytes uses the platform default charset, which on Android is UTF-8,
            		     // so any non-ASCII character counts as more than one byte.
            		     if(strPerChar.getBytes().length > 1)
            		     {
            		    	max = mainMaxCount / 2; 
            		     }
            		}
            		
            		
             }
		
		
		
}

	/**
	 * Reads the editor's current text rather than the watcher's Editable. It restarts from
	 * mainMaxCount, so a halving does not outlast the removal of multi-byte characters.
	 */
	private void checkError() {
		
		max = mainMaxCount;
		String 	  textAr[] = edit.getText().toString().split("\n");
		 boolean firstLineFull = false;
		 boolean secondLineFull = false;
		
		for(int i = 0 ; i < textAr.length ; i ++)
        {
       		
       		String		atInd = 	textAr[i];
       		char[] isJap 	  =   atInd.toCharArray();
       		
       		for (int j = 0; j < isJap.length; j++)
       		{
       		     String strPerChar =  isJap[j]+"";
       		     
       		     if(strPerChar.getBytes().length > 1)
       		     {
       		    	max = mainMaxCount / 2; 
       		     }
       		}
       		
       		
       		// The limit is lowered as lines are scanned, so a multi-byte character in the first
       		// line also halves the check for the second line. One found only in the second line
       		// leaves the first line checked at the full limit. With mainMaxCount 20, 11 ASCII
       		// characters pass, but one multi-byte character plus 10 ASCII (11 in all, over 10)
       		// mark the line full.
       		if(atInd.length()> max)
            {		 
            	done.setEnabled(false);
            	done.setTextColor(getResources().getColor(R.color.grey));
            	
            	
            	// Only the first two lines feed the error message; a third line is handled after
            	// the message is chosen.
            	if(i == 0)
            	{
            		firstLineFull = true;
            	}
            	if(i == 1)
            	{
            		secondLineFull = true;
            	}
            	
            } 
        }
		
		// The message chosen here is what onClick tests before accepting done.
		if(firstLineFull && secondLineFull)
		{
			error.setText(getResources().getString(R.string.onesecst_line_error));
		}
		else if(!firstLineFull && secondLineFull)
		{
			error.setText(getResources().getString(R.string.secst_line_error));
		}
		else if(firstLineFull && !secondLineFull)
		{
			error.setText(getResources().getString(R.string.onest_line_error));
		}
		else
		{
			error.setText("");
			done.setEnabled(true);
        	done.setTextColor(getResources().getColor(R.color.blue));
		}
		
		
		//NEW LINE / ONLY TWO LINES AVALIBLE
		if(textAr.length > 2)
		{
			// More than two lines greys out and disables done without changing the error text.
			done.setTextColor(getResources().getColor(R.color.grey));
        	done.setEnabled(false);
		}
		else
		{
			done.setEnabled(true);
		}
        	
	}

	/**
	 * The two checks are independent. A tap on done is ignored unless the error text is empty.
	 */
	@Override
	public void onClick(View v) {
		
		if(v == cancel)
			onBackPressed();
		
		if(v == done)
			if(error.getText().toString().length()  < 1 )
			{
			Intent intent = new Intent();
			intent.putExtra("text", edit.getText().toString());
			intent.putExtra("from",clickPosition);
			// The text goes back with its newline, if any, so the caller gets both lines in one
			// string.
			setResult(Activity.RESULT_OK, intent);
			onBackPressed();
			}
		
	}
	@Override
	public void onBackPressed() {
		
		 // Runs for cancel, for an accepted done and for the back key alike, setting
		 // VideoPreAC.isedit before the screen closes.
		 VideoPreAC.isedit = true;
		 	edit.requestFocus();
		    // Hides the keyboard through the editor's window token before finish closes the
		    // screen.
		    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);	

		 finish();
		super.onBackPressed();
	}
	
	@Override
    protected void onRestart() {
		
        VideoPreAC.res = false;
        
        // Both keys default to 1. With rate 1, successive restarts store count 2, then 3, then
        // show the popup and store 1, so the popup comes every third restart. Rate 3 shows it on
        // every restart, and rate 2 never does.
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
        // commit writes synchronously, and NameWriterAc reads and advances the same "count" key.
        sp.edit().putInt("count",count).commit();
        
        super.onRestart();
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		Log.e("GG", "asdasdas");
		
		
	    // Only the release of the D-pad centre key is swallowed. Its press and every other key go
	    // through normal dispatch.
	    if (event.getAction() == KeyEvent.ACTION_UP) {
	        switch (event.getKeyCode()) {
	            
	            
	            case KeyEvent.KEYCODE_DPAD_CENTER:
	                
	                return true;
	            default:
	                break;
	        }
	    }
	    result = super.dispatchKeyEvent(event);
	    return result;
	}  
	
	private static class MojiFilter implements InputFilter {
		 
	    @Override
	    public CharSequence filter(CharSequence source, int start, int end,
	            Spanned dest, int dstart, int dend) {
	        if (source instanceof Spanned) {
	        }
	        return source;
	    }
	}

	@Override
	protected void onStart() {
		super.onStart();
        // The analytics session spans onStart to onStop.
        FlurryAgent.onStartSession(MessageEdit.this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
        FlurryAgent.onEndSession(MessageEdit.this);
	}

}
