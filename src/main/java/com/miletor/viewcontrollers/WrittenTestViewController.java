/*
 * Checks a typed sentence against the target by putting both through the same normalization, and
 * stores the outcome as the written-test progress value.
 */
package com.miletor.viewcontrollers;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.custom.tab.AbstractTabRootManager;
import com.miletor.es.R;
import com.miletor.utils.Utils;

import java.util.Locale;

/** Written test: the target sentence typed; case, punctuation and extra spaces do not count. */
public class WrittenTestViewController extends AbstractLessonTestViewController {
	private EditText answerEditText;

	public WrittenTestViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, args, R.layout.rd_written_test, R.string.write_the_sentence);
		answerEditText = (EditText) findViewById(R.id.answer_edit_text);
		answerEditText.setTypeface(Utils.getTypeface(getActivity(), targetLanguageCode));
		findViewById(R.id.check_button).setOnClickListener(this);
	}

	@Override
	protected void showAnswers() {
		answerEditText.setText("");
	}

	@Override
	public void onClick(View checkButton) {
		// Both sides go through normalize, so the target's own punctuation and case count no more
		// than the typed ones.
		answered(normalize(answerEditText.getText().toString()).equals(normalize(getTargetText())));
	}

	private static String normalize(String sentence) {
		// Each run of punctuation becomes a space before trimming and collapsing, so "Wir, sind
		// hier!" becomes "wir sind hier", the same as "Wir sind hier."; missing or changed words
		// still differ.
		return sentence.replaceAll("\\p{P}+", " ").trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
	}

	@Override
	protected void setProgressValue(String learningCode, String sortNo, int value) {
		getActivity().getDatabaseAccessor().setWrittenValue(learningCode, sortNo, value);
	}
}
