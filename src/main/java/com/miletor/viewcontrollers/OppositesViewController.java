/*
 * Shows pairs of opposite words of one word type in the learning language, each with its native
 * translation. The constructor sets the title and text sizes, then an AsyncTask loads the pairs
 * off the UI thread. Only that task's onPostExecute creates the adapter, so adap is null until the
 * load ends. The adapter reads the shared pairs, sizes and language codes on every bind, which is
 * why a preference change only updates a size field and calls notifyDataSetChanged.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.es.R;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.Utils;

import java.util.Vector;

/** The pairs of opposites of one word type (KEY_WORD_TYPE 1 nouns, 2 verbs, 3 adjectives), with native translations. */
public class OppositesViewController extends AbstractViewController {

	/**
	 * Indexed by word type minus one: type 1 gives nouns and type 3 gives adjectives.
	 */
	private static final int[] TITLES = { R.string.nouns, R.string.verbs, R.string.adjectives };

	private Vector<String[]> pairs = new Vector<String[]>();
	private ListView listView;
	private TextView titleTextView;
	private EfficientAdapter adap;
	private String learningLanguageCode, nativeLanguageCode;
	private float textSize3, textSize5, sizeLearning, sizeNative;

	public OppositesViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_opposites);
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			// Row text sizes are textSize5 scaled by each language's factor. They are kept in
			// fields so getView can apply them without asking the activity for every row.
			sizeLearning = textSize5 * getActivity().getLearningLangFontSizeFactor();
			sizeNative = textSize5 * getActivity().getNativeLangFontSizeFactor();
			learningLanguageCode = Utils.getLearingLanguageCode();
			nativeLanguageCode = Utils.getUserNativeLanguageCode();
			// getInt yields 0 when the key is missing. TITLES[-1] then throws, the outer catch
			// logs it, and the list is never loaded.
			final int wordType = args.getInt("KEY_WORD_TYPE");
			listView = (ListView) findViewById(R.id.list_view);
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setText(getString(TITLES[wordType - 1]));
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * getActivity().getOtherTextFontSizeFactor());

			new AsyncTask<String, String, String>() {
				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

				@Override
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						// The whole vector is replaced in one assignment. On failure, pairs keeps
						// its empty initial vector and the list shows no rows.
						pairs = getActivity().getDatabaseAccessor().getOpposites(wordType, learningLanguageCode, nativeLanguageCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						// Building the adapter only after the load means getCount never sees a
						// list that is still being filled.
						adap = new EfficientAdapter(getActivity());
						listView.setAdapter(adap);
						spinnerProgressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// A new adapter drops the recycled row views, so every row is inflated again from the
			// layout of the new configuration.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * getActivity().getOtherTextFontSizeFactor());
			} else if ("KEY_FONT_FACTOR_LEARNING_LANGUAGE".equals(key)) {
				// The size is updated before notifying. If the load has not ended yet, adap is
				// null and the call throws and is caught, but the adapter built later still uses
				// the new size.
				sizeLearning = textSize5 * getActivity().getLearningLangFontSizeFactor();
				adap.notifyDataSetChanged();
			} else if ("KEY_FONT_FACTOR_NATIVE_LANGUAGE".equals(key)) {
				sizeNative = textSize5 * getActivity().getNativeLangFontSizeFactor();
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
			return pairs.size();
		}

		@Override
		public Object getItem(int position) {
			return pairs.get(position)[0];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_opposites_content, null);
				holder = new ViewHolder();
				// Indexes 0 and 1 of each array match the two words of the pair, so the loop below
				// fills both columns with one index.
				holder.learningWords = new TextView[] { (TextView) convertView.findViewById(R.id.word1_text), (TextView) convertView.findViewById(R.id.word2_text) };
				holder.nativeWords = new TextView[] { (TextView) convertView.findViewById(R.id.word1_native_text), (TextView) convertView.findViewById(R.id.word2_native_text) };
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// [0] and [1] are the learning-language pair, [2] and [3] their translations.
			final String[] pair = pairs.get(position);
			for (int i = 0; i < 2; i++) {
				holder.learningWords[i].setText(pair[i]);
				// Typeface and size are applied on every bind rather than only at inflation, so a
				// recycled row picks up a changed font factor.
				holder.learningWords[i].setTypeface(Utils.getTypeface(context, learningLanguageCode));
				holder.learningWords[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
				holder.nativeWords[i].setText(pair[i + 2]);
				holder.nativeWords[i].setTypeface(Utils.getTypeface(context, nativeLanguageCode));
				holder.nativeWords[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
			}
			return convertView;
		}

		class ViewHolder {
			TextView[] learningWords;
			TextView[] nativeWords;
		}
	}
}
