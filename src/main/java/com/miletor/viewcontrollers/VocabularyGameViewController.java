/*
 * Runs the word-finding game for one vocabulary topic. A background task fills targetLabels and
 * nativeLabels as parallel lists. Its onPostExecute then hands the learning words to the
 * WordCircleView and fills remaining with every index. nextPrompt picks a random remaining index
 * as target and shows its native label, and onCircleTouched compares the touched circle's index
 * with target. target is -1 whenever no prompt is active, both before loading and after the last
 * word, and touches are ignored then.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.es.R;
import com.miletor.ui.WordCircle;
import com.miletor.ui.WordCircleView;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A vocabulary topic's game (KEY_TOPICS_ID, KEY_TOPICS_NAME): the topic's words drift in circles; the
 * prompt is one word's native label, a tap on its circle explodes it, a tap on another counts an
 * error, and the score follows once every word is found.
 */
public class VocabularyGameViewController extends AbstractViewController implements WordCircleView.OnCircleTouchListener {

	private List<String> nativeLabels = new ArrayList<String>();
	private List<String> targetLabels = new ArrayList<String>();
	/**
	 * Indexes into both label lists that have not yet been found; an empty list means the session
	 * is over.
	 */
	private final List<Integer> remaining = new ArrayList<Integer>();
	private final Random random = new Random();
	private int target = -1;
	private int successCount, errorCount;
	private WordCircleView gameView;
	private TextView titleTextView, promptTextView, successCountView, errorCountView;
	private float textSize3, textSize5;

	public VocabularyGameViewController(AbstractTabRootManager tabRootManager, final Bundle args) {
		super(tabRootManager, R.layout.rd_vocabulary_game);
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setText(args.getString("KEY_TOPICS_NAME"));
			promptTextView = (TextView) findViewById(R.id.question_text_view);
			promptTextView.setTypeface(Utils.getTypeface(getActivity(), Utils.getUserNativeLanguageCode()));
			successCountView = (TextView) findViewById(R.id.success_count);
			errorCountView = (TextView) findViewById(R.id.error_count);
			setTextSizes();
			gameView = (WordCircleView) findViewById(R.id.game_view);
			gameView.setOnCircleTouchListener(this);
			// The explosion bitmap is set once on the WordCircle class rather than on each circle.
			WordCircle.setExplotionBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.explosion));

			new AsyncTask<String, String, String>() {
				@Override
				protected String doInBackground(String... params) {
					try {
						// Word rows come in the same order in every language.
						for (String[] row : getActivity().getDatabaseAccessor().getVocabularyWords(args.getString("KEY_TOPICS_ID"), Utils.getLearingLanguageCode())) {
							// Index i in targetLabels must match index i in nativeLabels, because
							// a circle's index selects the prompt text.
							targetLabels.add(row[1]);
						}
						for (String[] row : getActivity().getDatabaseAccessor().getVocabularyWords(args.getString("KEY_TOPICS_ID"), Utils.getUserNativeLanguageCode())) {
							nativeLabels.add(row[1]);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						final String code = Utils.getLearingLanguageCode();
						gameView.setWords(targetLabels, Utils.getTypeface(getActivity(), code), Utils.getGravity(getActivity(), code),
								textSize5 * getActivity().getLearningLangFontSizeFactor());
						// remaining holds the indexes of targetLabels, the same indexes
						// onCircleTouched receives and uses with getCircles().get(index), e.g. 0,
						// 1, 2 for three words.
						for (int i = 0; i < targetLabels.size(); i++) {
							remaining.add(i);
						}
						nextPrompt();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void nextPrompt() {
		if (remaining.isEmpty()) {
			target = -1;
			DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringSessionCompleted(),
					StringUtils.getStringYourScore(100 * successCount / (successCount + errorCount) + " / 100"), new DialogUtils.OnDialogButtonClickListener() {
						@Override
						public void onClick(Dialog dialog) {
							dialog.dismiss();
							// Closing the dialog also closes this screen.
							finish();
						}
					});
		} else {
			// The pick is uniform among the words still left, so the order differs from session to
			// session.
			target = remaining.get(random.nextInt(remaining.size()));
			promptTextView.setText(nativeLabels.get(target));
		}
	}

	@Override
	public void onCircleTouched(int index) {
		if (target < 0) {
			return;
		}
		if (index == target) {
			successCount++;
			gameView.getCircles().get(index).setState(WordCircle.STATE_EXPLOSIONING);
			// Removes by value, not by position, because remaining shrinks and a word's index no
			// longer matches its place in the list.
			remaining.remove(Integer.valueOf(index));
			nextPrompt();
		} else {
			errorCount++;
		}
		// The counters update after nextPrompt, so the last correct tap is still counted on screen
		// as the score dialog appears.
		successCountView.setText(Integer.toString(successCount));
		errorCountView.setText(Integer.toString(errorCount));
	}

	private void setTextSizes() {
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * getActivity().getOtherTextFontSizeFactor());
		// The prompt shows native labels, so it follows the native factor; the circle text keeps
		// the size given to setWords.
		promptTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize5 * getActivity().getNativeLangFontSizeFactor());
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key) || "KEY_FONT_FACTOR_NATIVE_LANGUAGE".equals(key)) {
				setTextSizes();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
