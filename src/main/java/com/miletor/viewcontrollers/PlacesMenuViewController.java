package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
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

/**
 * Place categories; a tap asks the maps app for such places nearby.
 */
public class PlacesMenuViewController extends AbstractViewController {
	private String[] categories;
	private TextView titleTextView;
	private EfficientAdapter adap;
	private float textSize3, textSize5, size;

	public PlacesMenuViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_places_menu);
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			final float f = getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * f;
			categories = getResources().getStringArray(R.array.place_categories);
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * f);
			adap = new EfficientAdapter(getActivity());
			((ListView) findViewById(R.id.list_view)).setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onListItemClick(int position) {
		try {
			getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(categories[position]))));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
			final float f = getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * f;
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * f);
			adap.notifyDataSetChanged();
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
			return categories.length;
		}

		@Override
		public Object getItem(int position) {
			return categories[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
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
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.places_of_interest));
			holder.listLable.setText(categories[position]);
			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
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
