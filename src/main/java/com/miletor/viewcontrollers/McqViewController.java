/*
 * Shows the lesson test's target sentence among up to three other distinct sentences, taken from
 * column 8 of the lesson's word list rows, in random order. A tap colours the button with the
 * success or error background and passes the result to answered. This test's progress is stored
 * through setMultipleValue.
 */
package com.miletor.viewcontrollers;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.custom.tab.AbstractTabRootManager;
import com.miletor.es.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Multiple choice: the target sentence is chosen among four of the lesson's sentences. */
public class McqViewController extends AbstractLessonTestViewController {

	public McqViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, args, R.layout.rd_mcq, R.string.choose_the_sentence);
	}

	@Override
	protected void showAnswers() {
		final List<String> choices = new ArrayList<String>();
		for (String[] row : wordlists) {
			// Excludes the target and repeats, so the target appears exactly once among the
			// buttons.
			if (!choices.contains(row[8]) && !row[8].equals(getTargetText())) {
				choices.add(row[8]);
			}
		}
		Collections.shuffle(choices);
		// Fewer than three other sentences give fewer buttons; two others give three buttons.
		final List<String> shown = new ArrayList<String>(choices.subList(0, Math.min(3, choices.size())));
		shown.add(getTargetText());
		Collections.shuffle(shown);
		answersLayout.removeAllViews();
		for (String choice : shown) {
			addAnswerButton(choice);
		}
	}

	@Override
	public void onClick(View button) {
		final boolean correct = getTargetText().equals(((Button) button).getText().toString());
		button.setBackgroundResource(correct ? R.drawable.button_fill_in_the_blank_background_success : R.drawable.button_fill_in_the_blank_background_error);
		answered(correct);
	}

	@Override
	protected void setProgressValue(String learningCode, String sortNo, int value) {
		getActivity().getDatabaseAccessor().setMultipleValue(learningCode, sortNo, value);
	}
}
