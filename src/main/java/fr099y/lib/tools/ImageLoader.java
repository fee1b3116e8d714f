package fr099y.lib.tools;

import android.content.Context;
import android.widget.ImageView;

import com.androidquery.AQuery;

/**
 * Shows a placeholder, then the image at a URL, loaded off the UI thread and cached. AQuery
 * tags each view with its latest URL, so a late image never lands on a view since given another.
 */
public class ImageLoader {
	private final AQuery query;
	private final int placeholderId;

	public ImageLoader(Context context, int placeholderId) {
		this.query = new AQuery(context);
		this.placeholderId = placeholderId;
	}

	public void DisplayImage(String url, ImageView imageView) {
		imageView.setImageResource(placeholderId);
		query.id(imageView).image(url, true, true, 0, placeholderId);
	}
}
