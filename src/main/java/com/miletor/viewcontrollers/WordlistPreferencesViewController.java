/*
 * Shows the four stored settings on seek bars, converting each float to a count of tenths above
 * its minimum and back, and keeps each label in step with its bar as it moves. Pressing save
 * writes all four values in one commit and then closes the screen. While the screen is open, it
 * resizes its own text only when the others font factor changes.
 */
package com.miletor.viewcontrollers;

import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.es.R;

/**
 * The pause between play-all items and the three font factors, each on a seek bar in steps of
 * 0.1. Saving writes them to the shared preferences, whose listeners resize the open screens.
 */
public class WordlistPreferencesViewController extends AbstractViewController {
	/**
	 * The seven arrays are indexed together: entry i of each describes the same setting, so they
	 * must keep the same length and order.
	 */
	private static final String[] KEYS = { "PAUSE_DURATION_KEY", "KEY_FONT_FACTOR_OTHETRS", "KEY_FONT_FACTOR_NATIVE_LANGUAGE",
			"KEY_FONT_FACTOR_LEARNING_LANGUAGE" };
	private static final float[] DEFAULTS = { 0.5f, 1f, 1f, 1f };
	/** The pause runs from 0 to 3 seconds, the factors from 0.5 to 2. */
	private static final float[] MINIMUMS = { 0f, 0.5f, 0.5f, 0.5f };
	/**
	 * Seek bar maximums in tenths, (top - minimum) * 10: 30 steps cover 0 to 3 seconds, and 15
	 * steps cover 0.5 to 2.
	 */
	private static final int[] STEPS = { 30, 15, 15, 15 };
	private static final int[] LABEL_IDS = { R.string.pause_between_phrases, R.string.font_factor_others, R.string.font_factor_native,
			R.string.font_factor_learning };
	private static final int[] TEXT_VIEW_IDS = { R.id.pause_text_view, R.id.others_text_view, R.id.native_text_view, R.id.learning_text_view };
	private static final int[] SEEK_BAR_IDS = { R.id.pause_seek_bar, R.id.others_seek_bar, R.id.native_seek_bar, R.id.learning_seek_bar };

	private TextView titleTextView;
	private TextView[] textViews = new TextView[KEYS.length];
	private SeekBar[] seekBars = new SeekBar[KEYS.length];

	public WordlistPreferencesViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.rd_wordlist_preferences);
		try {
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			for (int i = 0; i < KEYS.length; i++) {
				final int index = i;
				textViews[i] = (TextView) findViewById(TEXT_VIEW_IDS[i]);
				seekBars[i] = (SeekBar) findViewById(SEEK_BAR_IDS[i]);
				seekBars[i].setMax(STEPS[i]);
				// Maps the stored value to a progress count: a factor of 1.2 gives round((1.2 -
				// 0.5) * 10) = 7, and the rounding absorbs float error such as 6.9999.
				seekBars[i].setProgress(Math.round((getSharedPreferences().getFloat(KEYS[i], DEFAULTS[i]) - MINIMUMS[i]) * 10));
				seekBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						showValue(index);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
				// Fills the label once now, because the progress was set before the listener was
				// attached and so did not trigger it.
				showValue(i);
			}
			setTextSizes();
			findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final SharedPreferences.Editor editor = getSharedPreferences().edit();
					for (int i = 0; i < KEYS.length; i++) {
						editor.putFloat(KEYS[i], getValue(i));
					}
					// commit writes synchronously, so the values are stored before finish closes
					// the screen.
					editor.commit();
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private float getValue(int index) {
		// Reverses the mapping in the constructor: progress 7 on a factor bar gives 0.5 + 0.7 =
		// 1.2.
		return MINIMUMS[index] + seekBars[index].getProgress() / 10f;
	}

	private void showValue(int index) {
		// The label string takes the current value as its format argument.
		textViews[index].setText(getActivity().getString(LABEL_IDS[index], getValue(index)));
	}

	private void setTextSizes() {
		final float factor = getActivity().getOtherTextFontSizeFactor();
		// Sizes are given in raw pixels: the title uses text size 3 and each label uses text size
		// 5, both multiplied by the others factor.
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getTextSize3() * factor);
		for (TextView textView : textViews) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getTextSize5() * factor);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Other keys, including the native and learning factors, leave this screen's text as
			// it is.
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				setTextSizes();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
