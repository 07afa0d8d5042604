/*
 * Lists the vocabulary topics for the native and learning language pair and opens a topic's game
 * when tapped. The constructor sizes the title and starts an AsyncTask that loads the topics off
 * the UI thread. Only that task's onPostExecute builds the adapter, so adap is null until then.
 * Each row shows the topic image, the learning label with its transliteration, and the native
 * label. Taps come from each row's clickable view, which getView wires to call onListItemClick
 * with that row's position.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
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
import com.miletor.utils.DialogUtils;
import com.miletor.utils.FileUtils;
import com.miletor.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/** "Play a game": the vocabulary topics, each opening the topic's game. */
public class VocabularyTestListViewController extends AbstractViewController {

	/** Rows of id, native label, target label, image file, native and target transliteration. */
	private List<String[]> topics = new ArrayList<String[]>();
	private ListView listView;
	private TextView titleTextView;
	private EfficientAdapter adap;
	private String nativeLanguageCode, targetLanguageCode;
	private float textSize3, textSize5, sizeNative, sizeLearning;

	public VocabularyTestListViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_vocabulary_test_list);
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			// Kept as fields so getView can apply them per row, and so onSharedPreferenceChanged
			// can recompute one without touching the others.
			sizeNative = textSize5 * getActivity().getNativeLangFontSizeFactor();
			sizeLearning = textSize5 * getActivity().getLearningLangFontSizeFactor();
			nativeLanguageCode = Utils.getUserNativeLanguageCode();
			targetLanguageCode = Utils.getLearingLanguageCode();
			listView = (ListView) findViewById(R.id.listview);
			titleTextView = (TextView) findViewById(R.id.title_text_view);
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
						// On failure, topics keeps its empty initial list and the screen shows no
						// rows.
						topics = getActivity().getDatabaseAccessor().getVocabularyTopics(nativeLanguageCode, targetLanguageCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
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

	/**
	 * Not a ListView callback: the click listener set in getView calls it with the tapped
	 * position.
	 */
	protected void onListItemClick(int position) {
		final Bundle bundle = new Bundle();
		bundle.putString("KEY_TOPICS_ID", topics.get(position)[0]);
		// The native label becomes the game's title through KEY_TOPICS_NAME.
		bundle.putString("KEY_TOPICS_NAME", topics.get(position)[1]);
		pushViewController(new VocabularyGameViewController(getTabRootManager(), bundle));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// A new adapter makes every row inflate again from the current configuration's layout
			// instead of reusing old views.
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
			} else if ("KEY_FONT_FACTOR_NATIVE_LANGUAGE".equals(key)) {
				// If the topics are still loading, adap is null and the call throws into the catch
				// below, but the adapter built later reads the new size anyway.
				sizeNative = textSize5 * getActivity().getNativeLangFontSizeFactor();
				adap.notifyDataSetChanged();
			} else if ("KEY_FONT_FACTOR_LEARNING_LANGUAGE".equals(key)) {
				sizeLearning = textSize5 * getActivity().getLearningLangFontSizeFactor();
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
			return topics.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the learning-language label, column 2.
			return topics.get(position)[2];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_vocabulary_topics_content, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
				holder.listLableTop = (TextView) convertView.findViewById(R.id.list_label_top);
				// Typefaces are set only when a row is inflated, since the language codes never
				// change for this screen.
				holder.listLableTop.setTypeface(Utils.getTypeface(context, targetLanguageCode));
				holder.listTransTop = (TextView) convertView.findViewById(R.id.list_trans_top);
				holder.listLableBottom = (TextView) convertView.findViewById(R.id.list_label_bottom);
				holder.listLableBottom.setTypeface(Utils.getTypeface(context, nativeLanguageCode));
				holder.clickableView = convertView.findViewById(R.id.clickable_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String[] topic = topics.get(position);
			// The image is decoded from the topic's file on every bind. If the file cannot be
			// decoded, decodeFile returns null and the image is cleared.
			holder.imageView.setImageBitmap(BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(context, "VOCAB", "vocab_" + topic[3]).getAbsolutePath()));
			holder.listLableTop.setText(topic[2]);
			holder.listLableTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
			holder.listTransTop.setText(topic[5]);
			// Rows with no transliteration hide the view, so a recycled row does not keep the
			// previous topic's text.
			holder.listTransTop.setVisibility(topic[5] != null ? View.VISIBLE : View.GONE);
			holder.listLableBottom.setText(topic[1]);
			holder.listLableBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
			// The listener is set again on every bind because a recycled view may now show another
			// position; position is final, so the listener keeps the one for this bind.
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
			TextView listLableTop;
			TextView listTransTop;
			TextView listLableBottom;
			View clickableView;
		}
	}
}
