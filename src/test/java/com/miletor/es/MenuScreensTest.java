/*
 * Checks the screens reached from the main menu: the numbers list with its per-row playback,
 * download and play-all, the opposites word types, the study-plan tab with its reload, play and
 * delete actions, the emergency-number drill-down and live font scaling. The number n uses local
 * file 20 × n, served as /lessons/DE/DE plus that file number padded to four digits. Tests write
 * or serve these files, then check played, the list of sources handed to the player, along with
 * toasts and dialogs.
 */
package com.miletor.es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.miletor.utils.FileUtils;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The main menu's numbers, opposites, study plan and emergency numbers screens. */
public class MenuScreensTest extends CourseTestCase {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void learnNumbersPlaysDownloadsOrAsksToGoOnlineAndPlaysAll() throws Exception {
		start("EN", "DE");
		// A zero pause leaves only the fixed 800 ms wait between numbers, which the idleFor
		// timings below count on.
		prefs().edit().putFloat("PAUSE_DURATION_KEY", 0).commit();
		menu(R.string.number_1_to_100);
		clickRow(R.id.listview, R.id.list_label, R.id.clickable_view, activity.getString(R.string.learn_numbers));
		// Row n shows the number n, so row 1 is one and row 10 is ten; the native word sits in the
		// bottom text.
		assertEquals("eins", labels(R.id.list_view, R.id.top_word_text).get(1));
		assertEquals("zehn", labels(R.id.list_view, R.id.top_word_text).get(10));
		assertEquals("one", labels(R.id.list_view, R.id.bottom_word_text).get(1));

		// Row 0 has its file on disk, so it plays at once without a request.
		final File zero = write(FileUtils.getLocalFile(activity, 0), new byte[] { 1 });
		row(R.id.list_view, 0).performClick();
		assertEquals(Arrays.asList(source(zero)), played);

		startServer();
		served.put("/lessons/DE/DE0020.mp3", new byte[] { 2 });
		// Row 1's file is missing, so the click downloads DE0020.mp3 into file 20 and plays it
		// once idle lets the download finish.
		row(R.id.list_view, 1).performClick();
		idle();
		final File one = FileUtils.getLocalFile(activity, 20);
		assertEquals(1, one.length());
		assertEquals(source(one), played.get(1));

		goOffline();
		// Row 2 has no local file and no network, so only the go-online toast appears.
		row(R.id.list_view, 2).performClick();
		assertEquals(activity.getString(R.string.message_go_online), ShadowToast.getTextOfLatestToast());

		played.clear();
		ShadowToast.reset();
		pressMenuItem(R.id.button_menu, R.id.button_play_all);
		finishPlaying();
		// The 800 ms wait before the next number leaves the UI thread free: a stop in it ends the run.
		assertEquals(Arrays.asList(source(zero)), played);
		pressMenuItem(R.id.button_menu, R.id.button_play_all);
		idleFor(2000);
		assertEquals(Arrays.asList(source(zero)), played);
		// A fresh run plays zero, waits 800 ms, plays one, waits another 800 ms and then finds
		// number two missing while offline, ending with the go-online toast; 1800 ms covers both
		// waits.
		pressMenuItem(R.id.button_menu, R.id.button_play_all);
		idleFor(1800);
		assertEquals(Arrays.asList(source(zero), source(zero), source(one)), played);
		assertEquals(activity.getString(R.string.message_go_online), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void oppositesListsTheWordTypes() {
		start("EN", "DE");
		menu(R.string.opposites);
		assertEquals(Arrays.asList("Nouns", "Verbs", "Adjectives"), labels(R.id.list_view, R.id.list_label));
	}

	@Test
	public void studyPlanTabListsPlaysAndDeletesAndReloadsOnALanguageChange() throws Exception {
		start("EN", "DE");
		// With an empty plan the flipper shows child 0; once rows load it shows child 1.
		view(R.id.tab_1).performClick();
		idle();
		assertEquals(0, ((ViewAnimator) view(R.id.main_view_flipper)).getDisplayedChild());
		for (String sortNo : new String[] { "1", "2" }) {
			activity.getDatabaseAccessor().addToStudyPlan("DE", "EN", sortNo);
			activity.getDatabaseAccessor().addToStudyPlan("FR", "EN", sortNo);
		}
		// Bumping the changed-time preference makes the tab reload from the database; only the DE
		// rows for EN show while DE is the learning language.
		prefs().edit().putLong("STUDY_PLAN_DATA_CHANGED_TIME", 1).commit();
		// The reloaded rows reach the list only with its notification, on the UI thread.
		assertEquals(0, ((ListView) view(R.id.list_view)).getAdapter().getCount());
		idle();
		assertEquals(1, ((ViewAnimator) view(R.id.main_view_flipper)).getDisplayedChild());
		assertEquals(Arrays.asList("Leute", "Familie"), labels(R.id.list_view, R.id.top_lesson));
		assertEquals(Arrays.asList("People", "Family"), labels(R.id.list_view, R.id.bottom_lesson));

		goOffline();
		final View familyPlay = row(R.id.list_view, 1).findViewById(R.id.play_button);
		// Offline with no file, play shows the go-online toast and the button stays enabled, so it
		// works once the file exists.
		familyPlay.performClick();
		assertEquals(activity.getString(R.string.message_go_online), ShadowToast.getTextOfLatestToast());
		assertTrue(familyPlay.isEnabled());
		final File file = write(FileUtils.getLocalFile(activity, 0), new byte[] { 1 });
		final File family = write(FileUtils.getLocalFile(activity, 20), new byte[] { 1 });
		row(R.id.list_view, 0).findViewById(R.id.play_button).performClick();
		familyPlay.performClick();
		assertEquals(Arrays.asList(source(file), source(family)), played);

		// Deleting one row asks for confirmation first; dialog_button_1 confirms.
		row(R.id.list_view, 1).findViewById(R.id.del_button).performClick();
		assertEquals(activity.getString(R.string.delete_single_lesson_from_study_plan), dialogText(dialog()));
		press(dialog(), R.id.dialog_button_1);
		assertEquals(Arrays.asList("Leute"), labels(R.id.list_view, R.id.top_lesson));

		// Changing the learning code to FR through the preference reloads the tab with the French
		// lesson names.
		prefs().edit().putString("LEARNING_LANGUAGE_CODE", "FR").commit();
		idle();
		view(R.id.tab_1).performClick();
		idle();
		assertEquals(Arrays.asList("Les gens", "La famille"), labels(R.id.list_view, R.id.top_lesson));
		// Remove all clears only the FR plan for EN; the DE plan keeps the one row left after the
		// single delete.
		view(R.id.remove_all_button).performClick();
		assertEquals(activity.getString(R.string.delete_all_lessons_from_study_plan), dialogText(dialog()));
		press(dialog(), R.id.dialog_button_1);
		assertEquals(0, ((ViewAnimator) view(R.id.main_view_flipper)).getDisplayedChild());
		assertTrue(activity.getDatabaseAccessor().getStudyPlan("FR", "EN").isEmpty());
		assertEquals(1, activity.getDatabaseAccessor().getStudyPlan("DE", "EN").size());
	}

	@Test
	public void emergencyNumbersFromContinentToCountryAndWikipedia() {
		start("EN", "DE");
		menu(R.string.emergency_numbers);
		assertEquals(Arrays.asList("Europe", "North America"), labels(R.id.list_view, R.id.list_label));
		// North America opens a screen titled after it; back returns to the continent list.
		clickRow(R.id.list_view, R.id.list_label, R.id.clickable_view, "North America");
		assertEquals("North America", ((TextView) view(R.id.title_text_view)).getText().toString());
		back();
		clickRow(R.id.list_view, R.id.list_label, R.id.clickable_view, "Europe");
		assertEquals(Arrays.asList("Germany", "France", "Spain"), labels(R.id.list_view, R.id.list_label));
		// Each country row carries a drawn image, checked as a non-null bitmap.
		assertNotNull(bitmap(row(R.id.list_view, 0)));
		clickRow(R.id.list_view, R.id.list_label, R.id.clickable_view, "Germany");
		assertEquals("Germany", ((TextView) view(R.id.title_text_view)).getText().toString());
		assertEquals("112", ((TextView) view(R.id.tv_medical)).getText().toString());
		assertEquals("110", ((TextView) view(R.id.tv_police)).getText().toString());
		// Each pair holds a number view and the caption expected as the first child of that view's
		// parent.
		final int[][] captions = { { R.id.tv_medical, R.string.medical }, { R.id.tv_fire, R.string.fire }, { R.id.tv_police, R.string.police } };
		for (int[] caption : captions) {
			assertEquals(activity.getString(caption[1]), ((TextView) ((ViewGroup) view(caption[0]).getParent()).getChildAt(0)).getText().toString());
		}
		view(R.id.button_wikipedia).performClick();
		final Intent intent = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://en.wikipedia.org/wiki/Emergency_telephone_number", intent.getDataString());
	}

	@Test
	public void aFontFactorChangeResizesTheOpenScreen() {
		start("EN", "DE");
		menu(R.string.emergency_numbers);
		final TextView title = view(R.id.title_text_view);
		final float before = title.getTextSize();
		// Writing the factor while the screen is open must rescale the title at once, to twice the
		// size read before.
		prefs().edit().putFloat("KEY_FONT_FACTOR_OTHETRS", 2f).commit();
		assertEquals(2 * before, title.getTextSize(), 0.01);
	}
}
