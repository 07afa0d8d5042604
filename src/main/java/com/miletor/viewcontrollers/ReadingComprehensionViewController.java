/*
 * Supplies this quiz's layout and title to the shared quiz base, and shows each question's row[1]
 * in the learning language.
 */
package com.miletor.viewcontrollers;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.miletor.es.R;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;

/** The number quiz that shows the number in the learning language. */
public class ReadingComprehensionViewController extends AbstractQuizViewController {

	public ReadingComprehensionViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, args, R.layout.rd_reading_comprehension, StringUtils.getStringReadingComprehension());
	}

	@Override
	protected void showQuestion(String[] row) {
		final TextView questionTextView = (TextView) findViewById(R.id.question_text_view);
		questionTextView.setText(row[1]);
		questionTextView.setTypeface(Utils.getTypeface(getActivity(), Utils.getLearingLanguageCode()));
		// The question is sized as textSize5 times the learning-language factor. The factor is
		// read again each time a question is shown, so a changed setting applies to the next
		// question.
		questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getTextSize5() * getActivity().getLearningLangFontSizeFactor());
	}
}
