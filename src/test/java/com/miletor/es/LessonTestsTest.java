/*
 * Drives the four tests of the first phrase-book lesson, with German learned and English native,
 * through answering, scoring, the score list and the rating on the test list. answer can answer
 * each kind of test rightly or wrongly from SENTENCES, taking the question number from the title.
 * The helpers see only enabled buttons, so choices no longer on offer drop out of taps.
 */
package com.miletor.es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class LessonTestsTest extends AppTestCase {
	/**
	 * The first lesson's four target sentences, in the order the tests ask them.
	 */
	private static final List<String> SENTENCES = Arrays.asList("Ich bin ein Mann.", "Du bist eine Frau.", "Wir sind hier.", "Sie sind Kinder.");

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The target sentence of the question that the title ("2/4") shows. */
	private String target() {
		// A title of "2/4" gives index 2 - 1 = 1, which is "Du bist eine Frau."
		return SENTENCES.get(Integer.parseInt(text(R.id.title_text_view).split("/")[0]) - 1);
	}

	private List<Button> buttons(int layoutId) {
		final ViewGroup layout = view(layoutId);
		final List<Button> buttons = new ArrayList<Button>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof Button && layout.getChildAt(i).isEnabled()) {
				buttons.add((Button) layout.getChildAt(i));
			}
		}
		return buttons;
	}

	private void tap(int layoutId, String label, boolean equal) {
		for (Button button : buttons(layoutId)) {
			// With equal set to false, this taps the first enabled button whose label differs,
			// which makes a wrong answer.
			if (label.equals(button.getText().toString()) == equal) {
				button.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError(label + " " + equal);
	}

	/** Answers the open test's question, rightly or not, then goes on. */
	private void answer(int test, boolean right) {
		final String target = target();
		if (test == R.string.written_test) {
			((EditText) view(R.id.answer_edit_text)).setText(right ? target : "Ich bin");
			view(R.id.check_button).performClick();
		} else if (test == R.string.multiple_choice) {
			tap(R.id.answers_layout, target, right);
		} else if (test == R.string.word_order) {
			// A right answer taps the words in order, without the period. A wrong one taps a first
			// word other than the target's, so the sentence goes out of order.
			for (String word : right ? target.replace(".", "").split(" ") : new String[] { target.split(" ")[0] }) {
				tap(R.id.answers_layout, word, right);
			}
		} else {
			final String blanked = text(R.id.bottom_text_view);
			assertChoicesWholeApartInTheirOwnCase(buttons(R.id.relative_layout));
			for (Button button : buttons(R.id.relative_layout)) {
				// A right answer picks the choice that turns the blanked sentence back into the
				// target; a wrong one picks the first choice that does not.
				if (blanked.replace("___", button.getText()).equals(target) == right) {
					button.performClick();
					idle();
					break;
				}
			}
		}
		idle();
		view(R.id.next_button).performClick();
		idle();
	}

	private static void assertChoicesWholeApartInTheirOwnCase(List<Button> choices) {
		for (Button choice : choices) {
			assertEquals(1, choice.getLineCount());
			// No transformation, so the choices show in their own case rather than, say, in all
			// caps.
			assertNull(choice.getTransformationMethod());
			final Rect bounds = new Rect(choice.getLeft(), choice.getTop(), choice.getRight(), choice.getBottom());
			for (Button other : choices) {
				// Each choice's bounds must not meet any other choice's bounds.
				assertTrue(choice == other || !bounds.intersects(other.getLeft(), other.getTop(), other.getRight(), other.getBottom()));
			}
		}
	}

	private float rating(int test) {
		// The rating bar of the test's row on the test list.
		final int position = labels(R.id.list_view, R.id.list_label).indexOf(activity.getString(test));
		return ((RatingBar) row(R.id.list_view, position).findViewById(R.id.rating_bar)).getRating();
	}

	/** Main menu → phrase book → the first lesson's test list. */
	private void openTests() {
		start("EN", "DE");
		menu(R.string.phrase_book);
		for (String label : new String[] { activity.getString(R.string.lesson_indexes, "001-010"), "Leute", activity.getString(R.string.tests) }) {
			clickRow(R.id.list_view, R.id.list_label, R.id.clickable_view, label);
		}
	}

	private void openTest(int test) {
		clickRow(R.id.list_view, R.id.list_label, R.id.clickable_view, activity.getString(test));
	}

	private void assertCounts(String right, String wrong) {
		assertEquals(right, text(R.id.success_count));
		assertEquals(wrong, text(R.id.error_count));
	}

	/** Real text widths, by which fill in the blank places its choices. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eachLessonTestCountsAnswersSavesTheScoreAndShowsItsProgress() {
		openTests();
		for (int test : new int[] { R.string.written_test, R.string.multiple_choice, R.string.word_order, R.string.fill_in_the_blank }) {
			assertEquals(0, rating(test), 0);
			openTest(test);
			answer(test, true);
			answer(test, false);
			// One right answer and one wrong so far.
			assertCounts("1", "1");
			answer(test, true);
			assertEquals("4/4", text(R.id.title_text_view));
			// The fourth answer, after which the result dialog opens; 3 right out of 4 is the 75 %
			// checked below.
			answer(test, true);
			final Dialog dialog = dialog();
			press(dialog, R.id.dialog_button_1);
			// An empty name is refused with a toast, and the dialog stays open.
			assertEquals(activity.getString(R.string.please_enter_your_name), ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
			((EditText) dialog.findViewById(R.id.dialog_edit_text)).setText("Player " + test);
			press(dialog, R.id.dialog_button_1);
			assertFalse(dialog.isShowing());
			final View score = row(R.id.list_view, 0);
			assertEquals("Player " + test, ((TextView) score.findViewById(R.id.list_label)).getText().toString());
			assertEquals("75 %", ((TextView) score.findViewById(R.id.score_text_view)).getText().toString());
			assertEquals("German, " + activity.getString(R.string.lesson_indexes, "001-010"), ((TextView) score.findViewById(R.id.detail_text_view)).getText().toString());
			// Back to the test list, where the finished test's rating is now 5.
			view(R.id.tab_0).performClick();
			assertEquals(5, rating(test), 0);
		}
	}

	@Test
	public void theTestListsRowsAndNewProgressReachTheListOnlyWithItsNotification() {
		openTests();
		back();
		final List<Runnable> loading = holdBackgroundWork();
		clickRow(R.id.list_view, R.id.list_label, R.id.clickable_view, activity.getString(R.string.tests));
		// The test list must wait for its loading to finish before it gets an adapter.
		turnWhileLoading(loading, R.id.list_view);
		openTest(R.string.multiple_choice);
		// Writes progress straight to the database, bypassing the test screen.
		activity.getDatabaseAccessor().setMultipleValue("DE", "1", 20);
		activity.onBackPressed();
		// Right after the back press, the list still shows the old rating; 5 appears only once the
		// looper runs the notification.
		assertEquals(0, rating(R.string.multiple_choice), 0);
		idle();
		assertEquals(5, rating(R.string.multiple_choice), 0);
	}

	@Test
	public void fillInTheBlankBlanksASentenceOfNamesAndTakesOneTapAQuestion() throws InterruptedException {
		openTests();
		// Every word of the first sentence also stands in the native one, as names do.
		activity.getDatabaseAccessor().getWritableDatabase().execSQL("UPDATE sentence SET text = ? WHERE sort_no = 1 AND sentence_no = 1", new Object[] { "Anna Berlin." });
		final List<Runnable> loading = holdBackgroundWork();
		openTest(R.string.fill_in_the_blank);
		// The held loading runs on its own thread, so if it never ends the test fails at the
		// join's 20-second limit instead of hanging.
		final Thread worker = new Thread(() -> loading.forEach(Runnable::run));
		worker.setDaemon(true);
		worker.start();
		worker.join(20000);
		assertFalse(worker.isAlive());
		runAsyncTasksInPlace();
		idle();
		assertTrue(text(R.id.bottom_text_view).contains("___"));
		// All choices are tapped with no idling in between, yet only one answer may be counted.
		for (Button choice : buttons(R.id.relative_layout)) {
			choice.performClick();
		}
		idle();
		assertEquals(1, Integer.parseInt(text(R.id.success_count)) + Integer.parseInt(text(R.id.error_count)));
	}

	@Test
	public void aWrittenAnswerIgnoresCaseSpacesAndPunctuationOnly() {
		openTests();
		openTest(R.string.written_test);
		// Case, leading spaces and punctuation are forgiven; a missing word or a changed ending is
		// not, which gives 2 right and 2 wrong.
		for (String typed : new String[] { "  ich BIN ein mann", "Du bist Frau.", "Wir, sind hier!", "Sie sind Kind." }) {
			((EditText) view(R.id.answer_edit_text)).setText(typed);
			view(R.id.check_button).performClick();
			view(R.id.next_button).performClick();
		}
		assertCounts("2", "2");
	}

	@Test
	public void multipleChoiceOffersFourSentencesAndWordOrderEndsAtAWordOutOfOrder() {
		openTests();
		openTest(R.string.multiple_choice);
		final List<String> choices = new ArrayList<String>();
		for (Button button : buttons(R.id.answers_layout)) {
			choices.add(button.getText().toString());
		}
		// Exactly four buttons, holding the four lesson sentences.
		assertTrue(choices.containsAll(SENTENCES) && choices.size() == 4);
		back();
		openTest(R.string.word_order);
		tap(R.id.answers_layout, "Ich", true);
		assertEquals("Ich", text(R.id.bottom_text_view));
		// "ein" is out of order after "Ich". That ends the question as wrong, shows the whole
		// sentence and leaves no choices.
		tap(R.id.answers_layout, "ein", true);
		assertCounts("0", "1");
		assertEquals(SENTENCES.get(0), text(R.id.bottom_text_view));
		assertTrue(buttons(R.id.answers_layout).isEmpty());
		assertTrue(view(R.id.next_button).isShown());
	}
}
