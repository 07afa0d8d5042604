/*
 * Shows one lesson's word list: a header row with the lesson image and category name, then one row
 * per word pair that a background task loads from the database. Tapping a row plays that entry's
 * audio file, downloading it first when no local copy exists, and the menu can play every entry in
 * turn. The constructor derives the base sound-file number from the lesson and list indices, then
 * starts the load; the adapter is built only once the data has arrived. Playback runs through
 * playfile, then playExistingFile, then a completion listener that posts the next step on
 * playAllHandler while isAllPlaying stays true. onBackPressed stores how far the list was
 * scrolled, and onDestroy cancels any pending step and stops the audio.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.es.R;
import com.miletor.utils.Constants;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DialogUtils.SpinnerProgressDialog;
import com.miletor.utils.DownloadCompleteListener;
import com.miletor.utils.FileUtils;
import com.miletor.utils.ImageUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;

import java.io.File;
import java.util.Vector;

public class WordListViewController extends AbstractViewController {

	/**
	 * Key in the args bundle whose value the header row shows as the category name.
	 */
	public static final String KEY_CATEGORY_NAME = "KEY_CATEGORY_NAME";

	private ListView listView;
	private TextView titleTextView;
	/**
	 * Each entry holds native text at index 0, learning-language text at 1, middle text at 2 and a
	 * flag at 3; "S" there enables recording and the middle line, and playExistingFile sets it
	 * once the entry is played.
	 */
	private Vector<String[]> wordlists;
	/**
	 * Pause in milliseconds added to the fixed 800 ms gap between play-all steps; the preference
	 * holds seconds, so the default 0.5f becomes 500.
	 */
	private long pauseDuratio;
	/**
	 * Bound to the main looper so the delayed play-all step runs on the UI thread; every playback
	 * and onDestroy clears it.
	 */
	private final Handler playAllHandler = new Handler(Looper.getMainLooper());
	private EfficientAdapter adap;
	/**
	 * True while a play-all sequence runs; the completion listener and the delayed step both check
	 * it before advancing.
	 */
	private boolean isAllPlaying;
	private Bitmap bm = null;
	private Bundle args;
	private View v;
	/**
	 * First sound-file number of this list: 200 per lesson plus 20 per list, so entry i plays file
	 * fileIndex + i.
	 */
	private int fileIndex = 0;
	private int lessonIndex = 0;
	private int listIndex = 0;
	private int maxImageHeight;
	private Drawable playAllDrawable;
	private Drawable stopPlayingDrawable;
	private Drawable settingsDrawable;
	private Drawable backLessonDrawable;
	private Drawable backContentDrawable;
	private float textSize3;
	private float textSizeButtonDefault;

	/**
	 * Highest adapter position seen on screen, header included; it never decreases, so scrolling
	 * back up keeps the furthest point reached.
	 */
	private int maxVisibleItem = 0;
	/**
	 * Row text sizes in pixels: textSize3 times the per-language factor; onSharedPreferenceChanged
	 * recomputes them.
	 */
	private float sizeNative;
	private float sizeLearning;

	public WordListViewController(AbstractTabRootManager appRootManager, Bundle args) {
		super(appRootManager, R.layout.rd_word_list);
		try {
			textSize3 = getActivity().getTextSize3();
			textSizeButtonDefault = getActivity().getTextSizeButtonDefault();
			float factor = getActivity().getOtherTextFontSizeFactor();
			sizeNative = getActivity().getNativeLangFontSizeFactor() * textSize3;
			sizeLearning = getActivity().getLearningLangFontSizeFactor() * textSize3;

			this.args = args;
			v = getView();
			listView = (ListView) v.findViewById(R.id.list_view);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);

			wordlists = new Vector<String[]>();
			pauseDuratio = (long) (1000 * getSharedPreferences().getFloat("PAUSE_DURATION_KEY", 0.5f));
			lessonIndex = this.args.getInt("LESSON_INDEX");
			listIndex = this.args.getInt("LIST_INDEX");
			// Example: lesson 2, list 3 gives 400 + 60 = 460, so entries map to files 460 onward.
			fileIndex = (200 * lessonIndex) + (20 * listIndex);

			// Zero-pad the lesson image number to three digits
			String imgName = Integer.toString((lessonIndex * 10) + listIndex + 1);
			// Example: lesson 0, list 4 gives "5", padded to "005.jpg"; lesson 12, list 3 gives
			// "124", left as is.
			if (imgName.length() == 1) {
				imgName = "00" + imgName;
			} else if (imgName.length() == 2) {
				imgName = "0" + imgName;
			}
			imgName += ".jpg";
			// This one bitmap is shared by the header image of every inflated row.
			bm = Utils.getBitmapFromAsset(getActivity(), "lesson/" + imgName);
			// The height is scaled by the width ratio when the image is wider than the tab
			// content, then capped at a quarter of the content height; an 800x400 image in a
			// 400x600 area gives 200, then min(150, 200) = 150.
			maxImageHeight = bm.getHeight();
			int contentWidth = getActivity().getTabContentWidth();
			int contentHeight = getActivity().getTabContentHeight();
			if (contentWidth < bm.getWidth()) {
				maxImageHeight = (maxImageHeight * contentWidth) / bm.getWidth();
			}
			maxImageHeight = Math.min(contentHeight / 4, maxImageHeight);

			// Menu button click
			findViewById(R.id.button_menu).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// A new full-screen dialog with a transparent background is built on every
					// menu tap, so labels and icons always match the current play-all state.
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(LayoutInflater.from(getActivity()).inflate(R.layout.rd_lesson_option_menu, null));
					dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					dialog.setCancelable(true);
					View containerView = dialog.findViewById(R.id.main_container);
					View visibleContainer = dialog.findViewById(R.id.visible_container);
					Button btnRef = (Button) dialog.findViewById(R.id.button_ref);
					Button goToLessonIndexBttn = (Button) dialog.findViewById(R.id.button_go_to_lseeon_index);
					Button playAllBttn = (Button) dialog.findViewById(R.id.button_play_all);
					Button contentBttn = (Button) dialog.findViewById(R.id.button_go_to_contents);
					Button goToSettings = (Button) dialog.findViewById(R.id.button_settings);

					playAllBttn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Each menu action dismisses the dialog before acting, so it is not
							// left open over the next screen.
							dialog.dismiss();
							startStopPlayAll();
						}
					});

					goToLessonIndexBttn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							back(3);
						}
					});

					contentBttn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							back(2);
						}
					});
					goToSettings.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							pushViewController(new WordlistPreferencesViewController(getTabRootManager()));
						}
					});

					// FactorChange
					playAllBttn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeButtonDefault * factor);
					goToLessonIndexBttn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeButtonDefault * factor);
					contentBttn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeButtonDefault * factor);
					goToSettings.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeButtonDefault * factor);

					// While play-all runs, the same button offers Stop, and tapping it calls the
					// same toggle.
					if (isAllPlaying) {
						playAllBttn.setText(getString(R.string.stop));
					} else {
						playAllBttn.setText(getString(R.string.play_all));
					}

					// Icons are scaled to twice the default button text size and decoded again on
					// each menu open.
					final int dimen = getActivity().getResources().getDimensionPixelSize(R.dimen.text_size_button_default) * 2;
					settingsDrawable = new BitmapDrawable(ImageUtils.getResizeImage(BitmapFactory.decodeResource(getActivity().getResources(),
							R.drawable.icon_settings), dimen, dimen));
					goToSettings.setCompoundDrawablesWithIntrinsicBounds(settingsDrawable, null, null, null);

					playAllDrawable = new BitmapDrawable(ImageUtils.getResizeImage(BitmapFactory.decodeResource(getActivity().getResources(),
							R.drawable.icon_playall), dimen, dimen));
					stopPlayingDrawable = new BitmapDrawable(ImageUtils.getResizeImage(BitmapFactory.decodeResource(getActivity().getResources(),
							R.drawable.icon_stop), dimen, dimen));

					if (isAllPlaying) {
						playAllBttn.setCompoundDrawablesWithIntrinsicBounds(stopPlayingDrawable, null, null, null);
					} else {
						playAllBttn.setCompoundDrawablesWithIntrinsicBounds(playAllDrawable, null, null, null);
					}
					btnRef.setCompoundDrawablesWithIntrinsicBounds(playAllDrawable, null, null, null);

					backContentDrawable = new BitmapDrawable(ImageUtils.getResizeImage(BitmapFactory.decodeResource(getActivity().getResources(),
							R.drawable.icon_back_to_content), dimen, dimen));
					backLessonDrawable = new BitmapDrawable(ImageUtils.getResizeImage(BitmapFactory.decodeResource(getActivity().getResources(),
							R.drawable.icon_back_to_lessons), dimen, dimen));
					goToLessonIndexBttn.setCompoundDrawablesWithIntrinsicBounds(backLessonDrawable, null, null, null);
					contentBttn.setCompoundDrawablesWithIntrinsicBounds(backContentDrawable, null, null, null);

					((LinearLayout.LayoutParams) visibleContainer.getLayoutParams()).topMargin = v.getTop() + v.getHeight();
					((LinearLayout.LayoutParams) visibleContainer.getLayoutParams()).leftMargin = v.getLeft();
					((LinearLayout.LayoutParams) dialog.findViewById(R.id.iv_arrow).getLayoutParams()).leftMargin = ((v.getWidth() - getActivity()
							.getResources().getDimensionPixelSize(R.dimen.popupmenu_arrow_size)) / 2);

					// containerView fills the whole dialog, so a tap outside the visible popup
					// closes the menu.
					containerView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					// By this point the popup sits just below the tapped menu button, aligned with
					// its left edge, with its arrow centred on the button's width.
					dialog.show();

				}
			});

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Last visible position is first + count - 1; with first 3 and count 5 that is
					// 7.
					maxVisibleItem = Math.max(maxVisibleItem, firstVisibleItem + visibleItemCount - 1);
				}
			});

			// The database query runs off the UI thread, and the adapter is created only in
			// onPostExecute, so no row is bound before wordlists is filled.
			new AsyncTask<String, String, String>() {
				SpinnerProgressDialog spinnerProgressDialog;

				@Override
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						// If the query throws, the exception is printed and wordlists keeps the
						// empty Vector from the constructor, so the adapter reports no rows at
						// all.
						wordlists = getActivity().getDatabaseAccessor().getWordListData(
								WordListViewController.this.args.getString("SELECTED_LANGUAGE_ID"),
								getActivity().getDatabaseAccessor().getLanguageId(Utils.getLearingLanguageCode()),
								WordListViewController.this.args.getString("SORT_NO"), Utils.getUserNativeLanguageCode(),
								Utils.getLearingLanguageCode());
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
						// Any failure while attaching the adapter is shown to the user as a toast
						// with the exception message.
						DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
					}

				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onBackPressed() {
		try {
			// Stores the furthest visible position for the learning language and this list's sort
			// number before the screen is left.
			getActivity().getDatabaseAccessor().setWordListValue(Utils.getLearingLanguageCode(), args.getString("SORT_NO"),
					maxVisibleItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// A fresh adapter rebinds every row for the new configuration and resets its selected
			// index to 0.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Playback, and a play-all step still waiting, is stopped so audio does not continue
			// after this screen is destroyed.
			playAllHandler.removeCallbacksAndMessages(null);
			Utils.stopPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Position 0 is the header row; position p above 0 shows wordlists entry p - 1.
	 */
	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int selectedIndex;
		private Context context;

		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			selectedIndex = 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up once per inflated row and kept in the tag; recycled rows
			// reuse the holder, and the image bitmap is set only at inflation.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_word_list_content, null);
				holder = new ViewHolder();
				holder.viewFlipper = (ViewFlipper) convertView.findViewById(R.id.view_flipper);
				holder.clickableView = convertView.findViewById(R.id.clickable_view);
				holder.buttonsLayout = (LinearLayout) convertView.findViewById(R.id.buttons_layout);
				holder.playSoundButton = convertView.findViewById(R.id.play_sound_button);
				holder.recordSoundButton = convertView.findViewById(R.id.record_sound_button);
				holder.topWord = (TextView) convertView.findViewById(R.id.top_word_text);
				holder.middleWord = (TextView) convertView.findViewById(R.id.middle_word_text);
				holder.bottomWord = (TextView) convertView.findViewById(R.id.bottom_word_text);
				holder.tvCategory = (TextView) convertView.findViewById(R.id.tv_category);
				holder.tvCategory.setTypeface(Utils.getTypeface());
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.image.setImageBitmap(bm);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both branches set the flipper child and the click listeners, because a recycled view
			// may come from either row type.
			if (position == 0) {
				holder.viewFlipper.setDisplayedChild(1);
				holder.tvCategory.setText(args.getString(KEY_CATEGORY_NAME));
				holder.tvCategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
				PlayClickListener playClickListener = new PlayClickListener(0);
				// A tap on the header image or anywhere on the header row plays entry 0.
				holder.image.setOnClickListener(playClickListener);

				holder.clickableView.setOnClickListener(playClickListener);

			} else {
				holder.viewFlipper.setDisplayedChild(0);
				// The learning-language text goes on top and the native text at the bottom, each
				// with its own typeface, size and gravity.
				holder.topWord.setText(wordlists.get(position - 1)[1]);
				holder.topWord.setTypeface(Utils.getTypeface(context, Utils.getLearingLanguageCode()));
				holder.topWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
				holder.topWord.setGravity(Utils.getGravity(context, Utils.getLearingLanguageCode()));

				holder.bottomWord.setText(wordlists.get(position - 1)[0]);
				holder.bottomWord.setTypeface(Utils.getTypeface(context, Utils.getUserNativeLanguageCode()));
				holder.bottomWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
				holder.bottomWord.setGravity(Utils.getGravity(context, Utils.getUserNativeLanguageCode()));
				PlayClickListener playClickListener = new PlayClickListener(position - 1);

				holder.playSoundButton.setOnClickListener(playClickListener);

				holder.clickableView.setOnClickListener(playClickListener);

				// Recording is offered only for entries marked "S"; the record target uses
				// fileIndex + position - 1, the same number as that entry's audio file.
				if ("S".equals(wordlists.get(position - 1)[3])) {
					holder.recordSoundButton.setEnabled(true);
					holder.recordSoundButton.setOnClickListener(new RecordClickListener(Integer.toString(fileIndex + position - 1),
							wordlists.get(position - 1)[1], wordlists.get(position - 1)[0]));
					String middleWordText = wordlists.get(position - 1)[2];
					if (middleWordText != null && middleWordText.length() > 0) {
						holder.middleWord.setText(middleWordText);
						holder.middleWord.setVisibility(View.VISIBLE);
					} else {
						holder.middleWord.setVisibility(View.GONE);
					}
				} else {
					holder.middleWord.setVisibility(View.GONE);
					holder.recordSoundButton.setEnabled(false);
				}
			}
			return convertView;
		}

		public int getCount() {
			// One extra row for the header, but 0 when there are no words, so an empty list shows
			// no header either.
			return wordlists.size() > 0 ? wordlists.size() + 1 : 0;
		}

		public Object getItem(int position) {
			// Returns the native text of the word shown at this position, i.e. entry position - 1.
			return wordlists.get(position - 1)[0];
		}

		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			ViewFlipper viewFlipper;
			View clickableView;
			LinearLayout buttonsLayout;
			View playSoundButton;
			View recordSoundButton;
			TextView topWord;
			TextView middleWord;
			TextView bottomWord;
			TextView tvCategory;
			ImageView image;
		}
	}

	/**
	 * Holds a wordlists index, not an adapter position; the header passes 0, and word rows pass
	 * position - 1.
	 */
	public class PlayClickListener implements View.OnClickListener {
		private int index;

		public PlayClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			try {
				// A tap during play-all ends the sequence first, and playfile drops the play-all
				// step still waiting, so it does not advance.
				if (isAllPlaying) {
					adap.setSelectedIndex(0);
					adap.notifyDataSetChanged();
					isAllPlaying = false;
				}
				playfile(index);
			} catch (Exception e) {
				DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Writes the entry's file number and texts into this controller's own args bundle, overwriting
	 * them on each tap, and passes that bundle on.
	 */
	public class RecordClickListener implements View.OnClickListener {
		private String fIndex;
		private String topText;
		private String bottomText;

		public RecordClickListener(String fIndex, String topText, String bottomText) {
			this.fIndex = fIndex;
			this.topText = topText;
			this.bottomText = bottomText;
		}

		@Override
		public void onClick(View view) {
			args.putString("KEY_SOUND_FILE_INDEX", fIndex);
			args.putString("TOP_TEXT", topText);
			args.putString("BOTTOM_TEXT", bottomText);

			// Navigation happens only when the call returns false; otherwise no screen is pushed
			// for this tap.
			if (!getActivity().isPermissionRequiredAndRequestRecordAudio()) {
				pushViewController(new CheckPronunciationViewController(getTabRootManager(), args));
			}
		}
	}

	/**
	 * Toggles play-all; stopping does not clear the pending handler step, but that step re-checks
	 * isAllPlaying and only scrolls to the top.
	 */
	private void startStopPlayAll() {
		if (isAllPlaying) {
			isAllPlaying = false;
			adap.setSelectedIndex(0);
			listView.setSelection(0);
			adap.notifyDataSetChanged();
			Utils.stopPlaying();
		} else {
			isAllPlaying = true;
			adap.setSelectedIndex(1);
			adap.notifyDataSetChanged();
			listView.setSelection(1);
			// Starting highlights row 1, the first word, and plays entry 0; the completion
			// listener then chains the remaining entries.
			playfile(0);
		}
	}

	/**
	 * Plays the local copy when one exists, and otherwise downloads it first when the device is
	 * online.
	 */
	private void playfile(final int index) {
		try {
			// Stop any current playback, and a play-all step still waiting
			playAllHandler.removeCallbacksAndMessages(null);
			Utils.stopPlaying();
			final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(final MediaPlayer mp) {
					try {
						if (isAllPlaying) {
							// Play-all advances through indices 0 to 19, matching the 20 file
							// numbers per list; finishing index 19 ends the sequence.
							if (index < 19) {
								// The wait of 800 ms and the pause is posted, not slept, so the UI
								// thread stays free, and this re-check lets a stop pressed during
								// the wait take effect before the next file starts.
								playAllHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (isAllPlaying) {
											playfile(index + 1);
										} else {
											listView.setSelection(0);
											adap.notifyDataSetChanged();
										}
									}
								}, 800 + pauseDuratio);
							} else {
								// Last entry done: the sequence ends, and the selection and scroll
								// return to the top.
								isAllPlaying = false;
								adap.setSelectedIndex(0);
								listView.setSelection(0);
								adap.notifyDataSetChanged();
							}
						} else {
							// After a single play, rows rebind so the record button of the entry
							// just marked "S" becomes enabled.
							adap.notifyDataSetChanged();
						}
					} catch (final Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			// Example: fileIndex 460 and index 5 give file 465.
			final int soundFileIndex = fileIndex + index;

			final File file = FileUtils.getLocalFile(getActivity(), soundFileIndex);
			// A zero-length file counts as missing, so an empty copy is fetched again rather than
			// played.
			if (file.exists() && file.length() > 0) {
				playExistingFile(index, file, completionListener);
			} else {
				if (Utils.isDeviceOnline(getActivity())) {
					DialogUtils.showToast(getActivity(), String.format(getString(R.string.downloading), getString(R.string.audio_file)),
							Toast.LENGTH_SHORT);
					final String urlString = Constants.getLessonFileURL(soundFileIndex);
					final DownloadCompleteListener downloadListener = new DownloadCompleteListener() {

						@Override
						public void success() {
							// The same completion listener is passed on, so a play-all sequence
							// keeps going after a download.
							playExistingFile(index, file, completionListener);
						}

						@Override
						public void exception(final Exception e) {
							try {
								// A failed download scrolls to the top and shows the server-down
								// message; nothing plays for this entry.
								listView.setSelection(0);
								adap.notifyDataSetChanged();
								DialogUtils.showToast(getActivity(), StringUtils.getStringServerDown(), Toast.LENGTH_LONG);
							} catch (final Exception ex) {
								ex.printStackTrace();
							}
						}
					};
					FileUtils.downloadFile(getActivity(), file, downloadListener, urlString);
				} else {
					// Offline with no local copy, only a message is shown, so nothing plays and a
					// play-all sequence does not advance past this entry.
					DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), Toast.LENGTH_LONG);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Highlights adapter row index + 1 because of the header, scrolls to it only during play-all,
	 * and marks the entry "S" before playing.
	 */
	private void playExistingFile(final int index, final File file, final MediaPlayer.OnCompletionListener completionListener) {
		try {
			adap.setSelectedIndex(index + 1);
			adap.notifyDataSetChanged();
			if (isAllPlaying) {
				listView.setSelection(index + 1);
			}
			wordlists.get(index)[3] = "S";
			Utils.playFile(file, getActivity(), completionListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
			} else if ("KEY_FONT_FACTOR_NATIVE_LANGUAGE".equals(key)) {
				sizeNative = getActivity().getNativeLangFontSizeFactor() * textSize3;
				adap.notifyDataSetChanged();
			} else if ("KEY_FONT_FACTOR_LEARNING_LANGUAGE".equals(key)) {
				sizeLearning = getActivity().getLearningLangFontSizeFactor() * textSize3;
				adap.notifyDataSetChanged();
			} else if ("PAUSE_DURATION_KEY".equals(key)) {
				pauseDuratio = (long) (1000 * getSharedPreferences().getFloat("PAUSE_DURATION_KEY", 0.5f));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
