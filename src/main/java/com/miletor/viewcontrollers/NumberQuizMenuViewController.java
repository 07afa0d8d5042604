/*
 * Shows a menu of three quiz modes, each row an image and a label, and pushes the controller that
 * matches the chosen row. The constructor reads base text sizes and the font factor from the
 * activity, fills items and attaches the adapter. The adapter's getView binds each recycled row
 * and sends clicks on its clickable child to onListItemClick with the row position. That method
 * maps positions 0 to 2 onto controllers. A font preference change recomputes size and refreshes
 * the rows, and a configuration change rebuilds the adapter.
 */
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
import com.miletor.utils.StringUtils;

import java.util.Vector;

public class NumberQuizMenuViewController extends AbstractViewController {
	private View v; 
	private Bundle args;
	private ListView listView;
	private TextView titleTextView;
	private Vector<ListItem> items = new Vector<ListItem>(); 
	private EfficientAdapter adap;
    /**
     * textSize3 sizes the title and textSize5 the row labels; size is textSize5 times the font
     * factor, e.g. 20 px times 1.5 gives 30 px, and getView reads it on every bind.
     */
    private float textSize5, textSize3, size;

	class ListItem {
		int imageId;
		String lable;
		public ListItem(int id, String lbl){
			imageId = id;
			lable = lbl;
		}
	}
	
	public NumberQuizMenuViewController(AbstractTabRootManager tabRootmanager, Bundle args) {
		super(tabRootmanager, R.layout.rd_number_quiz_menu);
		// Any exception here is only printed, and the remaining setup steps after it are skipped.
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float factor = getActivity().getOtherTextFontSizeFactor();
			size = textSize5*factor;
			this.args = args;
			v = getView();
			listView = (ListView) v.findViewById(R.id.listview);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor*textSize3);
			adap = new EfficientAdapter(getActivity());

			// The order of these adds fixes the positions onListItemClick switches on: 0 numbers,
			// 1 reading, 2 listening.
			items.add(new ListItem(R.drawable.vocab_wordlist, StringUtils.getStringLearnNumbers()));
			items.add(new ListItem(R.drawable.vocab_reading_com, StringUtils.getStringReadingComprehension()));
			items.add(new ListItem(R.drawable.vocab_listening_com, StringUtils.getStringListeningComprehension()));

			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// A fresh adapter set on the list makes every row be inflated and bound again.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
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
			if (items == null) return 0;
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			if (items == null) return null;
			// Returns the row's label string rather than the ListItem itself.
			return items.get(position).lable;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_listview_content, null);

				// Creates a ViewHolder and store references to the children views
				// we want to bind data to.
				holder = new ViewHolder();

				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
				holder.listLable = (TextView) convertView.findViewById(R.id.list_label);
				holder.clickableView = convertView.findViewById(R.id.clickable_view);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are recycled, so image, text, listener and size are all reset on every bind.
			final ListItem li = items.get(position);
			// Bind the data efficiently with the holder
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), li.imageId));
			holder.listLable.setText(li.lable);
			// A new listener per bind captures this row's position, replacing whatever the
			// recycled view held for its previous row.
			OnClickListener clickListener = new OnClickListener() {				
				@Override
				public void onClick(View v) {
					onListItemClick(position);
				}
			};
			holder.clickableView.setOnClickListener(clickListener);

			// Re-applied on each bind so that a new size followed by notifyDataSetChanged reaches
			// every visible row.
			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			// Clicks are handled only by clickableView; the row view itself is left without a
			// listener.
			convertView.setOnClickListener(null);
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView listLable;
			View clickableView;
		}
	}

	protected void onListItemClick(int index) {
		// Positions outside 0 to 2 fall to default and do nothing.
		switch (index) {
		case 0:
			// Each pushed controller receives the same args bundle this menu was given.
			pushViewController(new LearnNumberViewController(getTabRootManager(), args));
			break;
		case 1:
			pushViewController(new ReadingComprehensionViewController(getTabRootManager(), args));
			break;
		case 2:
			pushViewController(new ListeningComprehensionViewController(getTabRootManager(), args));
			break;
		default:
			break;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {	
		try {
			// Only this key is acted on. The title and size are recomputed from the new factor,
			// and notifyDataSetChanged makes getView apply the new size.
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor*textSize3);
				size = textSize5*factor;
				adap.notifyDataSetChanged();				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
