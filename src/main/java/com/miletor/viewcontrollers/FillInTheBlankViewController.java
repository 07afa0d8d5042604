/*
 * Runs a fill-in-the-blank quiz over the rows of one lesson group. A background task loads the
 * question rows and a pool of target-language words. For each row, generateData blanks one word of
 * the target sentence and picks four choices, and setButtons lays them out as wrapping buttons.
 * The first tap scores the row, flashes the button's colour and reveals the full sentence through
 * manageNext, which shows the Next and Play buttons. After the last row the user is asked for a
 * name, and the percentage score is saved. currentIndex, correctString, buttonLabels and the two
 * counters are shared across these steps, so generateData must run before setButtons for each row.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.es.R;
import com.miletor.utils.Constants;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DialogUtils.OnNameInputButtonClickListener;
import com.miletor.utils.DownloadCompleteListener;
import com.miletor.utils.FileUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FillInTheBlankViewController extends AbstractViewController
		implements OnClickListener {
	/**
	 * Four choices for the current row, filled by generateData; the correct word sits in a random
	 * slot and the other three come from loadTextStrings.
	 */
	private String[] buttonLabels;
	/**
	 * The word cut out of targetText; onClick compares the tapped button's label to it.
	 */
	private String correctString;
	private String currentText;
	/**
	 * Set by the first tap on a choice and cleared by showNextString, so each row is scored at
	 * most once.
	 */
	private boolean isAnswered;
	/**
	 * One String[] per question: index 3 holds the native sentence, 8 the target sentence, and 2
	 * and 4 feed the audio file number in playSound.
	 */
	private Vector<String[]> wordlists;
	private String nativeText;
	private String targetText;
	private View rootView;
	private RelativeLayout layout;
	private ViewAnimator mainViewAnimator;
	private TextView messageTitleTextView;
	private TextView messageBodyTextView;
	private TextView titleTextView;
	private TextView topTextView;
	private TextView bottomTextView;
	private String modifiedTargetText;
	private Button nextButton;
	private Button playButton;
	private int errorCount;
	private int successCount;
	private TextView successCountVirew;
	private TextView errorCountVirew;
	private TextView lessonNumbers;
	/**
	 * Rows of target-language words that loadTextStrings draws wrong choices from.
	 */
	private Vector<String[]> testData;
	private Bundle args;
	private String targetLanguageCode;
	private String sortNo;
	/**
	 * Zero-based position in wordlists; the title shows it plus one, over the row count.
	 */
	private int currentIndex;
	private String targetLanguageId;
	private String nativeLanguageCode;
	private String nativeLanguageId;
	private float textSize2;
	private float textSize3;
	private float textSize5;
	private float marginMiddelLayout;
	private float spaceVertical;
	private float spaceHorizontal;
	/**
	 * Starts as the tab content width minus spaceHorizontal and is replaced by the layout's
	 * measured width once it has been laid out.
	 */
	private int layoutWidth;
	private float buttonTextSize;
	/**
	 * Layout params reused for the hidden image each time setButtons adds it.
	 */
	private LayoutParams params;
	private ImageView image;
	private int bottomGravity;
	private Typeface bottomTypeface;
	private float lowerTextViewTextSize;

	public FillInTheBlankViewController(AbstractTabRootManager manager,
			Bundle bundle) {
		super(manager, R.layout.fill_in_the_blank);

		// Any failure during setup is only printed, leaving the screen with whatever was set up
		// before it.
		try {
			getActivity().hideTabWidget();
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			this.textSize2 = getActivity().getTextSize2();
			this.textSize3 = getActivity().getTextSize3();
			this.textSize5 = getActivity().getTextSize5();

			float otherTextFontSizeFactor = getActivity()
					.getOtherTextFontSizeFactor();
			float learningLangFontSizeFactor = getActivity()
					.getLearningLangFontSizeFactor();
			float nativeLangFontSizeFactor = getActivity()
					.getNativeLangFontSizeFactor();
			this.args = bundle;
			this.rootView = this.getView();
			this.mainViewAnimator = (ViewAnimator) this.rootView
					.findViewById(R.id.main_view_flipper);
			this.messageTitleTextView = (TextView) this.rootView
					.findViewById(R.id.info_title_text_view);
			this.messageBodyTextView = (TextView) this.rootView
					.findViewById(R.id.message_text_view);

			// The choice buttons and the sentence below use the same size, so a chosen word
			// matches the blank it fills.
			this.buttonTextSize = this.textSize3 * learningLangFontSizeFactor;
			this.lowerTextViewTextSize = learningLangFontSizeFactor
					* this.textSize3;
			this.nativeLanguageCode = Utils.getUserNativeLanguageCode();
			this.targetLanguageCode = Utils.getLearingLanguageCode();
			this.nativeLanguageId = getActivity().getDatabaseAccessor()
					.getLanguageId(this.nativeLanguageCode);
			this.targetLanguageId = getActivity().getDatabaseAccessor()
					.getLanguageId(this.targetLanguageCode);

			this.layout = (RelativeLayout) this.rootView
					.findViewById(R.id.relative_layout);
			this.titleTextView = (TextView) this.rootView
					.findViewById(R.id.title_text_view);
			this.topTextView = (TextView) this.rootView
					.findViewById(R.id.top_text_view);
			this.bottomTextView = (TextView) this.rootView
					.findViewById(R.id.bottom_text_view);
			successCountVirew = (TextView) this.rootView
					.findViewById(R.id.success_count);
			this.errorCountVirew = (TextView) this.rootView
					.findViewById(R.id.error_count);
			this.lessonNumbers = (TextView) this.rootView
					.findViewById(R.id.lesson_numbers);
			this.nextButton = (Button) this.rootView
					.findViewById(R.id.next_button);
			this.playButton = (Button) this.rootView
					.findViewById(R.id.play_button);
			// Both buttons stay hidden until a row is answered; manageNext shows them once the
			// answer has been revealed.
			this.nextButton.setEnabled(true);
			this.playButton.setEnabled(true);
			this.nextButton.setVisibility(View.GONE);
			this.playButton.setVisibility(View.GONE);
			this.nextButton.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					try {
						Utils.stopPlaying();
						nextButton.setVisibility(View.GONE);
						playButton.setVisibility(View.GONE);
						// Rows remain, so the next one is shown; after the last row a name dialog
						// ends the quiz.
						if (currentIndex < wordlists.size() - 1)
							showNextString();
						else
							DialogUtils.popForName(getActivity(),
									new OnNameInputButtonClickListener() {
										public void onClick(Dialog dialog,
												String name) {
											// With an empty or null name the dialog stays open and
											// only a toast asks for a name; the score is saved
											// only when a name is given.
											if (name != null
													&& name.length() > 0) {
												dialog.dismiss();
												saveData(name);
												finish();
												getActivity()
														.setCurrentTabIndex(2);
											} else
												DialogUtils
														.showToast(
																getActivity(),
																getString(R.string.please_enter_your_name),
																Toast.LENGTH_SHORT);
										}
									},
									new OnNameInputButtonClickListener() {
										public void onClick(Dialog dialog,
												String name) {
											// Leaving without a name closes the screen without
											// saving a score.
											dialog.dismiss();
											finish();
										}
									});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
			this.playButton.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					playSound();
				}

			});
			this.topTextView.setTypeface(Utils.getTypeface());
			this.topTextView.setGravity(Utils.getGravity());

			// Formats lesson numbers with exactly three integer digits and no fraction, such as 6
			// as 006.
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setMinimumIntegerDigits(3);
			nf.setMaximumIntegerDigits(3);
			nf.setMinimumFractionDigits(0);
			nf.setMaximumFractionDigits(0);

			this.sortNo = this.args.getString("SORT_NO");
			// Rounds the sort number down to its block of five: with SORT_NO 7, (6 / 5) * 5 + 1
			// gives 6 and _toPage gives 10, shown as 006-010.
			int _fromPage = ((Integer.parseInt(sortNo) - 1) / 5) * 5 + 1;
			int _toPage = _fromPage + 5 - 1;
			lessonNumbers.setText(StringUtils.getStringLessonIndexes(nf
					.format(_fromPage)
					+ "-" + nf.format(_toPage)));

			this.currentIndex = 0;

			this.bottomTypeface = Utils.getTypeface(getActivity(),
					Utils.getLearingLanguageCode());
			this.bottomGravity = Utils.getGravity(getActivity(),
					Utils.getLearingLanguageCode());
			this.bottomTextView.setTypeface(bottomTypeface);
			this.bottomTextView.setGravity(bottomGravity);
			this.bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					this.lowerTextViewTextSize);
			this.topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					nativeLangFontSizeFactor * this.textSize5);

			// Kept hidden; setButtons adds it again after each clear of the layout.
			this.image = new ImageView(getActivity());
			this.image.setVisibility(ImageView.GONE);
			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			float dpiFactor = Utils.getDPIFactor(getActivity());
			int tabContentWidth = getActivity().getTabContentWidth();
			// Spacing scales with screen density: a dpiFactor of 1.5 gives 30 px of horizontal
			// padding, 40.5 px between rows and a 6 px margin.
			this.spaceHorizontal = 20 * dpiFactor;
			this.layoutWidth = tabContentWidth
					- Math.round(this.spaceHorizontal);
			this.spaceVertical = 27 * dpiFactor;
			this.marginMiddelLayout = 4 * dpiFactor;
			this.errorCount = 0;
			this.successCount = 0;
			this.messageTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					this.textSize3 * otherTextFontSizeFactor);
			this.messageBodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					this.textSize3 * otherTextFontSizeFactor);
			this.lessonNumbers.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					this.textSize2 * otherTextFontSizeFactor);
			this.successCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					this.textSize3 * otherTextFontSizeFactor);
			this.errorCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					this.textSize3 * otherTextFontSizeFactor);
			this.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					this.textSize3 * otherTextFontSizeFactor);

			// Database reads run off the UI thread while the instruction panel (child 0) is shown;
			// the quiz panel (child 1) replaces it when loading ends.
			new AsyncTask<String, String, String>() {
				@Override
				protected void onPreExecute() {
					try {
						mainViewAnimator
								.setDisplayedChild(0);
						messageTitleTextView
								.setText(getString(R.string.fill_in_the_blank_instrunction_title));
						messageBodyTextView
								.setText(StringUtils
										.getStringFillInTheBlankInstruction());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						wordlists = getActivity()
								.getDatabaseAccessor()
								.getFillInTheBlankData(
										nativeLanguageId,
										sortNo,
										nativeLanguageCode);

						testData = getActivity()
								.getDatabaseAccessor()
								.getTargetLanguageData(
										targetLanguageId,
										sortNo,
										targetLanguageCode);
						// Loads the target-language data for the first row before generateData
						// reads it; manageNext preloads each later row the same way.
						getActivity()
								.getDatabaseAccessor()
								.loadCorrespondingString(
										wordlists
												.get(currentIndex),
										targetLanguageId,
										targetLanguageCode);
						generateData(currentIndex);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						mainViewAnimator
								.setDisplayedChild(1);
						// Posting defers the work until the layout has been measured, so getWidth
						// returns the real width that setButtons wraps against.
						layout
								.post(new Runnable() {
									public void run() {
										try {
											layoutWidth = layout
													.getWidth();
											bottomTextView
													.setText(modifiedTargetText);
											titleTextView
													.setText(currentIndex + 1
															+ "/"
															+ wordlists.size());
											topTextView
													.setText(nativeText);
											setButtons(buttonLabels);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute(new String[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Undoes the constructor's UI changes by bringing back the tab bar and letting the user choose
	 * the orientation again.
	 */
	@Override
	public void onDestroy() {
		try {
			getActivity().showTabWidget();
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_USER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Builds the current row's question: it sets nativeText, targetText, correctString,
	 * modifiedTargetText and buttonLabels, and it retries with a new word until four choices can
	 * be found.
	 */
	private void generateData(int _index) {
		try {
			this.nativeText = this.wordlists.get(_index)[3];
			this.targetText = this.wordlists.get(_index)[8];

			// Splits the target sentence into the words a blank can be drawn from.
			String[] _words = StringUtils.getSplittedStrings(this.targetText,
					this.nativeLanguageCode);
			do {
				this.correctString = chooseRandomWord(_words);
				String string = this.correctString;
				String blank = "___";
				// Bengali text gets a different three-character marker instead of underscores.
				if ("BN".equals(this.targetLanguageCode)) {
					blank = "\u02C1\u02C1\u02C1";
				}

				StringBuffer buffer = new StringBuffer(this.targetText);
				// Only the first occurrence of the chosen word is blanked.
				int _num = buffer.indexOf(string);
				buffer.replace(_num, _num + string.length(), blank);

				List<String> _list = new ArrayList<String>();
				_list.add(string);
				// The case of the word's first letter is passed on, so at first the wrong choices
				// share it and a capital letter does not give the answer away.
				boolean checkCase = Character.isUpperCase(string.charAt(0));
				boolean isSuccess = loadTextStrings(_list, string.length(),
						4, checkCase);

				// If four choices cannot be gathered, the loop draws another word and tries again.
				if (isSuccess) {
					this.modifiedTargetText = buffer.toString();

					// Put the correct answer at a random position
					int _random = (int) (Math.random() * 4.0);
					buttonLabels = new String[4];
					// Swaps the correct word from slot 0 into the drawn slot: with _random 2 the
					// labels are list[2], list[1], list[0], list[3].
					switch (_random) {
					case 0:
						buttonLabels[0] = _list.get(0);
						buttonLabels[1] = _list.get(1);
						buttonLabels[2] = _list.get(2);
						buttonLabels[3] = _list.get(3);
						break;
					case 1:
						buttonLabels[0] = _list.get(1);
						buttonLabels[1] = _list.get(0);
						buttonLabels[2] = _list.get(2);
						buttonLabels[3] = _list.get(3);
						break;
					case 2:
						buttonLabels[0] = _list.get(2);
						buttonLabels[1] = _list.get(1);
						buttonLabels[2] = _list.get(0);
						buttonLabels[3] = _list.get(3);
						break;
					case 3:
						buttonLabels[0] = _list.get(3);
						buttonLabels[1] = _list.get(1);
						buttonLabels[2] = _list.get(2);
						buttonLabels[3] = _list.get(0);
						break;
					}
					return;
				}
			} while (true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws a random word that occurs in targetText and, where possible, not in nativeText; the
	 * loop repeats until both checks pass.
	 */
	private String chooseRandomWord(String[] _words) {
		String word = null;
		boolean isEnglish = !"AR".equals(this.targetLanguageCode)
				&& !"FA".equals(this.targetLanguageCode)
				&& !"UR".equals(this.targetLanguageCode)
				&& !"HE".equals(this.targetLanguageCode);
		// When every word that can be drawn also stands in the native text, that rule is dropped,
		// or no draw could ever end.
		boolean skipNativeWords = false;
		// For Arabic, Persian, Urdu and Hebrew targets, entry 0 of the split is never drawn, so
		// the scan and the draw below both start at 1.
		for (int i = isEnglish ? 0 : 1; i < _words.length; i++)
			skipNativeWords |= this.nativeText.indexOf(_words[i]) == -1;
		do {
			try {
				if (isEnglish)
					word = _words[(int) (Math.random() * _words.length)];
				else
					word = _words[((int) (Math.random() * (_words.length - 1)) + 1)];

				// A continue in this do-while jumps to the always-true condition, so it means
				// another draw.
				if (skipNativeWords && this.nativeText.indexOf(word) != -1)
					continue;

				if (this.targetText.indexOf(word) == -1)
					continue;
			} catch (Exception e) {

				// A failed draw, such as one from an empty array, is printed and the current word
				// is returned, which is null if no earlier draw succeeded.
				e.printStackTrace();
			}
			return word;
		} while (true);
	}

	/**
	 * Tops _list up to _count distinct words from random testData rows and returns true once it is
	 * full. It returns false after too many rounds or on an exception.
	 */
	private boolean loadTextStrings(List<String> _list, int _length, int _count,
			boolean _shouldStartWithUpperCaseLetter) {
		boolean _out = true;
		try {
			int error = 0;
			do {
				if (_list.size() >= _count)
					return _out;

				// Each round scans one randomly chosen row of the pool.
				int _index = (int) (this.testData.size() * Math.random());
				String testDatum[] = this.testData.get(_index);
				for (int i = 0; i < testDatum.length; i++) {
					if (_list.size() >= _count)
						break;

					// Skips words already listed, so the correct answer is never offered twice.
					if (_list.contains(testDatum[i])) {
						continue;
					}

					// The more rounds fail, the looser the matching rules get
					if (error > 40) {
						_list.add(testDatum[i]);
						continue;
					}

					if (error > 20) {
						if (testDatum[i].length() == _length) {
							_list.add(testDatum[i]);
							continue;
						}

						continue;
					}

					if (testDatum[i].length() != _length)
						continue;

					if (Character.isUpperCase(testDatum[i].charAt(0)) == _shouldStartWithUpperCaseLetter) {
						_list.add(testDatum[i]);
					}
				}

				// The counter rises after every round, so at most 61 rounds run before the method
				// gives up and generateData picks another word.
				if (++error > 60) {
					_out = false;
					break;
				}
			} while (true);
		} catch (Exception e) {

			e.printStackTrace();
			// Any exception also counts as failure, which makes generateData try again.
			_out = false;
		}
		return _out;
	}

	/**
	 * Clears all buttons and the image from the choice area, then refreshes both score counters.
	 */
	private void reset() {
		try {
			this.layout.removeAllViews();
			this.successCountVirew.setText(Integer.toString(this.successCount));
			this.errorCountVirew.setText(Integer.toString(this.errorCount));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The image was detached by reset, so adding it again does not fail on a view that still has a
	 * parent.
	 */
	private void addImageView() {
		try {
			this.layout.addView(this.image, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Places the choices left to right as absolute margins in the RelativeLayout, starting a new
	 * row when a button would pass the right margin.
	 */
	private void setButtons(String[] _labels) {
		try {
			reset();

			float marginLeft = this.marginMiddelLayout;
			float marginTop = this.marginMiddelLayout;
			for (int i = 0; i < _labels.length; i++) {
				Button button = new Button(getActivity());
				button.setTypeface(bottomTypeface);
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						this.buttonTextSize);
				button.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				button.setTextColor(Color.WHITE);
				button.setDrawingCacheEnabled(true);
				button.setOnClickListener(this);
				button.setText(_labels[i]);
				// Width is estimated from the label's measured text plus the horizontal padding,
				// not from a measured button.
				float width = button.getPaint()
						.measureText(_labels[i])
						+ this.spaceHorizontal;

				float left = marginLeft + width;
				// With margin 6, layoutWidth 480 and widths 130, 150, 180, 120, the buttons go at
				// left 6, 136 and 286 (286 + 180 = 466 fits under 468), and the fourth wraps to
				// left 6 one row lower.
				if (left <= this.layoutWidth - 2 * this.marginMiddelLayout) {
					addButton(button, marginLeft, marginTop);
					marginLeft = left;
				} else {
					// The next row sits one text height plus the vertical spacing lower.
					marginTop += button.getPaint().getTextSize()
							+ this.spaceVertical;
					addButton(button, this.marginMiddelLayout, marginTop);
					marginLeft = this.marginMiddelLayout + width;
				}
			}

			addImageView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Positions one button by its top-left margins, rounded to whole pixels.
	 */
	private void addButton(Button _button, float _left, float _top) {
		try {
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(Math.round(_left), Math.round(_top), 0, 0);
			this.layout.addView(_button, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs after an answer: it removes the choices, shows the whole target sentence, does the next
	 * database step in the background and then shows the Next and Play buttons.
	 */
	private void manageNext() {
		try {
			new AsyncTask<String, String, String>() {
				@Override
				protected void onPreExecute() {
					try {
						layout
								.removeAllViews();
						// The revealed sentence is drawn at 1.3 times its normal size;
						// showNextString sets it back.
						bottomTextView
								.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										1.3F
												* lowerTextViewTextSize);
						bottomTextView
								.setText(targetText);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						long _startTime = System.currentTimeMillis();
						// Preloads the next row's target data, or after the last row records the
						// value 20 for this language and SORT_NO.
						if (currentIndex < wordlists.size() - 1)
							getActivity()
									.getDatabaseAccessor()
									.loadCorrespondingString(
											wordlists
													.get(currentIndex + 1),
											targetLanguageId,
											targetLanguageCode);
						else
							getActivity()
									.getDatabaseAccessor()
									.setFillInTheBlankValue(
											Utils.getLearingLanguageCode(),
											args
													.getString("SORT_NO"),
											20);

						long _remainingTime = _startTime
								- System.currentTimeMillis();
						if (_remainingTime > 0L) {
							Thread.sleep(_remainingTime);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						// Next and Play appear only after the background step, so Next cannot move
						// on before the next row's data is loaded.
						nextButton.setVisibility(View.VISIBLE);
						playButton.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute(new String[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays the current row's audio from a local file, downloading it first when it is missing or
	 * empty and the device is online; otherwise a toast tells the user to go online.
	 */
	private void playSound() {
		try {
			// Twenty clips per group: with index 4 equal to 3 and index 2 equal to 5, the file
			// number is 2 * 20 + 4 = 44.
			int _index = (Integer.parseInt(this.wordlists.get(currentIndex)[4]) - 1)
					* 20
					+ (Integer.parseInt(this.wordlists.get(currentIndex)[2]) - 1);

			final File file = FileUtils.getLocalFile(getActivity(), _index);
			// Nothing runs when playback ends; the listener is only passed through to playFile.
			final OnCompletionListener completionListener = new OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
				}
			};
			if (file.exists() && file.length() > 0L)
				Utils.playFile(file, getActivity(), completionListener);
			else if (Utils.isDeviceOnline(getActivity())) {
				DialogUtils
						.showToast(
								getActivity(),
								String
										.format(
												this
														.getString(R.string.downloading),
												this
														.getString(R.string.audio_file)),
								Toast.LENGTH_SHORT);
				String url = Constants.getLessonFileURL(_index);
				// After a successful download the same file is played; a failed download only
				// shows a server-down toast.
				DownloadCompleteListener downloadListener = new DownloadCompleteListener() {
					public void success() {
						Utils.playFile(file, getActivity(),
								completionListener);
					}

					public void exception(Exception ex) {
						DialogUtils
								.showToast(
										getActivity(),
										StringUtils.getStringServerDown(),
										Toast.LENGTH_LONG);
					}
				};
				FileUtils.downloadFile(getActivity(), file, downloadListener,
						url);
			} else
				DialogUtils.showToast(getActivity(),
						this.getString(R.string.message_go_online),
						Toast.LENGTH_LONG);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves to the next row. generateData runs on the UI thread here and relies on the data that
	 * manageNext preloaded.
	 */
	private void showNextString() {
		try {
			this.currentIndex = this.currentIndex + 1;
			this.isAnswered = false;

			generateData(this.currentIndex);
			// Undoes the 1.3 times size that manageNext applied to the revealed sentence.
			this.bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					this.lowerTextViewTextSize);
			this.bottomTextView.setText(modifiedTargetText);
			this.titleTextView.setText(this.currentIndex + 1 + "/"
					+ this.wordlists.size());
			this.topTextView.setText(nativeText);
			setButtons(buttonLabels);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The score is an integer percentage: 7 right and 3 wrong gives 700 / 10, saved as "70 %". The
	 * integer division truncates, so 2 of 3 gives 66.
	 */
	private void saveData(String name) {
		getActivity()
				.getDatabaseAccessor()
				.saveScore(
						name,
						Integer.toString(Math.round(100 * this.successCount
								/ (this.successCount + this.errorCount)))
								+ " %", this.targetLanguageCode,
						Integer.toString(this.args.getInt("LESSON_INDEX", 0)));
		// Records when the score data changed, using the current time.
		Utils.putValue("SCORE_DATA_CHANGED_TIME", System.currentTimeMillis());
	}

	/**
	 * Shows the success or error background on the tapped button for half a second, restores the
	 * normal background and then reveals the answer through manageNext.
	 */
	private void changeButtonColor(final View _view,
			final boolean isCorrectChoosing) {
		try {
			new AsyncTask<String, String, String>() {
				@Override
				protected void onPreExecute() {
					try {
						if (isCorrectChoosing)
							_view
									.setBackgroundResource(R.drawable.button_fill_in_the_blank_background_success);
						else
							_view
									.setBackgroundResource(R.drawable.button_fill_in_the_blank_background_error);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						// The sleep runs on a background thread, so the coloured button stays on
						// screen without blocking the UI.
						Thread.sleep(500L);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						_view
								.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
						manageNext();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute(new String[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles taps on the four choice buttons, which setButtons registers with this listener.
	 */
	@Override
	public void onClick(View button) {
		try {
			// Only the first tap on a question's choices counts; the next question takes taps again.
			if (isAnswered)
				return;
			isAnswered = true;
			currentText = ((Button) button).getText().toString();
			// The answer is judged by the button's label text, so a wrong choice that spells the
			// same as the correct word would also count as right.
			boolean _correct = correctString.equals(currentText);
			if (_correct)
				this.successCount += 1;
			else
				this.errorCount += 1;

			this.successCountVirew.setText(Integer.toString(this.successCount));
			this.errorCountVirew.setText(Integer.toString(this.errorCount));
			changeButtonColor(button, _correct);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
