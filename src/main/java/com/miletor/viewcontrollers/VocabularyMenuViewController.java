/*
 * The menu for one vocabulary topic, with two rows: the word list and the game, both opened with
 * the same args bundle. It reuses the list menu base and adds only the title, the native-factor
 * sizing and the row targets.
 */
package com.miletor.viewcontrollers;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;

import com.custom.tab.AbstractTabRootManager;
import com.miletor.es.R;

/** A vocabulary topic's menu (KEY_TOPICS_ID, KEY_TOPICS_NAME): its word list and its game. */
public class VocabularyMenuViewController extends AbstractListMenuViewController {

	private Bundle args;

	public VocabularyMenuViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_vocabulary_menu, R.id.listview);
		try {
			this.args = args;
			// titleTextView comes from the superclass and shows the topic name taken from the
			// bundle.
			titleTextView.setText(args.getString("KEY_TOPICS_NAME"));
			addRow(R.drawable.vocab_wordlist, getString(R.string.word_list));
			addRow(R.drawable.play_game, getString(R.string.play_game));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The title, the topic's native name, follows the native factor. */
	@Override
	protected void setTextSizes() {
		super.setTextSizes();
		// Applied after super so the native factor wins over whatever the superclass set on the
		// title. Because the method is overridden, calls to it from the superclass also end here.
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * getActivity().getNativeLangFontSizeFactor());
	}

	@Override
	protected void onListItemClick(int index) {
		// Row 0 opens the word list; every other index opens the game.
		if (index == 0) {
			pushViewController(new VocabularyWordsViewController(getTabRootManager(), args));
		} else {
			pushViewController(new VocabularyGameViewController(getTabRootManager(), args));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Super runs first, so whatever it does for this key is followed by the native-factor
		// sizing of the title.
		super.onSharedPreferenceChanged(sharedPreferences, key);
		try {
			if ("KEY_FONT_FACTOR_NATIVE_LANGUAGE".equals(key)) {
				setTextSizes();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
