/*
 * Shows the vocabulary words of one topic as a tappable list, where each row pairs a
 * learning-language word and its optional transliteration with the native-language translation and
 * an image. The constructor reads font sizes and language codes, wires the sound toggle, then
 * loads the word pairs from the database on a background task and attaches the adapter once
 * loading ends. The adapter reads the shared fields (items, sizes, typefaces, showTransliteration)
 * each time it binds a row. Preference changes therefore only update those fields and call
 * notifyDataSetChanged to redraw.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.miletor.utils.FileUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class VocabularyWordsViewController extends AbstractViewController {

	/**
	 * Filled on the background thread before the adapter is created in onPostExecute; rows index
	 * into it by list position.
	 */
	private Vector<ListItem> items = new Vector<ListItem>();
	private ListView listView;
	/**
	 * Base sizes read once; each derived size is a base times a per-language factor, e.g. factor
	 * 1.5 with textSize5 of 20 gives 30 px labels.
	 */
	private float textSize5;
	private float sizeNative;
	private float sizeLearning;
	private float textSize3;
	private TextView titleTextView = null;
	private Bundle args;
	private Button soundToggleButton;
	private View v;
	/**
	 * Starts equal to isAudioAvailable and is toggled only while audio exists, so it is never true
	 * without audio.
	 */
	private boolean isPlayingMode;
	private boolean isAudioAvailable;
	private String soundFileFormat;
	private String learningLanguageCode;
	private String nativeLanguageCode;
	private Typeface learningTypeface;
	private Typeface nativeTypeface;
	private EfficientAdapter adap;
	/**
	 * Defaults to false and becomes true unless both language codes are Cyrillic.
	 */
	private boolean showTransliteration;
	private float transFontSize;

	public VocabularyWordsViewController(AbstractTabRootManager tabRootManager,
			Bundle args) {
		super(tabRootManager, R.layout.rd_vocabulary_words);

		try {
			// updating the text size of the screen text based on the selection
			// by the user
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();

			sizeNative = getActivity().getNativeLangFontSizeFactor()
					* textSize5;
			sizeLearning = getActivity().getLearningLangFontSizeFactor()
					* textSize5;
			// Transliteration belongs to the learning word, so it scales with the learning factor
			// but from the smaller textSize3 base.
			transFontSize = getActivity().getLearningLangFontSizeFactor() * textSize3;
			this.args = args;
			v = getView();
			listView = (ListView) v.findViewById(R.id.list_view);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			soundToggleButton = (Button) v.findViewById(R.id.sound_button);

			titleTextView.setText(this.args.getString("KEY_TOPICS_NAME"));
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getActivity().getNativeLangFontSizeFactor() * textSize3);
			learningLanguageCode = Utils.getLearingLanguageCode();
			nativeLanguageCode = Utils.getUserNativeLanguageCode();
			// transliteration is hidden only when both languages are Cyrillic
			List<String> cirullicList = Arrays.asList(Constants.CIRULLIC);
			if (!(cirullicList.contains(learningLanguageCode) && cirullicList
					.contains(nativeLanguageCode))) {
				showTransliteration = true;
			}

			isAudioAvailable = Arrays.asList(Constants.VOCABULARY_AUDIOS)
					.contains(learningLanguageCode);
			// Language code, then the word id zero-padded to four digits: code HI with word id 7
			// gives HIvocab_0007.mp3.
			soundFileFormat = learningLanguageCode + "vocab_%04d.mp3";

			learningTypeface = Utils.getTypeface(getActivity(), learningLanguageCode);
			nativeTypeface = Utils.getTypeface(getActivity(), nativeLanguageCode);

			// Only these native codes switch the title to the native typeface; all others keep the
			// layout's default font.
			if ("KA".equals(nativeLanguageCode) || "HI".equals(nativeLanguageCode)
					|| "AR".equals(nativeLanguageCode) || "FA".equals(nativeLanguageCode)
					|| "UR".equals(nativeLanguageCode) || "HE".equals(nativeLanguageCode)
					|| "MR".equals(nativeLanguageCode) || "TE".equals(nativeLanguageCode)
					|| "BN".equals(nativeLanguageCode) || "TH".equals(nativeLanguageCode)) {
				titleTextView.setTypeface(nativeTypeface);
			}

			soundToggleButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without audio the button only shows a message and the mode and icon stay
					// unchanged.
					if (isAudioAvailable) {
						isPlayingMode = !isPlayingMode;
						handleMode();
					} else {
						DialogUtils.showAlertMessage(getActivity(),
								StringUtils.getStringSoundWillBeAvailableSoon());

					}
				}
			});

			// Set before handleMode so the initial icon matches whether audio exists.
			isPlayingMode = isAudioAvailable;
			handleMode();

			// loading vocabulary words from DB and binding them to the list
			new AsyncTask<String, String, String>() {

				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

				@Override
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils
							.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						String topicId = args.getString("KEY_TOPICS_ID");

						// Both queries use the same topic, and the loop below pairs their rows by
						// index.
						List<String[]> learningWords = getActivity().getDatabaseAccessor()
								.getVocabularyWords(topicId, learningLanguageCode);
						List<String[]> nativeWords = getActivity().getDatabaseAccessor()
								.getVocabularyWords(topicId, nativeLanguageCode);

						// Columns used: 0 is the word id, 1 the label, 2 the image name and 3 the
						// transliteration. The loop runs over the learning rows, so if the native
						// list is shorter, get throws and the catch ends loading with the items
						// added so far.
						for (int i = 0; i < learningWords.size(); i++) {
							items.add(new ListItem(learningWords.get(i)[0],
									learningWords.get(i)[2], learningWords.get(i)[1],
									nativeWords.get(i)[1],learningWords.get(i)[3],nativeWords.get(i)[3]));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The result is ignored by onPostExecute.
					return null;
				}

				protected void onPostExecute(String data) {
					try {
						// The adapter is created only after items is filled, so its first getCount
						// sees the whole list.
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
	 * Changes only the button icon; playback itself is decided in onListItemClick from
	 * isPlayingMode.
	 */
	private void handleMode() {
		try {
			if (isPlayingMode) {
				soundToggleButton.setBackgroundResource(R.drawable.icon_sound_on);
			} else {
				soundToggleButton.setBackgroundResource(R.drawable.icon_sound_off);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays the tapped word's audio only in playing mode; wordId must parse as an integer,
	 * otherwise parseInt throws a NumberFormatException.
	 */
	protected void onListItemClick(int position) {
		if (isPlayingMode) {
			if (isAudioAvailable) {
				File audioFile = FileUtils.getFiftyLangFile(
						getActivity(),
						learningLanguageCode,
						String.format(
								Locale.ENGLISH,
								soundFileFormat,
								Integer.parseInt(items.get(position).wordId)));

				Utils.playFile(audioFile, getActivity(),
						new OnCompletionListener() {
							// Nothing needs to happen when playback ends.
							@Override
							public void onCompletion(MediaPlayer mp) {

							}
						});
			} else {
				DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringSoundWillBeAvailableSoon());
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		try {
			// A fresh adapter makes the list inflate its rows again after a configuration change.
			// While the words are still loading none is attached: onPostExecute attaches it.
			if (listView.getAdapter() != null) {
				adap = new EfficientAdapter(getActivity());
				listView.setAdapter(adap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A native factor change resizes the title and native labels; a learning factor change resizes
	 * learning labels and transliteration. Before loading ends adap is null, so the notify call
	 * throws and is caught, yet the new sizes still apply when the adapter is later created.
	 */
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		try {
			if ("KEY_FONT_FACTOR_NATIVE_LANGUAGE".equals(key)) {
				float factor = getActivity().getNativeLangFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor
						* textSize3);
				sizeNative = factor * textSize5;
				adap.notifyDataSetChanged();
			} else if ("KEY_FONT_FACTOR_LEARNING_LANGUAGE"
					.equals(key)) {
				float factor = getActivity().getLearningLangFontSizeFactor();
				sizeLearning = factor * textSize5;
				transFontSize = factor * textSize3;
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds no data of its own; every call reads the enclosing controller's fields.
	 */
	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
			this.context = c;
		}

		public int getCount() {
			if (items != null)
				return items.size();
			return 0;
		}

		/**
		 * Returns the learning-language label, not the ListItem.
		 */
		public Object getItem(int position) {
			if (items != null)
				return items.get(position).targetLable;
			return null;
		}

		public long getItemId(int position) {
			// Every row reports the same id.
			return 0;
		}

		/**
		 * Caches the row's child views in the view tag so recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageView imageView;
			TextView listLableTop;
			TextView listLableBottom;
			TextView listTransTop;
			View clickableView;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			try {
				// Typefaces and the hidden transliteration are set once per inflated row, since
				// they do not vary between rows.
				if (view == null) {
					view = mInflater.inflate(
							R.layout.rd_vocabulary_words_content, null);

					holder = new ViewHolder();
					holder.imageView = (ImageView) view
							.findViewById(R.id.list_image);
					holder.listLableTop = (TextView) view
							.findViewById(R.id.list_label_top);
					holder.listLableBottom = (TextView) view
							.findViewById(R.id.list_label_bottom);
					holder.listTransTop = (TextView) view.findViewById(R.id.list_trans_top);
					// When transliteration is off this view stays hidden, because the binding code
					// below touches it only when showTransliteration is true.
					if (!showTransliteration) {
						holder.listTransTop.setVisibility(View.GONE);
					}
					holder.clickableView = view
							.findViewById(R.id.clickable_view);

					holder.listLableTop.setTypeface(learningTypeface);
					holder.listLableBottom.setTypeface(nativeTypeface);

					view.setClickable(true);

					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}

				// Image file names are prefixed with vocab_ and looked up under the VOCAB group.
				File imgFile = FileUtils
						.getFiftyLangFile(
								context,
								"VOCAB",
								"vocab_"
										+ items.get(position).imageFileName);

				// decodeFile returns null for a missing or unreadable file, which clears any image
				// left on a recycled row.
				Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
						.getAbsolutePath());
				holder.imageView.setImageBitmap(myBitmap);

				holder.listLableTop.setText(items.get(position).targetLable);
				holder.listLableBottom.setText(items.get(position).nativeLable);
				if (showTransliteration) {
					// A recycled row may have been hidden by an earlier item, so a non-null
					// transliteration sets VISIBLE again.
					if(items.get(position).targetTransliteration != null){
						holder.listTransTop.setText(items.get(position).targetTransliteration);
						holder.listTransTop.setTextSize(TypedValue.COMPLEX_UNIT_PX,transFontSize);
						holder.listTransTop.setVisibility(View.VISIBLE);
					} else {
						holder.listTransTop.setVisibility(View.GONE);
					}
				}

				// A new listener is built on every bind so a recycled row plays the word at its
				// current position.
				OnClickListener listener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						onListItemClick(position);
					}
				};
				// Sizes are reapplied on every bind so notifyDataSetChanged picks up new font
				// factors.
				holder.listLableTop.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						sizeLearning);
				holder.listLableBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						sizeNative);
				holder.clickableView.setOnClickListener(listener);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}
	}

	/**
	 * One vocabulary pair built by the background loader.
	 */
	class ListItem {
		String wordId;
		String imageFileName;
		String nativeLable;
		String targetLable;
		String nativeTransliteration;
		String targetTransliteration;
		/**
		 * Argument order differs from field order: the target label is third and the native label
		 * fourth.
		 */
		public ListItem(String wordId, String imageFileName, String targetLable,
				String nativeLable,String targetTransliteration,String nativeTransliteration) {
			this.wordId = wordId;
			this.imageFileName = imageFileName;
			this.nativeLable = nativeLable;
			this.targetLable = targetLable;
			this.nativeTransliteration = nativeTransliteration;
			this.targetTransliteration = targetTransliteration;
		}
	}
}
