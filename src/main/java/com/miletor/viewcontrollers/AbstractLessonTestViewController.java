/*
 * Drives a lesson test through one loop. The constructor loads the lesson's rows on a background
 * task and shows the first; showQuestion hands over to the subclass's showAnswers, and the
 * subclass calls answered with the result. The next button then moves on or, after the last row,
 * asks for a name through DialogUtils.popForName. wordlists, currentIndex and the two counts are
 * state that only the UI thread changes after loading. The tab widget is hidden while the test is
 * open.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.es.R;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DialogUtils.OnNameInputButtonClickListener;
import com.miletor.utils.Utils;

import java.util.Vector;

/**
 * The flow the lesson tests share with FillInTheBlankViewController: the lesson's sentences one
 * by one (native text shown, target text to find), right and wrong counts, next, and after the
 * last one the test's progress, a name, the score saved and the score tab shown. A layout holds
 * rd_lesson_test_header, the answer views in answers_layout and next_button.
 */
public abstract class AbstractLessonTestViewController extends AbstractViewController implements View.OnClickListener {
	/** The progress of a finished test, as fill in the blank stores it. */
	private static final int PROGRESS_DONE = 20;

	/**
	 * Read from the SORT_NO argument; it picks the lesson's rows and is passed back when progress
	 * is stored.
	 */
	protected String sortNo;
	protected String targetLanguageCode;
	/**
	 * Starts empty and is replaced whole once the background load finishes, so an empty list means
	 * loading failed or is still running.
	 */
	protected Vector<String[]> wordlists = new Vector<String[]>();
	/**
	 * Index into wordlists of the sentence on screen; starts at 0.
	 */
	protected int currentIndex;
	protected TextView bottomTextView;
	protected ViewGroup answersLayout;
	private Bundle args;
	private int successCount;
	private int errorCount;
	private TextView titleTextView;
	private TextView successCountView;
	private TextView errorCountView;
	private TextView topTextView;
	private View nextButton;
	/**
	 * textSize3 times the learning-language factor, shared by the bottom text and every answer
	 * button.
	 */
	private float learningTextSize;

	public AbstractLessonTestViewController(AbstractTabRootManager tabRootManager, Bundle args, int layoutId, int instructionId) {
		super(tabRootManager, layoutId);
		try {
			getActivity().hideTabWidget();
			this.args = args;
			sortNo = args.getString("SORT_NO");
			targetLanguageCode = Utils.getLearingLanguageCode();
			final String nativeLanguageCode = Utils.getUserNativeLanguageCode();
			final String nativeLanguageId = getActivity().getDatabaseAccessor().getLanguageId(nativeLanguageCode);
			final String targetLanguageId = getActivity().getDatabaseAccessor().getLanguageId(targetLanguageCode);
			final float textSize3 = getActivity().getTextSize3();
			final float otherFactor = getActivity().getOtherTextFontSizeFactor();
			learningTextSize = textSize3 * getActivity().getLearningLangFontSizeFactor();
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			successCountView = (TextView) findViewById(R.id.success_count);
			errorCountView = (TextView) findViewById(R.id.error_count);
			topTextView = (TextView) findViewById(R.id.top_text_view);
			bottomTextView = (TextView) findViewById(R.id.bottom_text_view);
			answersLayout = (ViewGroup) findViewById(R.id.answers_layout);
			nextButton = findViewById(R.id.next_button);
			final TextView messageTextView = (TextView) findViewById(R.id.message_text_view);
			messageTextView.setText(instructionId);
			for (TextView textView : new TextView[] { titleTextView, successCountView, errorCountView, messageTextView }) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * otherFactor);
			}
			// The top text uses the native language's typeface and alignment, the bottom text the
			// learning language's.
			topTextView.setTypeface(Utils.getTypeface());
			topTextView.setGravity(Utils.getGravity());
			topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * getActivity().getNativeLangFontSizeFactor());
			bottomTextView.setTypeface(Utils.getTypeface(getActivity(), targetLanguageCode));
			bottomTextView.setGravity(Utils.getGravity(getActivity(), targetLanguageCode));
			bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, learningTextSize);
			nextButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					next();
				}
			});
			// Database reads run off the UI thread; onPostExecute runs back on it, where the first
			// question may touch views.
			new AsyncTask<String, String, String>() {
				@Override
				protected String doInBackground(String... params) {
					try {
						// The same data as fill in the blank: each row's target sentence at [8].
						final Vector<String[]> rows = getActivity().getDatabaseAccessor().getFillInTheBlankData(nativeLanguageId, sortNo, nativeLanguageCode);
						for (String[] row : rows) {
							// Each row is completed with its learning-language counterpart before
							// the list is published, so showQuestion never sees a half-loaded row.
							getActivity().getDatabaseAccessor().loadCorrespondingString(row, targetLanguageId, targetLanguageCode);
						}
						// Assigned only after every row is complete; on an exception the list
						// stays empty.
						wordlists = rows;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					// With no rows, no question is shown and the screen keeps its instruction
					// text.
					if (!wordlists.isEmpty()) {
						showQuestion();
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Fills answersLayout for the current sentence; the subclass's onClick takes the answers. */
	protected abstract void showAnswers();

	/** Stores the test's own column of the lesson's progress. */
	protected abstract void setProgressValue(String learningCode, String sortNo, int value);

	protected String getTargetText() {
		return wordlists.get(currentIndex)[8];
	}

	/** A button for answersLayout in the learning language's typeface and size. */
	protected Button addAnswerButton(String text) {
		// Each button gets this controller as click listener, so taps arrive in the subclass's
		// onClick.
		final Button button = new Button(getActivity());
		button.setText(text);
		button.setTypeface(Utils.getTypeface(getActivity(), targetLanguageCode));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, learningTextSize);
		button.setOnClickListener(this);
		answersLayout.addView(button);
		return button;
	}

	private void showQuestion() {
		// Shows the position one-based, for example 3/10 when currentIndex is 2 of 10 rows.
		titleTextView.setText((currentIndex + 1) + "/" + wordlists.size());
		topTextView.setText(wordlists.get(currentIndex)[3]);
		bottomTextView.setText("");
		nextButton.setVisibility(View.GONE);
		showCounts();
		// Re-enables any answer views still in answersLayout, which answered left disabled.
		setAnswersEnabled(true);
		showAnswers();
	}

	private void showCounts() {
		successCountView.setText(Integer.toString(successCount));
		errorCountView.setText(Integer.toString(errorCount));
	}

	private void setAnswersEnabled(boolean enabled) {
		for (int i = 0; i < answersLayout.getChildCount(); i++) {
			answersLayout.getChildAt(i).setEnabled(enabled);
		}
	}

	/** Counts the sentence's answer, shows the target sentence and offers next. */
	protected void answered(boolean correct) {
		if (correct) {
			successCount++;
		} else {
			errorCount++;
		}
		showCounts();
		// Disabling the answers stops a second tap from counting the same sentence twice.
		setAnswersEnabled(false);
		bottomTextView.setText(getTargetText());
		nextButton.setVisibility(View.VISIBLE);
		// Progress is stored when the last sentence is answered, before the name dialog, so it
		// stays stored even if the user cancels there.
		if (currentIndex == wordlists.size() - 1) {
			setProgressValue(Utils.getLearingLanguageCode(), sortNo, PROGRESS_DONE);
		}
	}

	private void next() {
		// Before the last row it just advances; with 10 rows, indexes 0 to 8 advance and 9 opens
		// the name dialog.
		if (currentIndex < wordlists.size() - 1) {
			currentIndex++;
			showQuestion();
			return;
		}
		// As in fill in the blank: an empty name keeps the dialog open, cancel leaves unsaved.
		DialogUtils.popForName(getActivity(), new OnNameInputButtonClickListener() {
			public void onClick(Dialog dialog, String name) {
				if (name != null && name.length() > 0) {
					dialog.dismiss();
					// The score is the share of right answers in whole percent, truncated: 7 right
					// and 3 wrong give 70 %, 2 of 3 give 66 %. The lesson index comes from
					// LESSON_INDEX, or 0 when absent.
					getActivity().getDatabaseAccessor().saveScore(name, (100 * successCount / (successCount + errorCount)) + " %", targetLanguageCode,
							Integer.toString(args.getInt("LESSON_INDEX", 0)));
					Utils.putValue("SCORE_DATA_CHANGED_TIME", System.currentTimeMillis());
					finish();
					getActivity().setCurrentTabIndex(2);
				} else {
					DialogUtils.showToast(getActivity(), getString(R.string.please_enter_your_name), Toast.LENGTH_SHORT);
				}
			}
		}, new OnNameInputButtonClickListener() {
			public void onClick(Dialog dialog, String name) {
				dialog.dismiss();
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		try {
			// Undoes the hideTabWidget call made in the constructor.
			getActivity().showTabWidget();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
