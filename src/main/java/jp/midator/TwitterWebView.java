package jp.midator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;

public class TwitterWebView extends Activity {

    String mainUrl = "http://stamp-app.example/tweet/";

    @SuppressLint("SetJavaScriptEnabled") @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // StrictMode thread checks are lifted on API 10 and above, so main-thread network access
        // does not throw there.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        
        setContentView(R.layout.activity_webview);
        
        WebView webView = (WebView) findViewById(R.id.webView);
        
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        
        webView.setWebViewClient(new MyBrowser());
        webView.loadUrl(mainUrl);
    }

	private class MyBrowser extends WebViewClient
	{
		// Only the main page loads in place; other links open externally
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			Log.e("URL", url+"   URL");
			
			
	    	// Only an exact string match stays in the WebView. A query string or a changed slash
	    	// sends the link to an external app.
	    	if(url.equals(mainUrl))
			{
	    		return false;
			}
	    	else
	    	{
	    		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			    try {
			    	startActivity(intent);
			    } catch (ActivityNotFoundException e) {
			    	Log.e("URL", "No app opens " + url);
			    }
			    return true;
	    	}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{
			Log.e("LOAD onPageStarted",url);
		}

		@Override
		public void onPageFinished(WebView view, String url) 
		{
			Log.e("LOAD onPageFinished",url);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) 
		{
			String url = request.getUrl().toString();
			Log.e("LOAD shouldInterceptRequest",url);			
			
			// This runs on a background thread for every request. Only a page of its own (not an
			// image or script of the page) matching none of these substrings stops the page and
			// opens outside the app, on the UI thread.
			if(request.isForMainFrame() && !url.contains("twitter") && !url.contains("http://stamp-app.example/tweet/") && !url.contains("https://cdn.syndication.twimg.com/widgets/timelines/") && !url.contains("https://pbs.twimg.com/profile_images/") && !url.contains("data:image/png;base64"))
			{
				final Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				runOnUiThread(new Runnable() {
					public void run() {
						view.stopLoading();
						startActivity(browserIntent);
					}
				});
			}
			
			if(url.startsWith("https://twitter.com")||
					url.startsWith("http://platform.twitter.com/"))
			{
			}
			else if(url.startsWith("http://stamp-app.example/tweet/"))
			{
				
			}
			
			
			// Returning null in every case leaves the WebView to fetch the resource itself,
			// including a page just handed to another app.
			return null;
			
		}

		@Override
		public void onLoadResource(WebView view, String url) 
		{
			Log.e("LOAD onLoadResource",url);
		}
    	
    }

    @Override
	protected void onStart() {
		super.onStart();
        // This session is paired with onEndSession in onStop.
        FlurryAgent.onStartSession(TwitterWebView.this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
        FlurryAgent.onEndSession(TwitterWebView.this);
	}
}
