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

/**
 * The continents of json/EmergencyNumbers.json, in its order; a tap opens the continent's
 * countries.
 */
public class EmergencyNumbersContinentsViewController extends AbstractViewController {

	private String[] continents;
	private TextView titleTextView;
	private EfficientAdapter adap;
	private float textSize3, textSize5, size;

	public EmergencyNumbersContinentsViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.rd_emergency_numbers_continents);
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float f = getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * f;
			continents = getResources().getStringArray(R.array.continents);
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, f * textSize3);
			adap = new EfficientAdapter(getActivity());
			((ListView) findViewById(R.id.list_view)).setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onListItemClick(int index) {
		pushViewController(new EmergencyNumbersCountriesViewController(getTabRootManager(), index, continents[index]));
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
			return continents.length;
		}

		@Override
		public Object getItem(int position) {
			return continents[position];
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
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.sos));
			holder.listLable.setText(continents[position]);
			holder.clickableView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onListItemClick(position);
				}
			});
			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView listLable;
			View clickableView;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				float f = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, f * textSize3);
				size = textSize5 * f;
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
