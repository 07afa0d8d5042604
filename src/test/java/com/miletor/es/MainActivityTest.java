/*
 * Drives the main activity's menu grid, tabs, language chooser, reset dialog, ad-removal purchase
 * and outgoing links. Each test starts the activity with a native and a learning language code, or
 * nulls for a first run. It then clicks views and dialogs and checks the menu labels, the stored
 * codes, files on disk and started intents. Billing answers live in static state on BillingService
 * and are cleared after every test.
 */
package com.miletor.es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;

import billing.BillingService;

import com.miletor.utils.FileUtils;
import com.miletor.utils.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTestCase {

	/**
	 * setPaid writes static state that outlives the activity, so both flags are cleared here;
	 * otherwise a paid answer from one test would license the next.
	 */
	@After
	public void unpay() {
		BillingService.setPaid("ALL", false);
		BillingService.setPaid("DE", false);
	}

	/**
	 * Reads the grid's labels afresh on every call, so inMenu reflects any language or package
	 * change made just before it.
	 */
	private List<String> menuLabels() {
		return labels(R.id.gridview, R.id.list_label);
	}

	private boolean inMenu(int labelId) {
		return menuLabels().contains(activity.getString(labelId));
	}

	/**
	 * After a reset both codes must be null, the native-language chooser must be the latest dialog
	 * and the tab bar hidden until a pair is chosen again.
	 */
	private void assertChooserShown() {
		assertNull(Utils.getUserNativeLanguageCode());
		assertNull(Utils.getLearingLanguageCode());
		assertEquals(activity.getString(R.string.choose_native_language), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(View.GONE, view(R.id.tab_widget).getVisibility());
	}

	@Test
	public void firstStartAsksBothLanguagesThenTheMenuAndTabsWork() {
		start(null, null);
		// The first item of the native chooser picks EN; the learning chooser that follows offers
		// three languages and its first item picks DE.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		final AlertDialog learningDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, learningDialog.getListView().getCount());
		shadowOf(learningDialog).clickOnItem(0);
		idle();
		assertEquals("EN", Utils.getUserNativeLanguageCode());
		assertEquals("DE", Utils.getLearingLanguageCode());
		assertTrue(inMenu(R.string.phrase_book));
		view(R.id.tab_1).performClick();
		// The second tab replaces the grid, so the grid view is absent until the first tab is
		// selected again.
		assertNull(view(R.id.gridview));
		assertTrue(view(R.id.tab_1).isSelected());
		view(R.id.tab_0).performClick();
		assertTrue(inMenu(R.string.phrase_book));
	}

	@Test
	public void menuItemsFollowTheLanguagePairLicenceAndPlayServices() {
		start("EN", "DE");
		assertTrue(inMenu(R.string.alphabet) && inMenu(R.string.vocabulary) && inMenu(R.string.play_game) && inMenu(R.string.opposites));
		assertFalse(inMenu(R.string.places_of_interest) || inMenu(R.string.crossword_puzzles));
		assertTrue(inMenu(R.string.remove_ads));
		// Spanish has no alphabet, is blocked for vocabulary and has no opposites.
		Utils.setLearingLanguageCode("ES");
		assertFalse(inMenu(R.string.alphabet) || inMenu(R.string.vocabulary) || inMenu(R.string.play_game) || inMenu(R.string.opposites));
		// Installing the Play services package and switching the native code to DE must make the
		// two entries appear without restarting the activity.
		final PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
		Utils.setUserNativeLanguageCode("DE");
		assertTrue(inMenu(R.string.places_of_interest) && inMenu(R.string.crossword_puzzles));
	}

	@Test
	public void resetKeepingFilesClearsTheLanguagesAndAsksAgain() throws Exception {
		start("EN", "DE");
		// The lesson sound is put on disk to show that the keep-files choice leaves it in place.
		final File sound = FileUtils.getLocalFile(activity, 0);
		sound.getParentFile().mkdirs();
		sound.createNewFile();
		menu(R.string.reset_language_preferance);
		// dialog_button_3 resets the languages without touching files.
		press(dialog(), R.id.dialog_button_3);
		assertChooserShown();
		assertTrue(sound.exists());
	}

	@Test
	public void resetDeletingSoundFilesDeletesThemAndAsksAgain() throws Exception {
		start("EN", "DE");
		final File sound = FileUtils.getLocalFile(activity, 0);
		final File image = FileUtils.getFiftyLangFile(activity, "VOCAB", "vocab_0001.jpg");
		final File loose = FileUtils.getFiftyLangFile("loose.mp3", activity);
		for (File file : Arrays.asList(sound, image, loose)) {
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		// Both download flags start true, so the reset can be seen clearing the DE audio flag
		// while keeping the picture flag.
		prefs().edit().putBoolean("KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2DE", true).putBoolean("KEY_VOCAB_FILES_DOWNLOAD_2", true).commit();
		menu(R.string.reset_language_preferance);
		final Dialog resetDialog = dialog();
		assertEquals(activity.getString(R.string.delete_unused_mp3_files), dialogText(resetDialog));
		// dialog_button_1 deletes the sound files, including the loose MP3 in the app folder, but
		// not the vocabulary picture.
		press(resetDialog, R.id.dialog_button_1);
		assertChooserShown();
		assertFalse(sound.exists() || loose.exists());
		assertFalse(prefs().getBoolean("KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2DE", true));
		// The pictures stay, as their flag says.
		assertTrue(image.exists() && prefs().getBoolean("KEY_VOCAB_FILES_DOWNLOAD_2", false));
	}

	@Test
	public void removeAdsStaysWhileTheBillingServiceAnswersUnpaid() {
		// BillingService answers unpaid by default, so the purchase click must leave DE unlicensed
		// and the remove-ads entry in the menu.
		start("EN", "DE");
		menu(R.string.remove_ads);
		Button buyThis = dialog().findViewById(R.id.buy_this_button);
		assertEquals("Buy German", buyThis.getText().toString());
		buyThis.performClick();
		assertFalse(activity.isLicensed("DE"));
		assertTrue(inMenu(R.string.remove_ads));
		menu(R.string.remove_ads);
		dialog().findViewById(R.id.not_now_button).performClick();
		assertFalse(dialog().isShowing());
		// Once all languages are answered as paid, buy_all licenses DE and the entry leaves the
		// menu.
		BillingService.setPaid("ALL", true);
		menu(R.string.remove_ads);
		dialog().findViewById(R.id.buy_all_button).performClick();
		assertTrue(activity.isLicensed("DE"));
		assertFalse(inMenu(R.string.remove_ads));
	}

	@Test
	public void removeAdsOfflineAsksToGoOnlineAndRequestsNothing() {
		start("EN", "DE");
		goOffline();
		// Although DE is marked paid, being offline stops the purchase: the dialog asks to go
		// online and DE stays unlicensed.
		BillingService.setPaid("DE", true);
		menu(R.string.remove_ads);
		dialog().findViewById(R.id.buy_this_button).performClick();
		assertEquals(activity.getString(R.string.go_online_buy), dialogText(dialog()));
		assertFalse(activity.isLicensed("DE"));
	}

	@Test
	public void linksStartTheirViewIntents() {
		start("EN", "DE");
		view(R.id.button_buy).performClick();
		assertEquals("https://www.publisher.example/shop/buybook.htm", nextStartedActivity().getDataString());
		// items and urls are paired by index; each menu entry must start a view intent on the URL
		// at the same position.
		final int[] items = { R.string.tests, R.string.translate, R.string.radio_stations, R.string.legal_label };
		final String[] urls = { "https://www.app-site.example/tests/", "https://translate.google.com/", "https://www.app-site.example/radiostations",
				"https://www.app-site.example/legal_apps.htm" };
		for (int i = 0; i < items.length; i++) {
			menu(items[i]);
			assertEquals(urls[i], nextStartedActivity().getDataString());
		}
		// With DE as native and EN as learning, the crossword entry points to the publisher's page
		// instead of the app site.
		Utils.setUserNativeLanguageCode("DE");
		Utils.setLearingLanguageCode("EN");
		menu(R.string.crossword_puzzles);
		assertEquals("https://www.publisher.example/tests/index2.htm", nextStartedActivity().getDataString());
	}
}
