package com.miletor.es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTestCase {

	@Test
	public void firstStartAsksBothLanguagesThenShowsTheMenu() {
		start(null, null);
		final AlertDialog nativeDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.choose_native_language), shadowOf(nativeDialog).getTitle().toString());
		shadowOf(nativeDialog).clickOnItem(0);
		idle();
		final AlertDialog learningDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, learningDialog.getListView().getCount());
		shadowOf(learningDialog).clickOnItem(0);
		idle();
		assertEquals("EN", prefs().getString("SELECTED_LANGUAGE_CODE", null));
		assertEquals("DE", prefs().getString("LEARNING_LANGUAGE_CODE", null));
		assertTrue(labels(R.id.gridview, R.id.list_label).contains(activity.getString(R.string.alphabet)));
	}
}
