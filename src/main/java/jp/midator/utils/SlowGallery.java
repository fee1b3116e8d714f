package jp.midator.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * The category strip: a Gallery whose fling runs at a quarter of the finger's speed.
 */
@SuppressWarnings("deprecation")
public class SlowGallery extends Gallery {
	private static final float FLING_SLOWDOWN = 4f;

	public SlowGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return super.onFling(e1, e2, velocityX / FLING_SLOWDOWN, velocityY / FLING_SLOWDOWN);
	}
}
