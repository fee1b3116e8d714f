/*
 * Each time the text or the view's width changes, tries sizes from the size the view was built
 * with downward, one pixel a step, measuring on a layout copy, until the text wraps into no more
 * than the max lines or the size reaches 8sp.
 */
package jp.midator.utils;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that lowers its text size until its text fits its width within its max lines.
 */
public class AutofitTextView extends TextView {
	private static final float MIN_TEXT_SIZE_SP = 8f;
	/**
	 * Ceiling for each refit, in pixels, so shorter text can grow back to it.
	 */
	private final float maxTextSize;

	public AutofitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Before layout the width is 0 and refit does nothing; onSizeChanged refits once a width
		// exists.
		refit(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refit(w);
	}

	private void refit(int viewWidth) {
		int width = viewWidth - getPaddingLeft() - getPaddingRight();
		if (width <= 0 || maxTextSize == 0) {
			return;
		}
		float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		// A copy, so trial sizes never touch the view's own paint.
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		// With a 40px ceiling and 8sp at density 2 (16px), at most 24 steps are tried, ending at
		// 16.
		while (size > min && linesAt(paint, size, width) > getMaxLines()) {
			size -= 1;
		}
		// Pixels, since the ceiling and each step come from getTextSize.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	private int linesAt(TextPaint paint, float size, int width) {
		paint.setTextSize(size);
		return new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
				1f, 0f, false).getLineCount();
	}
}
