/*
 * Walks the phrase book from the lesson index to a lesson's word list and checks phrase playback
 * and download, play-all timing, navigation to contents and index, progress kept as a rating,
 * voice recording, settings and the study plan. The media player is read by reflection from a
 * static field of Utils, and the current screen from the activity's first tab root manager, so
 * their state can be compared with the lesson files. Each lesson file is registered with the
 * shadow player as a 100 ms clip, which the play-all timings depend on.
 */
package com.miletor.es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.FileUtils;
import com.miletor.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class PhraseBookTest extends AppTestCase {

	/**
	 * Clicks the list row whose label matches, as a user picks an index, a lesson or an option.
	 */
	private void click(String label) {
		clickRow(R.id.list_view, R.id.list_label, R.id.clickable_view, label);
	}

	/** Main menu → lesson index → contents → the lesson's options. */
	private void openLesson(String name) {
		menu(R.string.phrase_book);
		// The index row label is the lesson_indexes string filled with the range of ten lessons.
		click(activity.getString(R.string.lesson_indexes, "001-010"));
		click(name);
	}

	private void openWordList() {
		openLesson("Leute");
		click(activity.getString(R.string.word_list));
	}

	/** Names the lesson file to the media player, and puts it on disk when asked. */
	private File lessonFile(int fileNo, boolean onDisk) throws Exception {
		// The file gets a 100 ms duration for the shadow player whether or not it exists; left off
		// disk, the app must fetch it from the server.
		final File file = FileUtils.getLocalFile(activity, fileNo);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(100, 0));
		if (onDisk) {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), new byte[] { 1 });
		}
		return file;
	}

	private static MediaPlayer player() {
		// Read by name from the static field; the test expects it to be null after play-all has
		// been stopped.
		return ReflectionHelpers.getStaticField(Utils.class, "mediaPlayer");
	}

	private static void assertPlaying(File file) {
		final MediaPlayer player = player();
		assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
	}

	private AbstractViewController top() {
		// Tab 0's root manager holds the phrase book screens; its top controller is the screen now
		// shown.
		return ReflectionHelpers.<AbstractTabRootManager[]>getField(activity, "tabRootManagers")[0].getTopViewController();
	}

	private void tapPhrase(int row) {
		// Row 0 is the category header, so phrase rows start at 1; idle lets a pending download
		// finish before playback is checked.
		row(R.id.list_view, row).findViewById(R.id.clickable_view).performClick();
		idle();
	}

	@Test
	public void wordListPlaysItsPhrasesAndStoresItsProgress() throws Exception {
		start("EN", "DE");
		startServer();
		served.put("/lessons/DE/DE0000.mp3", new byte[] { 1 });
		final File first = lessonFile(0, false);
		final File second = lessonFile(1, true);
		openWordList();
		assertEquals("People", ((TextView) row(R.id.list_view, 0).findViewById(R.id.tv_category)).getText().toString());
		assertEquals(Arrays.asList("", "Ich bin ein Mann.", "Du bist eine Frau.", "Wir sind hier.", "Sie sind Kinder."), labels(R.id.list_view, R.id.top_word_text));
		// Phrase 1 uses file 0, which is missing but served, so the tap downloads it and plays it;
		// phrase 2 plays file 1 from disk.
		tapPhrase(1);
		assertPlaying(first);
		assertTrue(first.length() > 0);
		tapPhrase(2);
		assertPlaying(second);
		// File 2 is neither on disk nor served, so the tap shows the server-down toast and leaves
		// no partial file; offline, the go-online toast appears instead.
		tapPhrase(3);
		assertEquals(activity.getString(R.string.server_down), ShadowToast.getTextOfLatestToast());
		assertFalse(FileUtils.getLocalFile(activity, 2).exists());
		goOffline();
		tapPhrase(3);
		assertEquals(activity.getString(R.string.message_go_online), ShadowToast.getTextOfLatestToast());

		// Play-all starts on file 0; after its 100 ms the run is waiting, and the second press
		// there stops it with file 0 still the source.
		pressMenuItem(R.id.button_menu, R.id.button_play_all);
		assertPlaying(first);
		idleFor(100);
		// The wait of 800 ms and the 0.5 s pause leaves the UI thread free: a stop in it ends the run.
		assertEquals(DataSource.toDataSource(first.getAbsolutePath()), shadowOf(player()).getDataSource());
		pressMenuItem(R.id.button_menu, R.id.button_play_all);
		// After the stop, 2000 ms pass with nothing playing and the static player released.
		idleFor(2000);
		assertNull(player());
		pressMenuItem(R.id.button_menu, R.id.button_play_all);
		// A fresh run plays file 0 for 100 ms, waits 800 ms and pauses 500 ms, so at 1400 ms file
		// 1 is playing.
		idleFor(100 + 1300);
		assertPlaying(second);

		// Go-to-contents lists the lessons of the index; go-to-index from the word list returns to
		// the single index row.
		pressMenuItem(R.id.button_menu, R.id.button_go_to_contents);
		assertEquals(Arrays.asList("Leute", "Familie"), labels(R.id.list_view, R.id.list_label));
		click("Leute");
		click(activity.getString(R.string.word_list));
		pressMenuItem(R.id.button_menu, R.id.button_go_to_lseeon_index);
		assertEquals(Arrays.asList(activity.getString(R.string.lesson_indexes, "001-010")), labels(R.id.list_view, R.id.list_label));

		click(activity.getString(R.string.lesson_indexes, "001-010"));
		click("Leute");
		// The rating starts at 0; selecting row 4 in the word list and going back stores 4 as its
		// progress.
		assertEquals(0, ((RatingBar) row(R.id.list_view, 0).findViewById(R.id.rating_bar)).getProgress());
		click(activity.getString(R.string.word_list));
		((ListView) view(R.id.list_view)).setSelection(4);
		idle();
		back();
		assertEquals(4, ((RatingBar) row(R.id.list_view, 0).findViewById(R.id.rating_bar)).getProgress());
	}

	@Test
	public void recordOnAPhraseAsksThePermissionThenRecordsAndPlaysBack() throws Exception {
		start("EN", "DE");
		final File phrase = lessonFile(0, true);
		openWordList();
		// The first press only requests audio recording and opens no record screen.
		row(R.id.list_view, 1).findViewById(R.id.record_sound_button).performClick();
		idle();
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		assertNull(view(R.id.record_button));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// After the grant the record screen shows the phrase in both languages and plays its
		// lesson file.
		row(R.id.list_view, 1).findViewById(R.id.record_sound_button).performClick();
		idle();
		assertEquals("Ich bin ein Mann.", ((TextView) view(R.id.top_text_view)).getText().toString());
		assertEquals("I am a man.", ((TextView) view(R.id.bottom_text_view)).getText().toString());
		view(R.id.play_button).performClick();
		assertPlaying(phrase);

		final Button record = view(R.id.record_button);
		// The first press starts the recorder writing record/record.3gp and disables playing the
		// recording; the second press releases it, and the file is then registered with the shadow
		// player so play_record can play it.
		record.performClick();
		final MediaRecorder recorder = ReflectionHelpers.getField(top(), "recorder");
		final ShadowMediaRecorder shadowRecorder = Shadow.extract(recorder);
		final File voice = FileUtils.getFiftyLangFile(activity, "record", "record.3gp");
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
		assertEquals(voice.getAbsolutePath(), shadowRecorder.getOutputPath());
		assertFalse(view(R.id.play_record_button).isEnabled());
		record.performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(100, 0));
		view(R.id.play_record_button).performClick();
		assertPlaying(voice);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void settingsReachTheWordList() throws Exception {
		start("EN", "DE");
		openWordList();
		pressMenuItem(R.id.button_menu, R.id.button_settings);
		((SeekBar) view(R.id.pause_seek_bar)).setProgress(12);
		((SeekBar) view(R.id.native_seek_bar)).setProgress(15);
		// Pause progress 12 stands for 1.2 s in the pause text.
		assertEquals(activity.getString(R.string.pause_between_phrases, 1.2f), ((TextView) view(R.id.pause_text_view)).getText().toString());
		view(R.id.save_button).performClick();
		idle();
		// After save, the word list's controller holds the pause as 1200 ms, and native progress
		// 15 must make the bottom text of phrase rows twice getTextSize3.
		assertEquals(1200L, (long) ReflectionHelpers.getField(top(), "pauseDuratio"));
		assertEquals(2 * activity.getTextSize3(), ((TextView) row(R.id.list_view, 1).findViewById(R.id.bottom_word_text)).getTextSize(), 0.01);
	}

	@Test
	public void addToStudyPlanShowsTheLessonOnTheStudyPlanTab() {
		start("EN", "DE");
		// The study-plan tab starts empty; after Familie is added from its options, the tab lists
		// it.
		view(R.id.tab_1).performClick();
		assertEquals(0, labels(R.id.list_view, R.id.top_lesson).size());
		view(R.id.tab_0).performClick();
		openLesson("Familie");
		click(activity.getString(R.string.add_to_study_plan));
		view(R.id.tab_1).performClick();
		idle();
		assertEquals(Arrays.asList("Familie"), labels(R.id.list_view, R.id.top_lesson));
	}

	@Test
	public void lessonsAreGroupedByTenAndKeepTheirPlaceInTheGroup() throws Exception {
		start("EN", "DE");
		// Two extra lessons, 10 and 12, each with a row per language id, put lesson 12 into a
		// second group 011-020 and lesson 10 at the end of the first.
		activity.getDatabaseAccessor().getWritableDatabase().execSQL("INSERT INTO lesson VALUES (10, 1, 'Ten'), (10, 2, 'Zehn'), (12, 1, 'Twelve'), (12, 2, 'Zwölf')");
		startServer();
		served.put("/lessons/DE/DE0020.mp3", new byte[] { 1 });
		final File family = lessonFile(20, false);
		menu(R.string.phrase_book);
		assertEquals(Arrays.asList(activity.getString(R.string.lesson_indexes, "001-010"), activity.getString(R.string.lesson_indexes, "011-020")),
				labels(R.id.list_view, R.id.list_label));
		click(activity.getString(R.string.lesson_indexes, "011-020"));
		// The top label is the learning-language name, so lesson 12 appears as Zwölf.
		assertEquals(Arrays.asList("Zwölf"), labels(R.id.list_view, R.id.list_label));
		back();
		click(activity.getString(R.string.lesson_indexes, "001-010"));
		assertEquals(Arrays.asList("Leute", "Familie", "Zehn"), labels(R.id.list_view, R.id.list_label));
		assertEquals(Arrays.asList("People", "Family", "Ten"), labels(R.id.list_view, R.id.bottom_lesson));
		// Familie's first phrase uses file 20, served here, so the tap downloads and plays it; the
		// extra lessons leave its place unchanged.
		click("Familie");
		click(activity.getString(R.string.word_list));
		tapPhrase(1);
		assertPlaying(family);
	}
}
