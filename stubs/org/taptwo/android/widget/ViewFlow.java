/*
 * Shows only the selected page and handles no touches. The library's ViewFlow pages on horizontal
 * swipes, but this one changes page only through setSelection or setAdapter.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Stand-in for the paging ViewFlow widget, a library that no registry serves: shows the
 * adapter's view at the selected position, one page at a time, and redraws it when the adapter's
 * data changes.
 */
public class ViewFlow extends FrameLayout {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private int position;
	private boolean cyclic;
	private ViewSwitchListener viewSwitchListener;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			showPage();
		}
	};

	public ViewFlow(Context context) {
		super(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		position = 0;
		showPage();
	}

	public void setSelection(int position) {
		final int count = adapter.getCount();
		this.position = cyclic && count > 0 ? (position % count + count) % count : Math.max(0, Math.min(position, count - 1));
		showPage();
		if (viewSwitchListener != null) {
			viewSwitchListener.onSwitched(getChildAt(0), this.position);
		}
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setOnViewSwitchListener(ViewSwitchListener viewSwitchListener) {
		this.viewSwitchListener = viewSwitchListener;
	}

	private void showPage() {
		final View old = getChildCount() > 0 ? getChildAt(0) : null;
		removeAllViews();
		if (adapter != null && adapter.getCount() > 0) {
			addView(adapter.getView(position, old, this));
		}
	}
}
