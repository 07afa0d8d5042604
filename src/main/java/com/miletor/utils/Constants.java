/*
 * Holds the language-code lists that gate features, and builds media addresses from a host that a
 * preference can override.
 */
package com.miletor.utils;

import android.content.Context;

import java.util.Locale;

public class Constants {

	public static final boolean IS_MONO_LINGUAL = false;

	/** Languages without vocabulary and play-game. */
	public static final String[] VOCABULARY_BLOCKED = { "ES" };
	/** Native languages with crossword puzzles. */
	public static final String[] CROSSWORD_PUZZLE_SUPPORTED = { "DE" };
	/** Learning languages with opposites. */
	public static final String[] OPPOSITES_LANGUAGES = { "DE", "EN", "FR" };
	/** Languages with vocabulary audio. */
	public static final String[] VOCABULARY_AUDIOS = { "DE", "EN" };
	public static final String[] CIRULLIC = { "RU", "UK", "BG", "SR", "MK", "BE" };

	/** The media host's base address is a setting, with the public host as its default. */
	public static final String KEY_MEDIA_HOST = "MEDIA_HOST";
	private static final String MEDIA_HOST = "https://www.media-host.example";

	public static String getMediaHost() {
		// The stored value wins; without one, the built-in host is used.
		return Utils.getSharedPreferences().getString(KEY_MEDIA_HOST, MEDIA_HOST);
	}

	public static String getVocabImgUrl(Context context) {
		return getMediaHost() + "/vocabulary/vocab_images.zip";
	}

	/** The lesson audio file, for the learning language. */
	public static String getLessonFileURL(int fileNo) {
		final String code = Utils.getLearingLanguageCode();
		// Locale.ENGLISH keeps the padded number in ASCII digits; for code DE and fileNo 7 the
		// path ends in /lessons/DE/DE0007.mp3.
		return String.format(Locale.ENGLISH, "%s/lessons/%s/%s%04d.mp3", getMediaHost(), code, code, fileNo);
	}

	/** A lesson's bilingual MP3 archive, for the native and learning language pair. */
	public static String getBilingualMp3URL(int sortNo) {
		final String pair = Utils.getUserNativeLanguageCode() + Utils.getLearingLanguageCode();
		// The pair is the native code, then the learning code: EN and DE with sortNo 3 give
		// /mp3/ENDE/ENDE003.zip.
		return String.format(Locale.ENGLISH, "%s/mp3/%s/%s%03d.zip", getMediaHost(), pair, pair, sortNo);
	}
}
