/*
 * Shows a list whose rows come from addRow. The items vector feeds EfficientAdapter, which
 * inflates or reuses a row view, binds the image, label and text size, and forwards a tap to
 * onListItemClick with the row's position. Text sizes depend on the others font factor and are
 * recomputed when that preference changes, after which the adapter rebinds every visible row.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.es.R;

import java.util.Vector;

/**
 * A title_text_view over a list of rd_listview_content rows, each a drawable and a label, both
 * sized by the others font factor. Subclasses add their rows with addRow and take the taps in
 * onListItemClick.
 */
public abstract class AbstractListMenuViewController extends AbstractViewController {
	protected ListView listView;
	protected TextView titleTextView;
	protected EfficientAdapter adap;
	protected float textSize3;
	/**
	 * size is textSize5 times the others factor; setTextSizes recomputes it and getView applies
	 * it.
	 */
	private float textSize5, size;
	private Vector<ListItem> items = new Vector<ListItem>();

	/**
	 * One row: a drawable resource id and the label shown beside it.
	 */
	class ListItem {
		int imageId;
		String lable;

		public ListItem(int id, String lbl) {
			imageId = id;
			lable = lbl;
		}
	}

	public AbstractListMenuViewController(AbstractTabRootManager tabRootManager, int layoutId, int listViewId) {
		super(tabRootManager, layoutId);
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			listView = (ListView) findViewById(listViewId);
			setTextSizes();
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * notifyDataSetChanged makes the list ask for the new count and redraw, so rows may be added
	 * after the constructor.
	 */
	protected void addRow(int imageId, String label) {
		items.add(new ListItem(imageId, label));
		adap.notifyDataSetChanged();
	}

	/** The label the row shows: the one it was added with. */
	protected String getLabel(int position) {
		return items.get(position).lable;
	}

	protected abstract void onListItemClick(int position);

	protected void setTextSizes() {
		final float factor = getActivity().getOtherTextFontSizeFactor();
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
		// Only stored here; rows take the new size when getView binds them again.
		size = textSize5 * factor;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// The key is compared exactly as spelled; other keys are ignored.
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				setTextSizes();
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getLabel(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; positions, not ids, identify rows here.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflating only when no recycled view is offered, and caching the child views in a
			// tag, saves findViewById calls on every bind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_listview_content, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
				holder.listLable = (TextView) convertView.findViewById(R.id.list_label);
				holder.clickableView = convertView.findViewById(R.id.clickable_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The bitmap is decoded from the resource on every bind, whether or not the row is
			// recycled.
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), items.get(position).imageId));
			holder.listLable.setText(getLabel(position));
			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			// Set on every bind because a recycled row would otherwise still report the position
			// it was first made for.
			holder.clickableView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onListItemClick(position);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView listLable;
			View clickableView;
		}
	}
}
