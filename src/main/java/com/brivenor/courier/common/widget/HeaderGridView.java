/*
 * Wraps any adapter so that header rows come first. Headers are kept as full-width frames. The
 * wrapper reserves cells() positions, headers times columns, giving the first cell of row n to
 * header n and the rest of that row to placeholders. Every item call shifts the position by
 * cells().
 */
package com.brivenor.courier.common.widget;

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
 * GridView with header views that scroll with it. Each header takes a whole row: it sits in the
 * row's first cell, stretched to the grid's width, and invisible placeholders of its height fill
 * the other cells. Items follow, their positions shifted by the header cells.
 */
public class HeaderGridView extends GridView {
	private final ArrayList<View> headers = new ArrayList<View>();
	private int columns;

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setNumColumns(int numColumns) {
		// AUTO_FIT (-1) or 0 counts as one column for the header arithmetic, while GridView still
		// receives the value as given.
		columns = Math.max(numColumns, 1);
		super.setNumColumns(numColumns);
	}

	public void addHeaderView(View v) {
		FrameLayout row = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Measures to the grid's inner width instead of the column width it would pass, so
				// the header spans every column.
				int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		};
		row.addView(v);
		headers.add(row);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new HeaderAdapter(adapter));
	}

	private class HeaderAdapter extends BaseAdapter {
		final ListAdapter adapter;

		HeaderAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			// Forwards change notices so the grid refreshes when the wrapped data changes.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}
			});
		}

		/**
		 * E.g. 2 headers in 3 columns give 6 cells. Position 4 is a placeholder for header 1 (4 /
		 * 3 = 1, 4 % 3 = 1), and position 7 is item 1.
		 */
		private int cells() {
			return headers.size() * columns;
		}

		@Override
		public int getCount() {
			return cells() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < cells() ? null : adapter.getItem(position - cells());
		}

		@Override
		public long getItemId(int position) {
			return position < cells() ? -1 : adapter.getItemId(position - cells());
		}

		@Override
		public boolean areAllItemsEnabled() {
			// False because header cells are never enabled, so they cannot be clicked.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= cells() && adapter.isEnabled(position - cells());
		}

		@Override
		public int getViewTypeCount() {
			// The wrapped types keep their numbers and placeholders take the next one. E.g. a
			// single-type adapter uses 0 for items and 1 for placeholders.
			return adapter.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			if (position >= cells()) {
				return adapter.getItemViewType(position - cells());
			}
			// A header is never recycled; its placeholders have a type of their own.
			return position % columns == 0 ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : adapter.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= cells()) {
				return adapter.getView(position - cells(), convertView, parent);
			}
			final View row = headers.get(position / columns);
			if (position % columns == 0) {
				return row;
			}
			// Each placeholder is built fresh and takes the header's measured height, so the grid
			// row is as tall as the header. Being invisible, it takes space but draws nothing.
			View placeholder = new View(getContext()) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), row.getMeasuredHeight());
				}
			};
			placeholder.setVisibility(INVISIBLE);
			return placeholder;
		}
	}
}
