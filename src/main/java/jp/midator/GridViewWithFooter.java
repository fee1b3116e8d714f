/*
 * Wraps the caller's adapter in an inner adapter that appends padding and footer cells, so the
 * grid sees one longer list: the real items, blank cells to the end of the last row, then one full
 * row per footer. The footer list is shared state that the inner adapter reads on every count and
 * view call, so adding or removing a footer only needs a change notification. Footers may be added
 * before or after setAdapter, since the wrapper reads the list at call time.
 */
package jp.midator;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView whose footer views show after the last item, each on a row of its own that spans
 * the grid's width. The last row of items is padded with empty cells.
 */
public class GridViewWithFooter extends GridView {
	/**
	 * Frames in row order; each holds its footer as child 0.
	 */
	private final ArrayList<FullWidthFrame> footers = new ArrayList<FullWidthFrame>();
	/**
	 * Null until an adapter is set, and again whenever null is set.
	 */
	private FooterAdapter footerAdapter;

	public GridViewWithFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addFooterView(View footer) {
		FullWidthFrame frame = new FullWidthFrame(getContext());
		frame.addView(footer);
		footers.add(frame);
		// Without an adapter there is nothing to notify; the frame is picked up once setAdapter
		// wraps one.
		footersChanged();
	}

	public boolean removeFooterView(View footer) {
		for (FullWidthFrame frame : footers) {
			if (frame.getChildAt(0) == footer) {
				frame.removeView(footer);
				footers.remove(frame);
				footersChanged();
				// Returning right after the removal stops the loop before its iterator steps over
				// the changed list.
				return true;
			}
		}
		return false;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		footerAdapter = adapter == null ? null : new FooterAdapter(adapter);
		super.setAdapter(footerAdapter);
	}

	private void footersChanged() {
		if (footerAdapter != null) {
			footerAdapter.notifyDataSetChanged();
		}
	}

	private int columns() {
		// Kept at least 1 so the division in paddedItemCount and the modulo in getView never see
		// zero or a negative column count.
		return Math.max(1, getNumColumns());
	}

	private class FullWidthFrame extends FrameLayout {
		FullWidthFrame(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Forces the frame to the grid's inner width even though it sits in a single column's
			// cell; before the grid is measured the width is not positive and the given spec is
			// kept.
			int width = GridViewWithFooter.this.getMeasuredWidth()
					- GridViewWithFooter.this.getPaddingLeft() - GridViewWithFooter.this.getPaddingRight();
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private class FooterAdapter extends BaseAdapter {
		private final ListAdapter items;

		FooterAdapter(ListAdapter items) {
			this.items = items;
			// Forwards the wrapped adapter's change and invalidation events so the grid recounts
			// padding and footer cells too.
			items.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		private int paddedItemCount() {
			int n = columns();
			// Rounds the item count up to whole rows: 7 items in 3 columns give (7 + 2) / 3 * 3 =
			// 9, and 0 items give 0.
			return (items.getCount() + n - 1) / n * n;
		}

		@Override
		public int getCount() {
			// One full row per footer: 7 items, 3 columns and 1 footer give 9 + 3 = 12 cells.
			return paddedItemCount() + footers.size() * columns();
		}

		@Override
		public Object getItem(int position) {
			return position < items.getCount() ? items.getItem(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position < items.getCount() ? items.getItemId(position) : -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// False because padding and footer cells report disabled.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position < items.getCount() && items.isEnabled(position);
		}

		@Override
		public int getViewTypeCount() {
			return items.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// Extra cells stay out of view recycling, so a footer frame or blank is never handed
			// back as convertView for a real item.
			return position < items.getCount() ? items.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < items.getCount()) {
				return items.getView(position, convertView, parent);
			}
			// With 9 padded cells and 3 columns, position 9 gives cell 0 and footer 0, positions
			// 10 and 11 fall in its row and get blanks, and padding position 7 gives -2 and a
			// blank.
			int footerCell = position - paddedItemCount();
			if (footerCell >= 0 && footerCell % columns() == 0) {
				return footers.get(footerCell / columns());
			}
			View empty = new View(getContext());
			empty.setVisibility(INVISIBLE);
			return empty;
		}
	}
}
