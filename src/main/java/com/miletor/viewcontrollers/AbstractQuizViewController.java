/*
 * Runs a fixed-length multiple-choice quiz. The constructor binds the title, the counters and four
 * choice buttons, then loads rows off the UI thread through loadRows. Back on the UI thread it
 * picks up to ROUNDS distinct rows in random order as the questions. showRound fills the buttons
 * with the question's column 0 plus other rows' column 0 values and hands the row to showQuestion.
 * onChoiceClick scores the tapped button's text against column 0 and advances round; after the
 * last question a score dialog closes the screen. Subclasses supply showQuestion and may replace
 * loadRows and gate answers with canAnswer.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.es.R;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * A quiz of rounds: each round asks about one row and offers four answers, the row's answer ([0])
 * and three other rows' answers. Right and wrong answers are counted, and the score is shown
 * after the last round. Subclasses show the question; by default the rows are the numbers ([0]
 * number, [1] learning text, [2] native text).
 */
public abstract class AbstractQuizViewController extends AbstractViewController {

	/**
	 * Caps a session at ten questions; with fewer rows the session is shorter, e.g. 7 rows give 7
	 * rounds shown as "1/7".
	 */
	private static final int ROUNDS = 10;
	/**
	 * The choices are shuffled before they fill the buttons, so a button's position carries no
	 * meaning; only its text is scored.
	 */
	private static final int[] CHOICE_BUTTON_IDS = { R.id.choice_button_1, R.id.choice_button_2, R.id.choice_button_3, R.id.choice_button_4 };

	private Bundle args;
	private Vector<String[]> rows = new Vector<String[]>();
	private List<String[]> questions = new ArrayList<String[]>();
	private String[] question;
	private int round, successCount, errorCount;
	private final Button[] choiceButtons = new Button[CHOICE_BUTTON_IDS.length];
	private TextView titleTextView, roundTextView, successCountView, errorCountView;
	private float textSize3, textSizeButtonDefault;

	public AbstractQuizViewController(AbstractTabRootManager tabRootManager, Bundle args, int layoutId, String title) {
		super(tabRootManager, layoutId);
		try {
			this.args = args;
			textSize3 = getActivity().getTextSize3();
			textSizeButtonDefault = getActivity().getTextSizeButtonDefault();
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setText(title);
			roundTextView = (TextView) findViewById(R.id.round_text_view);
			successCountView = (TextView) findViewById(R.id.success_count);
			errorCountView = (TextView) findViewById(R.id.error_count);
			for (int i = 0; i < choiceButtons.length; i++) {
				choiceButtons[i] = (Button) findViewById(CHOICE_BUTTON_IDS[i]);
				choiceButtons[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The answer is matched by the button's label, so two rows sharing column
						// 0 count as the same answer.
						onChoiceClick(((Button) v).getText().toString());
					}
				});
			}
			setTextSizes();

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
						// Assigned in the background and read only in onPostExecute, which runs
						// after doInBackground; if loadRows throws, rows stays the empty vector it
						// started as.
						rows = loadRows();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						spinnerProgressDialog.dismiss();
						// Each session asks distinct rows in a new order.
						questions = new ArrayList<String[]>(rows);
						Collections.shuffle(questions);
						// subList views the shuffled copy, while rows keeps its own order and
						// still supplies the wrong answers for every round.
						questions = questions.subList(0, Math.min(ROUNDS, questions.size()));
						showRound();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Runs in the background. */
	protected Vector<String[]> loadRows() {
		return getActivity().getDatabaseAccessor().getNumberLessonData(args.getString("SELECTED_LANGUAGE_ID"),
				getActivity().getDatabaseAccessor().getLanguageId(Utils.getLearingLanguageCode()), Utils.getUserNativeLanguageCode(), Utils.getLearingLanguageCode());
	}

	/** Shows the round's question. */
	protected abstract void showQuestion(String[] row);

	/** Whether an answer is taken now. */
	protected boolean canAnswer() {
		return true;
	}

	private void showRound() {
		question = questions.get(round);
		// The right answer and three other distinct answers, in a random order.
		final List<String[]> others = new ArrayList<String[]>(rows);
		Collections.shuffle(others);
		final List<String> choices = new ArrayList<String>();
		choices.add(question[0]);
		for (String[] row : others) {
			// Skips values already offered, including the right one, so no two buttons show the
			// same text; once four are held, nothing more is added.
			if (choices.size() < choiceButtons.length && !choices.contains(row[0])) {
				choices.add(row[0]);
			}
		}
		Collections.shuffle(choices);
		for (int i = 0; i < choiceButtons.length; i++) {
			choiceButtons[i].setText(choices.get(i));
		}
		// Shown 1-based: round 0 of 10 reads "1/10".
		roundTextView.setText((round + 1) + "/" + questions.size());
		showQuestion(question);
	}

	private void onChoiceClick(String answer) {
		// question is null before the rows load and after the last round, so taps then are
		// ignored. canAnswer lets a subclass refuse a tap without scoring it or moving on.
		if (question == null || !canAnswer()) {
			return;
		}
		if (answer.equals(question[0])) {
			successCount++;
		} else {
			errorCount++;
		}
		successCountView.setText(Integer.toString(successCount));
		errorCountView.setText(Integer.toString(errorCount));
		// The pre-increment moves to the next round before the check: after answering round 9 of
		// 10, round becomes 10 and the score dialog shows instead.
		if (++round < questions.size()) {
			showRound();
		} else {
			// Clearing question stops further taps from scoring while the dialog is up.
			question = null;
			DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringSessionCompleted(),
					StringUtils.getStringYourScore(successCount + " / " + questions.size()), new DialogUtils.OnDialogButtonClickListener() {
						@Override
						public void onClick(Dialog dialog) {
							dialog.dismiss();
							finish();
						}
					});
		}
	}

	private void setTextSizes() {
		// Sizes are scaled from the base sizes read once in the constructor, so repeated calls
		// never compound the factor.
		final float factor = getActivity().getOtherTextFontSizeFactor();
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
		for (Button button : choiceButtons) {
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeButtonDefault * factor);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				setTextSizes();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
