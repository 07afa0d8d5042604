/*
 * Builds word-order tests on the lesson test base. showAnswers splits the target sentence, shows
 * its words as shuffled buttons and resets the position. onClick then checks each tapped word
 * against the next expected one. The result goes to answered, and progress is stored through
 * setOrderingValue.
 */
package com.miletor.viewcontrollers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.custom.tab.AbstractTabRootManager;
import com.miletor.es.R;
import com.miletor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Word order: the target sentence's words shuffled, to be tapped in their order. A word out of
 * order ends the sentence as wrong; a duplicated word may be tapped on either of its buttons.
 */
public class WordOrderingViewController extends AbstractLessonTestViewController {
	private String[] words;
	private int wordIndex;

	public WordOrderingViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, args, R.layout.rd_word_ordering, R.string.tap_the_words_in_order);
	}

	@Override
	protected void showAnswers() {
		words = StringUtils.getSplittedStrings(getTargetText(), targetLanguageCode);
		wordIndex = 0;
		// Shuffling a copy keeps words in sentence order for checking.
		final List<String> shuffled = new ArrayList<String>(Arrays.asList(words));
		Collections.shuffle(shuffled);
		answersLayout.removeAllViews();
		for (String word : shuffled) {
			addAnswerButton(word);
		}
	}

	@Override
	public void onClick(View button) {
		// Buttons are compared by their text, so two buttons with the same word both match that
		// word's position.
		if (!words[wordIndex].equals(((Button) button).getText().toString())) {
			button.setBackgroundResource(R.drawable.button_fill_in_the_blank_background_error);
			answered(false);
			return;
		}
		// Disabling the used button keeps it from matching again later.
		button.setEnabled(false);
		wordIndex++;
		bottomTextView.setText(TextUtils.join(" ", Arrays.copyOf(words, wordIndex)));
		if (wordIndex == words.length) {
			answered(true);
		}
	}

	@Override
	protected void setProgressValue(String learningCode, String sortNo, int value) {
		getActivity().getDatabaseAccessor().setOrderingValue(learningCode, sortNo, value);
	}
}
