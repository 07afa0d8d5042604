/*
 * Holds app-wide state in statics: the context and database accessor that init sets, and the one
 * MediaPlayer that playFile and stopPlaying share. Every method that reads settings or strings
 * depends on init having run. Settings live in the private "settings" preferences file and are
 * written with commit, which stores them before returning. The rest are small helpers for language
 * layout, network state, assets and list rows.
 */
package com.miletor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class Utils {

	/**
	 * Codes are matched exactly, so only the upper-case form aligns right.
	 */
	private static final String[] RIGHT_TO_LEFT = { "AR", "FA", "UR", "HE" };

	private static Context context;
	private static DatabaseAccessor databaseAccessor;
	/**
	 * Only one player exists at a time; playFile releases the old one before making the next.
	 */
	private static MediaPlayer mediaPlayer;

	/** Called by the activity before any screen is built. */
	public static void init(Context appContext, DatabaseAccessor accessor) {
		context = appContext;
		databaseAccessor = accessor;
	}

	static Context getContext() {
		return context;
	}

	public static SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static void putValue(String key, long value) {
		getSharedPreferences().edit().putLong(key, value).commit();
	}

	public static String getLearingLanguageCode() {
		return getSharedPreferences().getString("LEARNING_LANGUAGE_CODE", null);
	}

	public static void setLearingLanguageCode(String code) {
		getSharedPreferences().edit().putString("LEARNING_LANGUAGE_CODE", code).commit();
	}

	public static String getUserNativeLanguageCode() {
		return getSharedPreferences().getString("SELECTED_LANGUAGE_CODE", null);
	}

	public static void setUserNativeLanguageCode(String code) {
		getSharedPreferences().edit().putString("SELECTED_LANGUAGE_CODE", code).commit();
	}

	public static String getLearingLanguageName() {
		// Rows from getLanguageList match on [2] against the learning code and give [1]; the
		// result is null when no row matches or no learning code is stored.
		for (String[] language : databaseAccessor.getLanguageList()) {
			if (language[2].equals(getLearingLanguageCode())) {
				return language[1];
			}
		}
		return null;
	}

	/** The typeface of the native language. */
	public static Typeface getTypeface() {
		return getTypeface(context, getUserNativeLanguageCode());
	}

	public static Typeface getTypeface(Context context, String code) {
		return Typeface.DEFAULT;
	}

	/** The gravity of the native language. */
	public static int getGravity() {
		return getGravity(context, getUserNativeLanguageCode());
	}

	/** Right-to-left languages are aligned right. */
	public static int getGravity(Context context, String code) {
		// AR gives Gravity.RIGHT; ar, null or any other code gives Gravity.LEFT.
		return Arrays.asList(RIGHT_TO_LEFT).contains(code) ? Gravity.RIGHT : Gravity.LEFT;
	}

	/** Plays the file, stopping whatever plays now; the listener hears when it ends. */
	public static void playFile(File file, Context context, OnCompletionListener listener) {
		// Releasing the previous player first keeps two clips from overlapping.
		stopPlaying();
		try {
			mediaPlayer = new MediaPlayer();
			// Errors from setDataSource, prepare or start are only printed, and then no sound
			// plays.
			mediaPlayer.setDataSource(file.getAbsolutePath());
			mediaPlayer.setOnCompletionListener(listener);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stopPlaying() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Null marks that no player exists, so stopPlaying can be called any number of times.
			mediaPlayer = null;
		}
	}

	public static boolean isDeviceOnline(Context context) {
		final NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	/** The store's product id for a language code, or for "ALL" languages. */
	public static String getProductId(String code) {
		return "ALL".equals(code) ? "ALL" : code;
	}

	public static String getException(Exception e) {
		// Falls back to toString, which names the class, when there is no message.
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	public static float getDPIFactor(Context context) {
		// Density is 1.0 at 160 dpi, so pixel sizes are dp values times this.
		return context.getResources().getDisplayMetrics().density;
	}

	public static Bitmap getBitmapFromAsset(Context context, String path) throws IOException {
		final InputStream inputStream = context.getAssets().open(path);
		try {
			return BitmapFactory.decodeStream(inputStream);
		} finally {
			inputStream.close();
		}
	}

	public static byte[] getAssetsFileData(Context context, String path) throws IOException {
		final InputStream inputStream = context.getAssets().open(path);
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[8192];
			// Reads in 8 KB chunks until read returns -1 at the end of the asset.
			for (int n; (n = inputStream.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			inputStream.close();
		}
	}

	/** Alternating row shades. */
	public static void initListItemBackground(View view, int position, int count, boolean isClickable) {
		view.setBackgroundColor(position % 2 == 0 ? Color.WHITE : 0xFFF2F2F2);
	}

	public static void markLessonsNotInSDCard(SharedPreferences preferences, String code) {
		// The key is the prefix joined to the code, for example KEY_LESSON_FILES_DOWNLOADES for
		// ES; false is stored rather than the key being removed.
		preferences.edit().putBoolean("KEY_LESSON_FILES_DOWNLOAD" + code, false).commit();
	}

	public static void markVocabularyAudioNotInSDCard(SharedPreferences preferences, String code) {
		preferences.edit().putBoolean("KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2" + code, false).commit();
	}
}
