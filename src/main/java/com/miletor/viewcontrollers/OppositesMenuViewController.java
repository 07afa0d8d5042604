/*
 * Shows a three-row menu of opposite-word categories and opens OppositesViewController for the
 * chosen one, passing the category in the args bundle. Each row is greyed out, and a click on it
 * opens a purchase dialog instead, when the learning language is neither licensed nor activated
 * and FREE_INDEXES marks that row as not free. The license state is read once in the constructor
 * for the stored learning language code. It is refreshed when the purchase-change preference key
 * fires. The purchase dialog offers buying all content or this language. purchase checks
 * connectivity before asking the activity to request the product.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.es.R;
import com.miletor.utils.Constants;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;

import java.util.Vector;

public class OppositesMenuViewController extends AbstractViewController {
	private View v; 
	private Bundle args;
	private ListView listView;
	private TextView titleTextView;
	private Vector<ListItem> items = new Vector<ListItem>(); 
	private EfficientAdapter adap;
	/**
	 * Together these gate every row, both for the label colour in getView and for the click path
	 * in onListItemClick.
	 */
	private boolean isLicensed, isActivated;	
	private String learningLangugaeCode, learningLangugaeName;
	private float textSize5, textSize3, size;
	/**
	 * One flag per row, in the same order as items: rows 0 and 1 are free, row 2 is not. It is
	 * indexed by position, so it needs at least as many entries as items.
	 */
	private static final boolean[] FREE_INDEXES = {true, true, false};

	class ListItem {
		int imageId;
		String lable;
		public ListItem(int id, String lbl){
			imageId = id;
			lable = lbl;
		}
	}

	public OppositesMenuViewController(AbstractTabRootManager tabRootmanager, Bundle args) {
		super(tabRootmanager, R.layout.rd_opposites_menu);
		try {			
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float factor = getActivity().getOtherTextFontSizeFactor();
			size = textSize5*factor;
			// Read once here; later license checks and the buy-this purchase both use this stored
			// code.
			learningLangugaeCode = Utils.getLearingLanguageCode();
			learningLangugaeName = Utils.getLearingLanguageName();
			isLicensed = getActivity().isLicensed(learningLangugaeCode);
			isActivated = true;
			this.args = args;
			v = getView();
			listView = (ListView) v.findViewById(R.id.list_view);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor*textSize3);
			// Row order is nouns 0, verbs 1, adjectives 2; onListItemClick turns this into
			// KEY_WORD_TYPE 1 to 3.
			items.add(new ListItem(R.drawable.opposite_noun, getString(R.string.nouns)));
			items.add(new ListItem(R.drawable.opposite_verb, getString(R.string.verbs)));
			items.add(new ListItem(R.drawable.opposite_adjective, getString(R.string.adjectives)));
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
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

	protected void onListItemClick(int index) {
		// This is the negation of getView's black-text condition, so a grey row opens the dialog.
		// E.g. unlicensed, not activated, index 2: FREE_INDEXES[2] is false and the dialog is
		// shown.
		if (!isLicensed && !isActivated && !FREE_INDEXES[index]) {
			showPurchaseDialog();
		} else {
			// The shared args bundle is changed in place, e.g. verbs at index 1 stores 2, and that
			// value stays in the bundle for later pushes.
			args.putInt("KEY_WORD_TYPE", index+1);
			pushViewController(new OppositesViewController(getTabRootManager(), args));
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
			// Bind the data efficiently with the holder
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), items.get(position).imageId));
			// Usable rows get black text; the others get opaque grey 0xff999999.
			if (isLicensed || isActivated || FREE_INDEXES[position]) {
				holder.listLable.setTextColor(Color.BLACK);
			} else {
				holder.listLable.setTextColor(0xff999999);
			}
			holder.listLable.setText(items.get(position).lable);
			OnClickListener clickListener = new OnClickListener() {				
				@Override
				public void onClick(View v) {
					onListItemClick(position);
				}
			};
			// A new listener per bind captures this position, because the recycled view may have
			// carried another row's listener.
			holder.clickableView.setOnClickListener(clickListener);
			// Re-applied each bind so that size changes reach rows after notifyDataSetChanged.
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
				float factor = getActivity().getOtherTextFontSizeFactor();
				size = textSize5*factor;
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor*textSize3);
				adap.notifyDataSetChanged();
			} else if ("IN_APP_PURCHASED_ITEM_CHANGED_TIME".equals(key)) {
				boolean isLC = getActivity().isLicensed(learningLangugaeCode);
				if (isLC != isLicensed) {
					isLicensed = isLC;
					if (isLicensed) {
						adap.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showPurchaseDialog() {
		try {
			// The dialog fills the screen over a transparent background and is not cancelable, so
			// only its buttons close it.
			final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
			LayoutInflater li = LayoutInflater.from(getActivity());
			dialog.setContentView(li.inflate(R.layout.rd_purchase_request_layout, null));
			// Set the height and width to 'fill parent'
			dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setCancelable(false);
			Typeface tf = Utils.getTypeface(getActivity(), learningLangugaeCode);
			Button buyAllButton = (Button) dialog.findViewById(R.id.buy_all_button);
			// The invisible buttons get the same text and typeface as their visible pairs but get
			// no click listeners.
			Button invisibleBuyAllButton = (Button) dialog.findViewById(R.id.invisible_buy_all_button);
			Button buyThisButton = (Button) dialog.findViewById(R.id.buy_this_button);
			Button invisibleBuyThisButton = (Button) dialog.findViewById(R.id.invisible_buy_this_button);
			Button notNowButton = (Button) dialog.findViewById(R.id.not_now_button);
			// In mono-lingual mode both buy-all buttons are removed from the layout.
			if (Constants.IS_MONO_LINGUAL) {
				buyAllButton.setVisibility(View.GONE);
				invisibleBuyAllButton.setVisibility(View.GONE);
			}
			if (!"BN".equals(learningLangugaeCode)){			
				buyAllButton.setTypeface(tf);
				invisibleBuyAllButton.setTypeface(tf);
			}
			// For any code other than "BN" the labels use the learning language name and typeface;
			// for "BN" the label is built from "Bangla" and the default typeface is kept.
			if (!"BN".equals(learningLangugaeCode))	{		
				buyThisButton.setText(StringUtils.getStringBuyButton(learningLangugaeName));
				buyThisButton.setTypeface(tf);
				invisibleBuyThisButton.setText(StringUtils.getStringBuyButton(learningLangugaeName));
				invisibleBuyThisButton.setTypeface(tf);
			} else{
				buyThisButton.setText(StringUtils.getStringBuyButton("Bangla"));
				invisibleBuyThisButton.setText(StringUtils.getStringBuyButton("Bangla"));
			}
			if (!"BN".equals(learningLangugaeCode))		
				notNowButton.setTypeface(tf);	
			// Each button dismisses the dialog before purchasing. Buy-all passes "ALL" and
			// buy-this passes the learning code, both turned into a product id by
			// Utils.getProductId.
			buyAllButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					purchase("ALL");
				}
			});
			buyThisButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {			
					dialog.dismiss();
					purchase(learningLangugaeCode);
				}
			});
			notNowButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}

			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void purchase(String lc) {
		try {
			// When offline, an alert asks the user to go online and no purchase is requested.
			if (Utils.isDeviceOnline(getActivity())){
				getActivity().requestPurchase(Utils.getProductId(lc));
			} else {
				DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringGoOnlineBuy());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
