/*
 * Supplies the language quiz's rows from the database and shows each row's column 1 as the
 * question. The base class offers column 0 of four rows as the answers.
 */
package com.miletor.viewcontrollers;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.miletor.es.R;

import java.util.Vector;

/** The language quiz: a lesson phrase in one of the database's languages, and four language names to choose from. */
public class LanguageQuizMenu1ViewController extends AbstractQuizViewController {

	public LanguageQuizMenu1ViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, args, R.layout.rd_language_quiz, tabRootManager.getActivity().getString(R.string.language_quiz));
	}

	@Override
	protected Vector<String[]> loadRows() {
		return getActivity().getDatabaseAccessor().getLanguageQuizData();
	}

	@Override
	protected void showQuestion(String[] row) {
		final TextView phraseTextView = (TextView) findViewById(R.id.question_text_view);
		phraseTextView.setText(row[1]);
		// The size is recomputed each round, so a changed font factor shows from the next question
		// on.
		phraseTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getTextSize5() * getActivity().getOtherTextFontSizeFactor());
	}
}
