/*
 * Plays three quizzes to their score dialogs: reading numbers, hearing numbers and naming
 * languages. run reads the four choice buttons each round and checks that they are distinct and
 * include the right answer, taken from the database or from the file just played. It answers the
 * first round wrongly and the rest rightly, checking the counters and then the score text.
 */
package com.miletor.es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.miletor.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class QuizzesTest extends AppTestCase {

	/**
	 * Choice buttons in screen order; answer and run scan them in this order.
	 */
	private static final int[] CHOICES = { R.id.choice_button_1, R.id.choice_button_2, R.id.choice_button_3, R.id.choice_button_4 };

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * Clicks the first button whose text equals the choice and waits for the UI; with no match
	 * nothing is clicked and run's counter check fails.
	 */
	private void answer(String choice) {
		for (int id : CHOICES) {
			if (text(id).equals(choice)) {
				view(id).performClick();
				idle();
				return;
			}
		}
	}

	/**
	 * Answers every round, the first one wrong, checking that the four choices are distinct and hold
	 * the right answer; ends on the score.
	 */
	private void run(Supplier<String> rightAnswer, int rounds) {
		for (int round = 0; round < rounds; round++) {
			// The supplier is called before answering, while the current question or sound is
			// still the one shown.
			final String right = rightAnswer.get();
			final List<String> choices = new ArrayList<String>();
			for (int id : CHOICES) {
				choices.add(text(id));
			}
			assertTrue(choices + " " + right, choices.contains(right) && new HashSet<String>(choices).size() == 4);
			choices.remove(right);
			// With the right answer removed, choices.get(0) is wrong; round 0 shows 0 right and 1
			// wrong, round r then shows r right and still 1 wrong, so 10 rounds end at 9 / 10.
			answer(round == 0 ? choices.get(0) : right);
			assertEquals(round == 0 ? "0 1" : round + " 1", text(R.id.success_count) + " " + text(R.id.error_count));
		}
		assertEquals(activity.getString(R.string.your_score, (rounds - 1) + " / " + rounds), dialogText(dialog()));
		press(dialog(), R.id.dialog_button_1);
	}

	private void numbers(int quiz) {
		menu(R.string.number_1_to_100);
		clickRow(R.id.listview, R.id.list_label, R.id.clickable_view, activity.getString(quiz));
	}

	@Test
	public void readingComprehensionToTheScore() {
		start("EN", "DE");
		numbers(R.string.reading_comprehension);
		final Map<String, String> numberOf = new HashMap<String, String>();
		// Maps each question text in column 1 to its answer in column 0.
		for (String[] row : activity.getDatabaseAccessor().getNumberLessonData("1", "2", "EN", "DE")) {
			numberOf.put(row[1], row[0]);
		}
		run(() -> numberOf.get(text(R.id.question_text_view)), 10);
		assertEquals(activity.getString(R.string.number_1_to_100), text(R.id.title_text_view));
	}

	@Test
	public void listeningComprehensionDownloadsAndPlaysTheNumberOrAsksToGoOnline() throws Exception {
		startServer();
		start("EN", "DE");
		final ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
		// The listener keeps the shadow of the latest player created, so each round can read which
		// file was played.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = shadow);
		final Map<DataSource, String> numberOf = new HashMap<DataSource, String>();
		// Number n is file 20 × n; for n = 3 that is file 60, served as /lessons/DE/DE0060.mp3.
		for (int n = 0; n <= 10; n++) {
			final String path = FileUtils.getLocalFile(activity, 20 * n).getAbsolutePath();
			numberOf.put(DataSource.toDataSource(path), Integer.toString(n));
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(100, 0));
			served.put(String.format("/lessons/DE/DE%04d.mp3", 20 * n), new byte[] { 1 });
		}
		numbers(R.string.listening_comprehension);
		// Answering before the sound is played only shows a toast and counts no error.
		answer(((Button) view(R.id.choice_button_1)).getText().toString());
		assertEquals(activity.getString(R.string.listen_sound_first), ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(R.id.error_count));
		run(() -> {
			played[0] = null;
			view(R.id.play_sound_button).performClick();
			idle();
			return numberOf.get(played[0].getDataSource());
		}, 10);
		// Each of the ten rounds fetched its file from the server once.
		assertEquals(10, requests.size());

		// With the DE folder deleted and the device offline, play shows the go-online toast and
		// must not recreate the folder.
		FileUtils.deleteLanguageFolders(java.util.Arrays.asList("DE"));
		goOffline();
		clickRow(R.id.listview, R.id.list_label, R.id.clickable_view, activity.getString(R.string.listening_comprehension));
		view(R.id.play_sound_button).performClick();
		idle();
		assertEquals(activity.getString(R.string.message_go_online), ShadowToast.getTextOfLatestToast());
		assertTrue(!new File(activity.getFilesDir(), "DE").exists());
	}

	@Test
	public void languageQuizToTheScore() {
		start("EN", "DE");
		menu(R.string.language_quiz);
		final Map<String, String> languageOf = new HashMap<String, String>();
		for (String[] row : activity.getDatabaseAccessor().getLanguageQuizData()) {
			languageOf.put(row[1], row[0]);
		}
		// The quiz data must hold exactly four distinct languages, since each round shows four
		// distinct choices.
		assertEquals(new HashSet<String>(languageOf.values()).size(), 4);
		run(() -> languageOf.get(text(R.id.question_text_view)), 10);
	}
}
