/*
 * Reads the app's localized strings through the context Utils holds, so Utils.init must have run
 * first, and splits sentences into bare words.
 */
package com.miletor.utils;

import com.miletor.es.R;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

	/**
	 * Android's getString(id, args) fills the resource's format placeholders with args; with no
	 * args the plain string comes back.
	 */
	private static String get(int id, Object... args) {
		return Utils.getContext().getString(id, args);
	}

	public static String getStringBuyButton(String name) {
		return get(R.string.buy_button, name);
	}

	public static String getStringSoundWillBeAvailableSoon() {
		return get(R.string.sound_will_be_available_soon);
	}

	public static String getStringServerDown() {
		return get(R.string.server_down);
	}

	public static String getStringGoOnlineBuy() {
		return get(R.string.go_online_buy);
	}

	public static String getStringWordOrder() {
		return get(R.string.word_order);
	}

	public static String getStringMultipeChoice() {
		return get(R.string.multiple_choice);
	}

	public static String getStringFillInTheBlank() {
		return get(R.string.fill_in_the_blank);
	}

	public static String getStringCancel() {
		return get(R.string.cancel);
	}

	public static String getStringVocabularyDownloadMessage() {
		return get(R.string.vocabulary_download_message);
	}

	public static String getStringSessionCompleted() {
		return get(R.string.session_completed);
	}

	public static String getStringReadingComprehension() {
		return get(R.string.reading_comprehension);
	}

	public static String getStringListeningComprehension() {
		return get(R.string.listening_comprehension);
	}

	public static String getStringListenSoundFirst() {
		return get(R.string.listen_sound_first);
	}

	/**
	 * Fills lesson_indexes with the given range text; your_score below fills its placeholder the
	 * same way.
	 */
	public static String getStringLessonIndexes(String range) {
		return get(R.string.lesson_indexes, range);
	}

	public static String getStringLearnNumbers() {
		return get(R.string.learn_numbers);
	}

	public static String getStringGoOnlineToInstallVocabulary() {
		return get(R.string.go_online_to_install_vocabulary);
	}

	public static String getStringYourScore(String score) {
		return get(R.string.your_score, score);
	}

	public static String getStringFillInTheBlankInstruction() {
		return get(R.string.fill_in_the_blank_instruction);
	}

	/** The words of a sentence, without the punctuation around them. */
	public static String[] getSplittedStrings(String text, String code) {
		final List<String> words = new ArrayList<String>();
		// Splitting on runs of whitespace and stripping Unicode punctuation only at each token's
		// ends turns "¿Qué tal, amigo?" into Qué, tal, amigo. Inner marks, as in don't, stay.
		// Tokens made only of punctuation are dropped, as is the empty token that leading
		// whitespace produces.
		for (String word : text.split("\\s+")) {
			word = word.replaceAll("^\\p{P}+|\\p{P}+$", "");
			if (word.length() > 0) {
				words.add(word);
			}
		}
		return words.toArray(new String[words.size()]);
	}
}
