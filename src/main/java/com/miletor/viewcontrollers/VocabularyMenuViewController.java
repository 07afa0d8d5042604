package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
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

/** A vocabulary topic's menu (KEY_TOPICS_ID, KEY_TOPICS_NAME): its word list and its game. */
public class VocabularyMenuViewController extends AbstractViewController {

	private static final int[] IMAGE_IDS = { R.drawable.vocab_wordlist, R.drawable.play_game };

	private Bundle args;
	private String[] labels;
	private ListView listView;
	private TextView titleTextView;
	private EfficientAdapter adap;
	private float textSize3, textSize5, size;

	public VocabularyMenuViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_vocabulary_menu);
		try {
			this.args = args;
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			labels = new String[] { getString(R.string.word_list), getString(R.string.play_game) };
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setText(args.getString("KEY_TOPICS_NAME"));
			listView = (ListView) findViewById(R.id.listview);
			setSizes();
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setSizes() {
		final float factor = getActivity().getOtherTextFontSizeFactor();
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * getActivity().getNativeLangFontSizeFactor());
		size = textSize5 * factor;
	}

	protected void onListItemClick(int index) {
		if (index == 0) {
			pushViewController(new VocabularyWordsViewController(getTabRootManager(), args));
		} else {
			pushViewController(new VocabularyGameViewController(getTabRootManager(), args));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key) || "KEY_FONT_FACTOR_NATIVE_LANGUAGE".equals(key)) {
				setSizes();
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
			return labels.length;
		}

		@Override
		public Object getItem(int position) {
			return labels[position];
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
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), IMAGE_IDS[position]));
			holder.listLable.setText(labels[position]);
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
