/*
 * Shows the vocabulary topics for the user's native and learning languages as a scrolling list,
 * each row with an image, a label in each language and an optional transliteration. The
 * constructor computes font sizes, reads the language settings, wires the sound toggle and then
 * loads the topics in an AsyncTask; its onPostExecute attaches an EfficientAdapter over the shared
 * items vector. A tap goes through onListItemClick, which in sound mode plays the topic's audio
 * first, then showMenu pushes a VocabularyMenuViewController with the topic's id and native name.
 * Preference changes recompute font sizes or the license flag and refresh the rows, and the
 * purchase dialog hands its buttons to purchase.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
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

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class VocabularyTopicsViewController extends AbstractViewController {

	private String nativeLanguageCode;
	private Typeface nativeTypeface;
	private String targetLanguageCode;
	private boolean showTransliteration;
	private Typeface targetTypeface;
	/**
	 * Filled on the AsyncTask's worker thread and read by the adapter on the UI thread after
	 * onPostExecute; Vector's synchronized methods keep the individual adds and reads consistent.
	 */
	private Vector<ListItem> items = new Vector<ListItem>();
	private ListView listView;
	private EfficientAdapter adap;
	private boolean isLicensed;
	/**
	 * Positions below this index pass the free check in both showMenu and getView, so row
	 * colouring and tap handling stay in step.
	 */
	private static final int NUMBER_OF_FREE_LESSON = 25;
	private boolean isActivated;
	private TextView titleTextView;
	private Button soundToggleButton;
	private boolean isAudioAvailable;
	/**
	 * When true, a tap plays the topic's sound before opening it; it starts equal to
	 * isAudioAvailable, so sound mode is on by default only when audio exists.
	 */
	private boolean isPlayingMode;
	private String soundFileName;
	/**
	 * Set while a sound is playing and during the pause after it, so further taps are ignored
	 * until showMenu has run.
	 */
	private boolean isBusy;
	/**
	 * Pixel sizes derived from the activity's base sizes times the user's factors;
	 * onSharedPreferenceChanged recomputes them and getView reapplies them on every bind.
	 */
	private float sizeLearning, sizeNative, transFontSize, textSize3, textSize5;

	private View v;

	public VocabularyTopicsViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.rd_vocabulary_topics);

		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			// For example a textSize3 of 20 px and a factor of 1.5 give a 30 px heading.
			float headingFontSize = textSize3
					* getActivity().getOtherTextFontSizeFactor();

			sizeNative = textSize5 * getActivity().getNativeLangFontSizeFactor();
			sizeLearning = textSize5
					* getActivity().getLearningLangFontSizeFactor();
			transFontSize = textSize3
					* getActivity().getLearningLangFontSizeFactor();

			v = getView();

			listView = (ListView) v.findViewById(R.id.listview);
			soundToggleButton = (Button) v.findViewById(R.id.sound_button);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					headingFontSize);

			nativeLanguageCode = Utils.getUserNativeLanguageCode();
			nativeTypeface = Utils.getTypeface(getActivity(), nativeLanguageCode);

			targetLanguageCode = Utils.getLearingLanguageCode();

			final List<String> cirullicLanguages = Arrays.asList(Constants.CIRULLIC);
			// Transliteration is hidden only when both language codes are in the CIRULLIC list; if
			// either one is outside it, the transliteration line is shown.
			showTransliteration = !cirullicLanguages.contains(nativeLanguageCode) 
					|| !cirullicLanguages.contains(targetLanguageCode);

			isAudioAvailable = Arrays.asList(Constants.VOCABULARY_AUDIOS)
					.contains(targetLanguageCode);

			targetTypeface = Utils.getTypeface(getActivity(), targetLanguageCode);

			isLicensed = getActivity().isLicensed(targetLanguageCode);
			isActivated = true;

			// Without audio for the target language the mode never flips, so the button only shows
			// the coming-soon alert.
			soundToggleButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (isAudioAvailable) {
						isPlayingMode = !isPlayingMode;
						handleMode();
					} else {
						DialogUtils.showAlertMessage(getActivity(),
								StringUtils.getStringSoundWillBeAvailableSoon());
					}
				}
			});
			isBusy = false;
			// handleMode must run after isPlayingMode is set so the button icon matches the
			// starting mode.
			isPlayingMode = isAudioAvailable;
			handleMode();

			new AsyncTask<String, String, String>() {

				DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

				@Override    
				protected void onPreExecute() {    
					spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
					spinnerProgressDialog.show();

				}    

				@Override
				protected String doInBackground(String... params) {

					try {
						List<String[]> topicsList = getActivity()
								.getDatabaseAccessor().getVocabularyTopics(
										nativeLanguageCode, targetLanguageCode);

						for (int i = 0; i < topicsList.size(); i++) {
							// Row columns map as 3 to imageFileName, 0 to id, 1 to nativeLable, 2
							// to targetLable, 5 to targetTransliteration and 4 to
							// nativeTransliteration, matching the constructor's parameter order.
							items.add(new ListItem(topicsList.get(i)[3],
									topicsList.get(i)[0], topicsList.get(i)[1],
									topicsList.get(i)[2],
									topicsList.get(i)[5], 
									topicsList.get(i)[4]
									));
						}
					} catch (Exception e) {
						// An exception partway through keeps the rows already added, so the list
						// shows those.
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						// The adapter is attached only here, after the background load, so getView
						// never sees a half-filled vector.
						adap = new EfficientAdapter(getActivity());
						listView.setAdapter(adap);
						spinnerProgressDialog.dismiss();

						if(!isLicensed) {
							// Nag check for unlicensed users: for example 4 plus 2 gives 6, a
							// multiple of 3, so the purchase dialog opens; a sum of 7 would not.
							int currentCount = getActivity().getStartCount() + getActivity().updateCounter();

							if (currentCount % 3 ==0) {
								showPurchaseDialog();
							}
						}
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
	public void onConfigurationChanged(Configuration conf) {
		try {
			// A new adapter makes the list rebuild every row for the new configuration. While the
			// topics are still loading none is attached: onPostExecute attaches it.
			if (listView.getAdapter() != null) {
				adap = new EfficientAdapter(getActivity());
				listView.setAdapter(adap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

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
	 * In sound mode the menu opens only from the completion callback; otherwise it opens at once.
	 */
	protected void onListItemClick(final int position) {

		if (isBusy)
			return;

		if (isPlayingMode) {
			if (isAudioAvailable) {

				// The sound name is the language code, then "vocab_", then the image name with
				// ".jpg" swapped for ".mp3"; code "DE" with "a.jpg" gives "DEvocab_a.mp3".
				soundFileName = new StringBuilder(targetLanguageCode)
						.append("vocab_")
						.append(items.get(position).imageFileName.replace(
								".jpg", ".mp3")).toString();

				// Set before playback starts so a second tap during playback returns at the top of
				// this method.
				isBusy = true;
				Utils.playFile(FileUtils.getFiftyLangFile(getActivity(),
						targetLanguageCode, soundFileName), getActivity(),
						new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {

						new AsyncTask<String, String, String>() {

							@Override
							protected String doInBackground(String... params) {
								try {
									// The one-second pause runs off the UI thread; onPostExecute
									// then runs on the UI thread, where pushing a controller and
									// clearing isBusy happen.
									Thread.sleep(1000);
								} catch (Exception e) {
									e.printStackTrace();
								}

								return null;
							}

							@Override
							protected void onPostExecute(String result) {
								showMenu(position);
								isBusy = false;
							}

						}.execute();

					}
				});
			} else {
				DialogUtils.showAlertMessage(getActivity(),
						StringUtils.getStringSoundWillBeAvailableSoon());
			}
		} else {
			showMenu(position);
		}
	}

	private void showMenu(int position) {

		// The topic opens when licensed, activated or within the free positions; otherwise the
		// purchase dialog is offered instead of navigating.
		if (isLicensed || isActivated || position < NUMBER_OF_FREE_LESSON) {
			final Bundle bundle = new Bundle();
			bundle.putString("KEY_TOPICS_ID", items.get(position).id);
			bundle.putString("KEY_TOPICS_NAME", items.get(position).nativeLable);

			pushViewController(new VocabularyMenuViewController(
					getTabRootManager(), bundle));
		} else {
			showPurchaseDialog();
		}
	}

	/**
	 * Plain holder for one database row; the adapter reads these fields for each bind.
	 */
	class ListItem {
		String imageFileName;
		String id;
		String nativeLable;
		String targetLable;
		String nativeTransliteration;
		String targetTransliteration;

		public ListItem(String imageFileName, String id, String nativeLable,
				String targetLable, String targetTransliteration, String nativeTransliteration) {
			this.imageFileName = imageFileName;
			this.id = id;
			this.nativeLable = nativeLable;
			this.targetLable = targetLable;
			this.nativeTransliteration = nativeTransliteration;
			this.targetTransliteration = targetTransliteration;
		}
	}

	public class EfficientAdapter extends BaseAdapter implements Filterable {
		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public Object getItem(int position) {
			if (items != null) {
				// Returns the native label as the item rather than the ListItem itself.
				return items.get(position).nativeLable;
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			if (items != null) {
				return items.size();
			} else {
				return 0;
			}

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup group) {
			ViewHolder holder;

			try {
				// Recycled rows reuse the holder stored in the tag, skipping inflation and
				// findViewById.
				if (convertView != null) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					convertView = mInflater.inflate(
							R.layout.rd_vocabulary_topics_content, null);
					holder = new ViewHolder();
					holder.imageView = (ImageView) convertView
							.findViewById(R.id.list_image);
					holder.listLableTop = (TextView) convertView
							.findViewById(R.id.list_label_top);
					// Typefaces and the hidden-transliteration state are fixed for this
					// controller's life, so they are set once per inflated row.
					holder.listLableTop.setTypeface(targetTypeface);
					holder.listLableBottom = (TextView) convertView
							.findViewById(R.id.list_label_bottom);
					holder.listTransTop= (TextView) convertView
							.findViewById(R.id.list_trans_top);
					
					if(!showTransliteration) {
						holder.listTransTop.setVisibility(View.GONE);
					}
					
					holder.listLableBottom.setTypeface(nativeTypeface);
					holder.clickableView = convertView
							.findViewById(R.id.clickable_view);
					convertView.setTag(holder);
				}

				// Decodes the row image from the "VOCAB" folder under the name "vocab_" plus the
				// image file name on every bind, on the UI thread.
				holder.imageView.setImageBitmap(BitmapFactory
						.decodeFile(FileUtils.getFiftyLangFile(context,
								"VOCAB",
								new StringBuilder("vocab_")
								.append(items.get(position).imageFileName)
								.toString()).getAbsolutePath()));

				// The top view has the target typeface, so it gets targetLable; the bottom view,
				// in the native typeface, gets nativeLable. Keep text and typeface paired if either
				// changes.
				holder.listLableTop.setText(items.get(position).targetLable);
				holder.listLableBottom.setText(items.get(position).nativeLable);
				
				// Visibility is set both ways because a recycled row may still carry the other
				// state; when transliteration is off the view stays GONE from inflation.
				if (showTransliteration) {
					if (items.get(position).targetTransliteration != null) {
						holder.listTransTop.setText(items.get(position).targetTransliteration);
						// The transliteration size comes from transFontSize, so a change to the
						// learning-language factor reaches it after notifyDataSetChanged.
						holder.listTransTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, transFontSize);
						holder.listTransTop.setVisibility(View.VISIBLE);
					} else {
						holder.listTransTop.setVisibility(View.GONE);
					}
				}

				// Same condition as showMenu: rows that open get a black target label, the others
				// are fully grey.
				if (isLicensed || isActivated
						|| position < NUMBER_OF_FREE_LESSON) {
					holder.listLableTop.setTextColor(Color.BLACK);
					holder.listLableBottom.setTextColor(0xFF999999);
				} else {
					holder.listLableTop.setTextColor(0xFF999999);
					holder.listLableBottom.setTextColor(0xFF999999);
				}

				// A new listener is made on each bind because a recycled row now stands for a
				// different position.
				final View.OnClickListener clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onListItemClick(position);
					}
				};
				holder.listLableTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
				holder.listLableBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
				holder.clickableView.setOnClickListener(clickListener);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class ViewHolder {

			View clickableView;
			ImageView imageView;
			TextView listLableTop;
			TextView listLableBottom;
			TextView listTransTop;
		}

		@Override
		public Filter getFilter() {
			return null;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences,
			String key) {
		try {
			// A purchase change re-reads the license for the target language; the list refreshes
			// only when the flag turns on, so newly licensed rows are recoloured.
			if ("IN_APP_PURCHASED_ITEM_CHANGED_TIME".equals(key)) {
				boolean isPurchased = getActivity().isLicensed(targetLanguageCode);

				if (isPurchased != isLicensed) {
					isLicensed = isPurchased;
					if (isLicensed) {
						adap.notifyDataSetChanged();
					}
				}
			} else if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				// The title size changes directly since it is not part of the list.
				float headingFontSize = textSize3 * getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headingFontSize);
			} else if ("KEY_FONT_FACTOR_NATIVE_LANGUAGE".equals(key)) {
				sizeNative = textSize5 * getActivity().getNativeLangFontSizeFactor();
				// Refreshing the adapter makes getView reapply sizeNative to every visible row.
				adap.notifyDataSetChanged();
			} else if ("KEY_FONT_FACTOR_LEARNING_LANGUAGE".equals(key)) {
				sizeLearning = textSize5 * getActivity().getLearningLangFontSizeFactor();
				// The learning factor drives both the target label size and the transliteration
				// size, so both are recomputed together.
				transFontSize = textSize3 * getActivity().getLearningLangFontSizeFactor();
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the purchase dialog.
	 */
	private void showPurchaseDialog() {
		try {
			final Dialog purchaseDialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);

			final View dialogView = LayoutInflater.from(getActivity())
					.inflate(R.layout.rd_purchase_request_layout, null);
			purchaseDialog.setContentView(dialogView);
			// The dialog window fills the screen with a transparent background, so the inflated
			// layout supplies all the visible chrome.
			purchaseDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			purchaseDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			// Not cancelable, so only the three buttons close it.
			purchaseDialog.setCancelable(false);

			final TextView textView = (TextView) purchaseDialog.findViewById(R.id.text_view);
			float dialogTextSize = getResources().getDimensionPixelSize(R.dimen.dialog_text_size);
			float headingFontSize = dialogTextSize
					* getActivity().getOtherTextFontSizeFactor();     
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headingFontSize);

			final Typeface typeface = Utils.getTypeface(getActivity(), targetLanguageCode);

			final Button buyAllButton, invBuyAllButton;
			final Button buyButton, invBuyButton, notNowButton;
			buyAllButton = (Button) purchaseDialog.findViewById(R.id.buy_all_button);
			invBuyAllButton = (Button) purchaseDialog.findViewById(R.id.invisible_buy_all_button);
			buyButton = (Button) purchaseDialog.findViewById(R.id.buy_this_button);
			invBuyButton = (Button) purchaseDialog.findViewById(R.id.invisible_buy_this_button);
			notNowButton = (Button) purchaseDialog.findViewById(R.id.not_now_button);

			// In a mono-lingual build the buy-all option and its invisible twin are hidden.
			if (Constants.IS_MONO_LINGUAL) {
				buyAllButton.setVisibility(View.GONE);
				invBuyAllButton.setVisibility(View.GONE);
			}  
			// For "BN" the buttons keep their default typeface, and the buy text is looked up with
			// "Bangla" instead of the code.
			if (!"BN".equals(targetLanguageCode)) {
				buyAllButton.setTypeface(typeface);
				invBuyAllButton.setTypeface(typeface);  
			}
			if (!"BN".equals(targetLanguageCode)) {  
				buyButton.setText(StringUtils.getStringBuyButton(targetLanguageCode));
				buyButton.setTypeface(typeface);
				// Each invisible button gets the same text and typeface as its visible twin, so
				// the two stay the same size in the layout.
				invBuyButton.setText(StringUtils.getStringBuyButton(targetLanguageCode));
				invBuyButton.setTypeface(typeface);
			} else {
				buyButton.setText(StringUtils.getStringBuyButton("Bangla"));  
				invBuyButton.setText(StringUtils.getStringBuyButton("Bangla"));
			}

			if (!"BN".equals(targetLanguageCode)) {
				notNowButton.setTypeface(typeface);   
			}

			buyAllButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// purchase all.
					purchaseDialog.dismiss();
					// Each purchase button dismisses the dialog before the request, so an offline
					// alert from purchase appears on its own.
					purchase("ALL");
				}
			});

			buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// purchase this product.
					purchaseDialog.dismiss();
					purchase(targetLanguageCode);
				}
			});

			notNowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					purchaseDialog.dismiss();
				}
			});

			purchaseDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Purchases the request item.
	 */
	private void purchase(String id) {
		try {
			// Purchases are requested only when online; the id, "ALL" or the target language code,
			// is turned into a product id by Utils.getProductId.
			if (Utils.isDeviceOnline(getActivity())) {
				getActivity().requestPurchase(Utils.getProductId(id));
			}
			else {
				DialogUtils.showAlertMessage(getActivity(),
						StringUtils.getStringGoOnlineBuy());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
