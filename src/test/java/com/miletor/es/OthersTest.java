/*
 * Covers the others tab and its menu entry, the legal page online and offline, the
 * places-of-interest gate on Play services and location permission, and the bilingual MP3 archive
 * downloads. Each test starts the activity for EN and DE, clicks through menus and rows, and
 * checks texts, started intents, requested permissions, dialogs, files under the app folder and
 * requests to the local server.
 */
package com.miletor.es;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.miletor.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The others tab, the offline legal page, places of interest and the bilingual MP3 downloads. */
public class OthersTest extends AppTestCase {

	/**
	 * The first archive row's label while its archive is not on the device.
	 */
	private static final String PEOPLE = "People / Leute";

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * Both routes to the others screen, menu entry and tab, must show the same name and version
	 * text.
	 */
	private void assertInfoShown() {
		assertEquals(activity.getString(R.string.app_name), text(R.id.title_text_view));
		assertEquals("Version 1.0", text(R.id.version_text_view));
	}

	@Test
	public void othersShowsNameAndVersionFromMenuAndTabAndOpensSettings() {
		start("EN", "DE");
		menu(R.string.tab_others);
		assertInfoShown();
		view(R.id.tab_3).performClick();
		idle();
		assertInfoShown();
		// The clickable row opens settings, which replaces the info view.
		view(R.id.clickable_view).performClick();
		idle();
		assertNull(view(R.id.version_text_view));
	}

	@Test
	public void legalOpensTheBrowserOnlineAndTheBundledPageOffline() throws IOException {
		start("EN", "DE");
		menu(R.string.legal_label);
		assertEquals("https://www.app-site.example/legal_apps.htm", nextStartedActivity().getDataString());
		goOffline();
		// Offline, no browser intent is started; the web view loads the bundled asset instead,
		// which must exist and hold the notice text.
		menu(R.string.legal_label);
		assertNull(nextStartedActivity());
		assertEquals("file:///android_asset/html/legal.html", shadowOf((WebView) view(R.id.web_view)).getLastLoadedUrl());
		assertTrue(new String(activity.getAssets().open("html/legal.html").readAllBytes(), "UTF-8").contains("Legal notice"));
	}

	@Test
	public void placesNeedPlayServicesThenTheLocationPermission() {
		start("EN", "DE");
		// Without Play services the entry is absent, so the activity is started again after the
		// package is installed to rebuild the menu.
		assertFalse(labels(R.id.gridview, R.id.list_label).contains(activity.getString(R.string.places_of_interest)));
		final PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
		start("EN", "DE");
		// The first open only requests fine location and shows no list; after the grant the same
		// entry shows the list, whose rows open a geo query on their label.
		menu(R.string.places_of_interest);
		assertArrayEquals(new String[] { ACCESS_FINE_LOCATION }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertNull(view(R.id.list_view));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
		menu(R.string.places_of_interest);
		clickRow(R.id.list_view, R.id.list_label, R.id.clickable_view, "Hospitals");
		final Intent intent = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("geo:0,0?q=Hospitals", intent.getDataString());
	}

	/**
	 * Starts the local server, then opens the download list for EN and DE.
	 */
	private void openMp3Menu() throws IOException {
		startServer();
		start("EN", "DE");
		menu(R.string.download_bilingual_audios);
	}

	@Test
	public void aMissingArchiveStaysOfferedThenTheServedOneLandsExtracted() throws IOException {
		openMp3Menu();
		assertEquals(List.of(PEOPLE, "Family / Familie"), labels(R.id.list_view, R.id.list_label));
		// Nothing is served yet, so the click ends in a dialog and the row keeps its plain label.
		clickRow(R.id.list_view, R.id.list_label, R.id.clickable_view, PEOPLE);
		assertTrue(dialog().isShowing());
		assertEquals(PEOPLE, labels(R.id.list_view, R.id.list_label).get(0));

		// Builds an archive in memory with one entry under an ENDE folder; after download the
		// entry must land as MP3/ENDE001/001.mp3, under the archive's name rather than the entry's
		// folder, and the row gains the on-device suffix.
		final ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("ENDE/001.mp3"));
			out.write("audio".getBytes("UTF-8"));
		}
		served.put("/mp3/ENDE/ENDE001.zip", zip.toByteArray());
		clickRow(R.id.list_view, R.id.list_label, R.id.clickable_view, PEOPLE);
		assertFalse(dialog().isShowing());
		assertEquals("audio", new String(Files.readAllBytes(FileUtils.getFiftyLangFile(activity, "MP3/ENDE001", "001.mp3").toPath()), "UTF-8"));
		assertEquals(PEOPLE + " (on this device)", labels(R.id.list_view, R.id.list_label).get(0));
	}

	@Test
	public void cancelStopsTheDownloadAndOfflineSaysGoOnline() throws IOException {
		openMp3Menu();
		final List<Runnable> held = new ArrayList<Runnable>();
		// Background tasks are collected instead of run, so the cancel press comes before the
		// download starts; running them afterwards must close the progress dialog and leave no
		// archive file.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		clickRow(R.id.list_view, R.id.list_label, R.id.clickable_view, PEOPLE);
		final Dialog progress = dialog();
		press(progress, R.id.dialog_button_1);
		held.forEach(Runnable::run);
		idle();
		assertFalse(progress.isShowing());
		assertFalse(FileUtils.getFiftyLangFile("ENDE001.zip", activity).exists());
		assertEquals(PEOPLE, labels(R.id.list_view, R.id.list_label).get(0));

		// Offline, the click shows a go-online dialog and sends nothing to the server.
		goOffline();
		clickRow(R.id.list_view, R.id.list_label, R.id.clickable_view, PEOPLE);
		assertEquals(activity.getString(R.string.message_go_online), dialogText(dialog()));
		assertTrue(requests.isEmpty());
	}
}
