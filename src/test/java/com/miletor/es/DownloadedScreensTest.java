/*
 * Two end-to-end tests with German as the learning language and English as the native one. Each
 * first closes the download prompt while no archive exists, then puts the archives on disk and
 * cancels the extraction once. It then extracts for real, checks the extracted files and uses the
 * screen. startAndCancel must find the extract prompt open, and it leaves background work running
 * inline again.
 */
package com.miletor.es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.miletor.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The alphabet and the vocabulary, whose files come in archives. */
public class DownloadedScreensTest extends CourseTestCase {

	private File file(String subfolder, String name) {
		return FileUtils.getFiftyLangFile(activity, subfolder, name);
	}

	/** OK on the open download prompt, then Cancel on its progress before the work runs: the screen may turn off again. */
	private void startAndCancel() {
		// The prompt's first button starts the work and then, while the progress shows, acts as
		// its cancel.
		final Dialog prompt = dialog();
		// Held so that the extraction only queues; the returned list is dropped, so this work
		// never runs.
		holdBackgroundWork();
		prompt.findViewById(R.id.dialog_button_1).performClick();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		prompt.findViewById(R.id.dialog_button_1).performClick();
		idle();
		// Back to inline execution for the real extraction that follows.
		runAsyncTasksInPlace();
		assertFalse(prompt.isShowing());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private String page(int id) {
		return ((TextView) ((ViewGroup) view(R.id.viewflow)).getChildAt(0).findViewById(id)).getText().toString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void alphabetDownloadsOrExtractsThenShowsLettersGridAndQuiz() throws Exception {
		start("EN", "DE");
		menu(R.string.alphabet);
		assertEquals(activity.getString(R.string.alphabet_download_message), dialogText(dialog()));
		// Closes the download prompt with its second button, before any archive exists.
		press(dialog(), R.id.dialog_button_2);

		final List<String> images = new ArrayList<String>(), audios = new ArrayList<String>();
		for (int i = 1; i <= 10; i++) {
			images.add(String.format("%02da.png", i));
			images.add(String.format("%02db.png", i));
			audios.add(String.format("%02d.mp3", i));
		}
		// Ten letters, each with an a picture (1 pixel wide), a b picture (2 pixels wide) and one
		// sound.
		zip("/DE_images.zip", images.toArray(new String[0]));
		zip("/DE_audios.zip", audios.toArray(new String[0]));
		menu(R.string.alphabet);
		assertEquals(activity.getString(R.string.alphabet_extract_message), dialogText(dialog()));
		startAndCancel();
		menu(R.string.alphabet);
		press(dialog(), R.id.dialog_button_1);
		assertTrue(file("DE", "alphabet_DE10b.png").exists());
		assertTrue(file("DE", "alphabet_DE10.mp3").exists());

		final ViewAnimator letters = view(R.id.main_view_flipper);
		// Child 1 is the letter grid and child 0 holds the single-letter pages.
		assertEquals(1, letters.getDisplayedChild());
		row(R.id.gridview, 2).performClick();
		assertEquals(0, letters.getDisplayedChild());
		assertEquals("tse", page(R.id.tv_phonetics));
		// Position 2 opens the third letter, which first shows its 1-pixel a picture.
		assertEquals(1, bitmap(view(R.id.viewflow)).getWidth());
		((ViewGroup) view(R.id.viewflow)).getChildAt(0).findViewById(R.id.list_image).performClick();
		// Tapping the picture swaps in the 2-pixel b picture and plays alphabet_DE03.mp3.
		assertEquals(2, bitmap(view(R.id.viewflow)).getWidth());
		assertEquals(Arrays.asList(source(file("DE", "alphabet_DE03.mp3"))), played);
		((ViewGroup) view(R.id.viewflow)).getChildAt(0).findViewById(R.id.button_next).performClick();
		assertEquals("de", page(R.id.tv_phonetics));
		pressMenuItem(R.id.button_switch, R.id.button_toggle_view);
		assertEquals(1, letters.getDisplayedChild());

		view(R.id.tab_2).performClick();
		idle();
		final int[] slots = { R.id.relative_layout_1, R.id.relative_layout_2, R.id.relative_layout_3, R.id.relative_layout_4 };
		for (int round = 1; round <= 10; round++) {
			// Each round plays the question's sound and lets it end. It then taps the slot whose
			// picture tag, with a.png turned into .mp3, names the sound just played.
			assertEquals(round + "/10", ((TextView) view(R.id.tv_serial)).getText().toString());
			view(R.id.top_image_button).performClick();
			finishPlaying();
			final Object sound = played.get(played.size() - 1);
			for (int slot : slots) {
				final String image = (String) ((ViewGroup) view(slot)).getChildAt(0).getTag();
				// The tag holds the a picture's file name in the DE folder, so the replace gives
				// that picture's sound file.
				if (sound.equals(source(file("DE", image.replace("a.png", ".mp3"))))) {
					view(slot).performClick();
				}
			}
			idle();
		}
		assertEquals("10/10", ((TextView) view(R.id.tv_serial)).getText().toString());
		// Ten right answers give the full score.
		assertEquals(activity.getString(R.string.your_score, "100 / 100"), dialogText(dialog()));
		press(dialog(), R.id.dialog_button_1);
		// Closing the score dialog leaves the quiz, so its counter is gone.
		assertNull(view(R.id.tv_serial));
	}

	@Test
	public void vocabularyDownloadsOrExtractsThenShowsTopicsWithSoundAndPurchaseOffer() throws Exception {
		start("EN", "DE");
		menu(R.string.vocabulary);
		assertEquals(activity.getString(R.string.vocabulary_download_message), dialogText(dialog()));
		press(dialog(), R.id.dialog_button_2);

		// Eight words and two topics, each needing a picture and a sound in both languages.
		final String[] words = { "0001", "0002", "0003", "0004", "0005", "0006", "0007", "0008", "topic1", "topic2" };
		final List<String> images = new ArrayList<String>(), audios = new ArrayList<String>();
		for (String word : words) {
			images.add(word + ".jpg");
			audios.add(word + ".mp3");
		}
		zip("/vocab_images.zip", images.toArray(new String[0]));
		zip("/DEmp3.zip", audios.toArray(new String[0]));
		zip("/ENmp3.zip", audios.toArray(new String[0]));
		menu(R.string.vocabulary);
		assertEquals(activity.getString(R.string.vocabulary_extract_message), dialogText(dialog()));
		startAndCancel();
		menu(R.string.vocabulary);
		press(dialog(), R.id.dialog_button_1);
		// Each archive sets its own flag once extracted.
		for (String key : new String[] { "KEY_VOCAB_FILES_DOWNLOAD_2", "KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2DE", "KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2EN" }) {
			assertTrue(key, prefs().getBoolean(key, false));
		}
		assertTrue(file("VOCAB", "vocab_0008.jpg").exists());
		assertTrue(file("EN", "ENvocab_topic2.mp3").exists());
		// Topic rows show the learning-language name on top and the native one below.
		assertEquals(Arrays.asList("Tiere", "Obst"), labels(R.id.listview, R.id.list_label_top));
		assertEquals(Arrays.asList("Animals", "Fruit"), labels(R.id.listview, R.id.list_label_bottom));
		assertNotNull(bitmap(row(R.id.listview, 0)));
		// The latest dialog is still the extraction prompt, which has no buy-all button; the
		// dialog shown on reopening below does have one.
		assertNull(dialog().findViewById(R.id.buy_all_button));

		row(R.id.listview, 1).performClick();
		// Tapping a topic first plays its German sound, and only after the sound ends does the
		// screen leave the topic list, so the sound button is then gone.
		assertEquals(Arrays.asList(source(file("DE", "DEvocab_topic2.mp3"))), played);
		finishPlaying();
		idle();
		assertNull(view(R.id.sound_button));
		back();
		// After the sound button is pressed, the next topic opens at once and nothing more is
		// played.
		view(R.id.sound_button).performClick();
		row(R.id.listview, 0).performClick();
		assertNull(view(R.id.sound_button));
		assertEquals(1, played.size());

		back();
		back();
		menu(R.string.vocabulary);
		assertNotNull(dialog().findViewById(R.id.buy_all_button));
	}
}
