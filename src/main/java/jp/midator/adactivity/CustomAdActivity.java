/*
 * Shows a full-screen ad whose image address, link and video name come from the launching intent.
 * The image is loaded into the ad view, a tap opens the link in a viewer activity when it matches
 * the platform web-address pattern, and the close button finishes the activity. Each showing and
 * each qualifying tap is sent as an event through Utils, tagged with the video name and link.
 */
package jp.midator.adactivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import fr099y.lib.tools.ImageLoader;

import jp.midator.R;
import jp.midator.utils.Utils;

public class CustomAdActivity extends Activity {
    private Button closeAd;
    private ImageView adImage;
    /**
     * These empty defaults are replaced in getIntentData; a missing extra leaves the field null,
     * not empty.
     */
    private String imageUrl = "";
    private String linkUrl = "";
    private String videoName = "";

    ImageLoader imgLoader;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_view);
        imgLoader = new ImageLoader(this, R.drawable.custom_ad_bg);
        // Must run before initMyViews, which reads imageUrl, linkUrl and videoName.
        getIntentData();
        initMyViews();
    }

    private void getIntentData() {
        linkUrl = getIntent().getStringExtra("linkUrl");
        imageUrl = getIntent().getStringExtra("imageUrl");
        videoName = getIntent().getStringExtra("videoName"); 
    }
    
    private void initMyViews() {
        closeAd = (Button)findViewById(R.id.ad_view_close);
        closeAd.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adImage = (ImageView)findViewById(R.id.ad_view_image);
        imgLoader.DisplayImage(imageUrl, adImage);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A link that does not match the web-address pattern makes the tap do nothing, and
                // no click event is sent.
                if(Patterns.WEB_URL.matcher(linkUrl).matches()) {
                    Utils.sendEventToGA(CustomAdActivity.this, getString(R.string.GACustomAdClick)+"_["+videoName+"]_["+linkUrl+"]");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                    startActivity(browserIntent);                       
                }
             
            }
        });
        // Sent once per onCreate, so a recreated activity reports the view again.
        Utils.sendEventToGAWithView(getApplicationContext(), getString(R.string.GACustomAdView)+"_["+videoName+"]_["+linkUrl+"]");
    }
    
}
