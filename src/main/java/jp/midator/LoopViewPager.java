package jp.midator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of category grids. The gallery above it scrolls endlessly and moves it.
 */
public class LoopViewPager extends ViewPager {
	public LoopViewPager(Context context) {
		super(context);
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
