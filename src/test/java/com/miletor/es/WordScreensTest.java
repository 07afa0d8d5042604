/*
 * Drives the word screens through the AppTestCase helpers: the opposites lists for each word type,
 * the Animals word list with its picture, transliteration and spoken word, and the circle game.
 * The game is reached from the main menu and from a topic's menu, and both routes end in playGame,
 * which steps the clock frame by frame and taps circles with synthetic touches. The last test
 * checks WordCircle collisions, wall bounces and explosion length without any screen.
 */
package com.miletor.es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.miletor.ui.WordCircle;
import com.miletor.ui.WordCircleView;
import com.miletor.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class WordScreensTest extends AppTestCase {

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	@Test
	public void oppositesListEachTypesPairsWithTranslations() {
		start("EN", "DE");
		menu(R.string.opposites);
		// There is one row per entry of types, in the same order, holding the first two list rows.
		// Each entry is word1, word2 and their two translations joined by single spaces.
		final String[][] expected = { { "der Tag die Nacht day night", "der Anfang das Ende beginning end" },
				{ "öffnen schließen to open to close", "kommen gehen to come to go" }, { "groß klein big small", "heiß kalt hot cold" } };
		final int[] types = { R.string.nouns, R.string.verbs, R.string.adjectives };
		for (int t = 0; t < types.length; t++) {
			clickRow(R.id.list_view, R.id.list_label, R.id.clickable_view, activity.getString(types[t]));
			assertEquals(activity.getString(types[t]), text(R.id.title_text_view));
			for (int i = 0; i < 2; i++) {
				assertEquals(expected[t][i], labels(R.id.list_view, R.id.word1_text).get(i) + " " + labels(R.id.list_view, R.id.word2_text).get(i) + " "
						+ labels(R.id.list_view, R.id.word1_native_text).get(i) + " " + labels(R.id.list_view, R.id.word2_native_text).get(i));
			}
			back();
		}
	}

	/** With the vocabulary archives marked as installed; opens the Animals topic's menu. */
	private void vocabularyTopic() {
		// Marks the vocabulary archive as installed, along with the audio archive for each of the
		// two languages given to start below.
		prefs().edit().putBoolean("KEY_VOCAB_FILES_DOWNLOAD_2", true).putBoolean("KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2DE", true)
				.putBoolean("KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2EN", true).commit();
		start("EN", "DE");
		// This is set up before menu is called, so the list is in place when the vocabulary screen
		// starts loading.
		final List<Runnable> loading = holdBackgroundWork();
		menu(R.string.vocabulary);
		turnWhileLoading(loading, R.id.listview);
		view(R.id.sound_button).performClick();
		clickRow(R.id.listview, R.id.list_label_bottom, R.id.clickable_view, "Animals");
		assertEquals("Animals", text(R.id.title_text_view));
	}

	@Test
	public void vocabularyWordListShowsImagesTransliterationAndPlaysAWord() throws Exception {
		vocabularyTopic();
		final File image = FileUtils.getFiftyLangFile(activity, "VOCAB", "vocab_0001.jpg");
		// FileOutputStream fails when the folder is absent, so mkdirs runs first. The explosion
		// drawable's raw bytes then become the first word's picture file.
		image.getParentFile().mkdirs();
		try (InputStream in = activity.getResources().openRawResource(R.drawable.explosion); FileOutputStream out = new FileOutputStream(image)) {
			in.transferTo(out);
		}
		final String audio = FileUtils.getFiftyLangFile(activity, "DE", "DEvocab_0001.mp3").getAbsolutePath();
		// ShadowMediaPlayer refuses a data source it has no info for. This one lasts 100 ms and
		// prepares with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(100, 0));
		final ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
		// The one-element array lets the lambda keep the shadow of each player the app creates;
		// the last one created is checked below.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = shadow);
		final List<Runnable> loading = holdBackgroundWork();
		clickRow(R.id.listview, R.id.list_label, R.id.clickable_view, activity.getString(R.string.word_list));
		turnWhileLoading(loading, R.id.list_view);

		assertEquals(Arrays.asList("der Hund", "die Katze", "das Pferd", "der Vogel"), labels(R.id.list_view, R.id.list_label_top));
		assertEquals(Arrays.asList("dog", "cat", "horse", "bird"), labels(R.id.list_view, R.id.list_label_bottom));
		assertEquals("deːɐ̯ hʊnt", labels(R.id.list_view, R.id.list_trans_top).get(0));
		assertEquals(32, ((BitmapDrawable) ((ImageView) row(R.id.list_view, 0).findViewById(R.id.list_image)).getDrawable()).getBitmap().getWidth());
		// Tapping the German word must start the German recording of word 0001.
		clickRow(R.id.list_view, R.id.list_label_top, R.id.clickable_view, "der Hund");
		assertEquals(DataSource.toDataSource(audio), played[0].getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, played[0].getState());
	}

	@Test
	public void playGameFromTheMainMenu() {
		prefs().edit().putBoolean("KEY_VOCAB_FILES_DOWNLOAD_2", true).putBoolean("KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2DE", true)
				.putBoolean("KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2EN", true).commit();
		start("EN", "DE");
		menu(R.string.play_game);
		clickRow(R.id.listview, R.id.list_label_bottom, R.id.clickable_view, "Animals");
		playGame();
	}

	@Test
	public void playTheTopicMenusGame() {
		vocabularyTopic();
		clickRow(R.id.listview, R.id.list_label, R.id.clickable_view, activity.getString(R.string.play_game));
		playGame();
	}

	private void frame() {
		idleFor(WordCircleView.FRAME_MILLIS);
	}

	private void tap(WordCircleView game, WordCircle circle) {
		// The first circle holding the point takes the tap: wait while another one covers this centre.
		while (game.getCircles().stream().anyMatch(o -> o != circle && o.isInCircle((float) circle.getCenterX(), (float) circle.getCenterY()))) {
			frame();
		}
		// The event has down and event times of 0 and no meta keys, and goes straight to the game
		// view at the circle's centre.
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (float) circle.getCenterX(), (float) circle.getCenterY(), 0));
	}

	/** Circles drift and stay inside the walls; one wrong tap, then each prompted word's circle explodes; the score. */
	private void playGame() {
		final WordCircleView game = view(R.id.game_view);
		final List<WordCircle> circles = game.getCircles();
		assertEquals(4, circles.size());
		int reflections = 0;
		// Over 300 frames the first circle must move every frame, and every centre stays at least
		// its radius from each wall.
		for (int f = 0; f < 300; f++) {
			final double x = circles.get(0).getCenterX(), y = circles.get(0).getCenterY();
			frame();
			assertTrue(x != circles.get(0).getCenterX() || y != circles.get(0).getCenterY());
			for (WordCircle c : circles) {
				assertTrue(c.getCenterX() >= c.getR() && c.getCenterX() <= game.getWidth() - c.getR());
				assertTrue(c.getCenterY() >= c.getR() && c.getCenterY() <= game.getHeight() - c.getR());
				// Clamped at a wall and heading back in.
				reflections += c.getCenterX() == c.getR() && c.getVX() > 0 || c.getCenterX() == game.getWidth() - c.getR() && c.getVX() < 0
						|| c.getCenterY() == c.getR() && c.getVY() > 0 || c.getCenterY() == game.getHeight() - c.getR() && c.getVY() < 0 ? 1 : 0;
			}
		}
		// Over the 300 frames, at least one circle was caught at a wall while moving back inward.
		assertTrue(reflections > 0);

		final List<String> words = Arrays.asList("dog", "cat", "horse", "bird");
		// The circle after the prompted word's is taken, with circles ordered like words: a prompt
		// of bird (index 3) gives circles.get(0). The miss must leave the score at 0 right and 1
		// wrong, and the circle normal.
		final WordCircle wrong = circles.get((words.indexOf(text(R.id.question_text_view)) + 1) % 4);
		tap(game, wrong);
		assertEquals("0 1", text(R.id.success_count) + " " + text(R.id.error_count));
		assertEquals(WordCircle.STATE_NORMAL, wrong.getState());
		// Each pass reads the new prompt; after n right taps the counts read n and still 1.
		for (int found = 1; found <= 4; found++) {
			final WordCircle right = circles.get(words.indexOf(text(R.id.question_text_view)));
			tap(game, right);
			assertEquals(WordCircle.STATE_EXPLOSIONING, right.getState());
			assertEquals(found + " 1", text(R.id.success_count) + " " + text(R.id.error_count));
		}
		assertEquals(activity.getString(R.string.your_score, "80 / 100"), dialogText(dialog()));
	}

	@Test
	public void circlesSwapVelocitiesOncePerContactReflectOffWallsAndExplodeInFiveFrames() {
		// The wall checks below show a radius of 25 and a bottom wall at 100. Centres 49 apart are
		// under 2 × 25, so the circles touch.
		final WordCircle a = new WordCircle("a", Typeface.DEFAULT, 10, Gravity.LEFT, 1, 0, 200, 100, 50, 50, 1);
		final WordCircle b = new WordCircle("b", Typeface.DEFAULT, 10, Gravity.LEFT, 1, 0, 200, 100, 99, 50, 1);
		a.setV(2, 1);
		b.setV(-3, 0);
		// First contact swaps the velocities: a gets (-3, 0) and b gets (2, 1).
		assertEquals(WordCircle.START_COLLISION, a.collide(b));
		assertEquals("-3.0 0.0 2.0 1.0", a.getVX() + " " + a.getVY() + " " + b.getVX() + " " + b.getVY());
		// The same contact seen from b reports IN_COLLISION and swaps nothing, so a keeps -3.
		assertEquals(WordCircle.IN_COLLISION, b.collide(a));
		assertEquals(-3.0, a.getVX(), 0);
		// a runs from 50 down to 26, clamps at 25 with vx 3 on the ninth step and ends at 28. b
		// ends at (119, 60), 91 from a, so they no longer touch.
		for (int i = 0; i < 10; i++) {
			a.update();
			b.update();
		}
		assertEquals(WordCircle.NO_COLLISION, a.collide(b));
		assertTrue(!b.collidesWith(a));

		// From 28, a step of -30 would reach -2; instead a is clamped to 25 and vx turns to 30.
		a.setV(-30, 0);
		a.update();
		assertEquals("25.0 30.0", a.getCenterX() + " " + a.getVX());
		// From 60, a step of 60 would pass the bottom; instead b is clamped at 100 - 25 = 75 and
		// vy is reversed.
		b.setV(0, 60);
		b.update();
		assertEquals("75.0 -60.0", b.getCenterY() + " " + b.getVY());

		// The explosion bitmap is static and is set before any exploding circle draws.
		WordCircle.setExplotionBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		a.setState(WordCircle.STATE_EXPLOSIONING);
		assertTrue(!a.isInCircle((float) a.getCenterX(), (float) a.getCenterY()));
		final Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		// Five draws keep the circle exploding; the sixth turns it invisible.
		for (int i = 0; i < 5; i++) {
			a.draw(canvas);
			assertEquals(WordCircle.STATE_EXPLOSIONING, a.getState());
		}
		a.draw(canvas);
		assertEquals(WordCircle.STATE_INVISIBLE, a.getState());
	}
}
