/*
 * Hosts the four tab stacks inside one content frame and switches between them from the tab
 * buttons. On start it opens the course database, counts the launch and either builds the tabs or,
 * while a native or learning language code is missing, asks for the languages with dialogs. Later
 * language changes arrive through the shared-preference listener, which rebuilds or clears the
 * tabs. Lifecycle, configuration and preference events go to the tab managers, and the activity
 * also gives screens text sizes, font factors, purchase flags, permission requests and background
 * archive downloads.
 */
package com.miletor.es;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import billing.BillingService;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.Canceller;
import com.miletor.utils.DatabaseAccessor;
import com.miletor.utils.DownloadInfo;
import com.miletor.utils.FileUtils;
import com.miletor.utils.Utils;
import com.miletor.viewcontrollers.InfoViewController;
import com.miletor.viewcontrollers.MainMenuViewController;
import com.miletor.viewcontrollers.ScoreViewController;
import com.miletor.viewcontrollers.StudyPlanViewController;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: four tabs (main menu, study plan, your score, others), each a stack of screens.
 */
public class MainActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * The order matches tabRootManagers: button i selects manager i.
	 */
	private static final int[] TAB_BUTTON_IDS = { R.id.tab_0, R.id.tab_1, R.id.tab_2, R.id.tab_3 };

	private DatabaseAccessor databaseAccessor;
	private AbstractTabRootManager[] tabRootManagers;
	private int currentTabIndex;
	private FrameLayout tabContent;
	private View tabWidget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		databaseAccessor = new DatabaseAccessor(this);
		// Utils is set up before the layout, so its shared preferences and language codes are
		// ready for everything below.
		Utils.init(this, databaseAccessor);
		setContentView(R.layout.main);
		tabContent = (FrameLayout) findViewById(R.id.tab_content);
		tabWidget = findViewById(R.id.tab_widget);
		for (int i = 0; i < TAB_BUTTON_IDS.length; i++) {
			final int index = i;
			findViewById(TAB_BUTTON_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentTabIndex(index);
				}
			});
		}
		// The launch count is stored before this activity registers as a listener, so this write
		// does not reach the tabs.
		Utils.getSharedPreferences().edit().putInt("START_COUNT", getStartCount() + 1).commit();
		Utils.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		if (Utils.getUserNativeLanguageCode() != null && Utils.getLearingLanguageCode() != null) {
			buildTabs();
		} else {
			askLanguages();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered first, so no preference change reaches tabs that are about to be destroyed.
		Utils.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		clearTabs();
		Utils.stopPlaying();
		databaseAccessor.close();
		super.onDestroy();
	}

	private void buildTabs() {
		// Each screen of the previous stacks gets onDestroy before the array is replaced.
		clearTabs();
		tabRootManagers = new AbstractTabRootManager[] { new AbstractTabRootManager(this) {
			@Override
			protected AbstractViewController createRootViewController() {
				final Bundle bundle = new Bundle();
				// The main menu's root gets the database id of the native language, looked up from
				// its code.
				bundle.putString("SELECTED_LANGUAGE_ID", databaseAccessor.getLanguageId(Utils.getUserNativeLanguageCode()));
				return new MainMenuViewController(this, bundle);
			}
		}, new AbstractTabRootManager(this) {
			@Override
			protected AbstractViewController createRootViewController() {
				return new StudyPlanViewController(this);
			}
		}, new AbstractTabRootManager(this) {
			@Override
			protected AbstractViewController createRootViewController() {
				return new ScoreViewController(this);
			}
		}, new AbstractTabRootManager(this) {
			@Override
			protected AbstractViewController createRootViewController() {
				return new InfoViewController(this);
			}
		} };
		tabWidget.setVisibility(View.VISIBLE);
		// Selecting tab 0 creates its root screen; the other tabs build theirs when they are first
		// selected.
		setCurrentTabIndex(0);
	}

	private void clearTabs() {
		if (tabRootManagers != null) {
			for (AbstractTabRootManager manager : tabRootManagers) {
				manager.destroy();
			}
			tabRootManagers = null;
		}
		tabContent.removeAllViews();
		// With no tabs the tab bar is hidden; buildTabs shows it again.
		tabWidget.setVisibility(View.GONE);
	}

	/** Asks for the native language, then the learning language, for whichever is not set. */
	private void askLanguages() {
		// The native code is asked for first; once it is set, the learning list leaves out the
		// native language.
		final boolean isNative = Utils.getUserNativeLanguageCode() == null;
		final List<String[]> languages = new ArrayList<String[]>();
		for (String[] language : databaseAccessor.getLanguageList()) {
			// Rows are id, name, code, so [2] is compared with the native code and [1] is the name
			// shown.
			if (isNative || !language[2].equals(Utils.getUserNativeLanguageCode())) {
				languages.add(language);
			}
		}
		final String[] names = new String[languages.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = languages.get(i)[1];
		}
		// Not cancelable, so the user must pick a language before the dialog goes away.
		new AlertDialog.Builder(this).setTitle(isNative ? R.string.choose_native_language : R.string.choose_learning_language).setCancelable(false)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isNative) {
							Utils.setUserNativeLanguageCode(languages.get(which)[2]);
							// Calls itself again; this time it sees the native code set and asks
							// for the learning language.
							askLanguages();
						} else {
							// Tabs are not built here; that is left to onSharedPreferenceChanged
							// when it sees a language key with both codes set.
							Utils.setLearingLanguageCode(languages.get(which)[2]);
						}
					}
				}).show();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Every change goes to the tab stacks first, before any rebuild below replaces them.
		if (tabRootManagers != null) {
			for (AbstractTabRootManager manager : tabRootManagers) {
				manager.onSharedPreferenceChanged(sharedPreferences, key);
			}
		}
		if ("RESET_LANGUAGE_CODE".equals(key) || "LEARNING_LANGUAGE_CODE".equals(key) || "SELECTED_LANGUAGE_CODE".equals(key)) {
			// If a RESET_LANGUAGE_CODE change leaves either code null, the tabs are removed and
			// the language questions are asked again; a change to any of the three keys with both
			// codes set rebuilds all four tabs from their roots.
			if (Utils.getUserNativeLanguageCode() != null && Utils.getLearingLanguageCode() != null) {
				buildTabs();
			} else if ("RESET_LANGUAGE_CODE".equals(key)) {
				clearTabs();
				askLanguages();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The current tab's top screen handles back first. The default handling runs only when
		// that screen returns false, as the base class does at the root, or before the tabs exist.
		if (tabRootManagers == null || !tabRootManagers[currentTabIndex].getTopViewController().onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (tabRootManagers != null) {
			// Only the visible tab is resumed.
			tabRootManagers[currentTabIndex].onResume();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (tabRootManagers != null) {
			for (AbstractTabRootManager manager : tabRootManagers) {
				manager.onConfigurationChanged(newConfig);
			}
		}
	}

	/**
	 * Needs built tabs and an index from 0 to 3; the manager's getView creates its root on first
	 * use.
	 */
	public void setCurrentTabIndex(int index) {
		currentTabIndex = index;
		tabContent.removeAllViews();
		tabContent.addView(tabRootManagers[index].getView());
		for (int i = 0; i < TAB_BUTTON_IDS.length; i++) {
			findViewById(TAB_BUTTON_IDS[i]).setSelected(i == index);
		}
	}

	public void hideTabWidget() {
		tabWidget.setVisibility(View.GONE);
	}

	public void showTabWidget() {
		tabWidget.setVisibility(View.VISIBLE);
	}

	public int getTabContentWidth() {
		// Before layout the frame's width is 0, so the screen width is returned instead.
		return tabContent.getWidth() > 0 ? tabContent.getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	public int getTabContentHeight() {
		return tabContent.getHeight() > 0 ? tabContent.getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	public DatabaseAccessor getDatabaseAccessor() {
		return databaseAccessor;
	}

	public float getTextSize0() {
		return getResources().getDimension(R.dimen.text_size_0);
	}

	public float getTextSize1() {
		return getResources().getDimension(R.dimen.text_size_1);
	}

	public float getTextSize2() {
		return getResources().getDimension(R.dimen.text_size_2);
	}

	public float getTextSize3() {
		return getResources().getDimension(R.dimen.text_size_3);
	}

	public float getTextSize4() {
		return getResources().getDimension(R.dimen.text_size_4);
	}

	public float getTextSize5() {
		return getResources().getDimension(R.dimen.text_size_5);
	}

	public float getTextSizeButtonDefault() {
		return getResources().getDimension(R.dimen.text_size_button_default);
	}

	public float getOtherTextFontSizeFactor() {
		return Utils.getSharedPreferences().getFloat("KEY_FONT_FACTOR_OTHETRS", 1f);
	}

	public float getNativeLangFontSizeFactor() {
		return Utils.getSharedPreferences().getFloat("KEY_FONT_FACTOR_NATIVE_LANGUAGE", 1f);
	}

	public float getLearningLangFontSizeFactor() {
		return Utils.getSharedPreferences().getFloat("KEY_FONT_FACTOR_LEARNING_LANGUAGE", 1f);
	}

	/** True once the product for this language, or the whole set, has been purchased. */
	public boolean isLicensed(String code) {
		final SharedPreferences preferences = Utils.getSharedPreferences();
		// Either the product for "ALL" or the one for this code unlocks it; a missing flag counts
		// as false.
		return preferences.getBoolean("PURCHASED_" + Utils.getProductId("ALL"), false) || preferences.getBoolean("PURCHASED_" + Utils.getProductId(code), false);
	}

	/** Hands the purchase to the billing service and records it when the service answers paid. */
	public void requestPurchase(String productId) {
		if (BillingService.purchase(productId)) {
			// The flag uses the same key form that isLicensed reads.
			Utils.getSharedPreferences().edit().putBoolean("PURCHASED_" + productId, true).commit();
			Utils.putValue("IN_APP_PURCHASED_ITEM_CHANGED_TIME", System.currentTimeMillis());
		}
	}

	public boolean isPlayServiceAvailable() {
		try {
			// Asking for the package's info serves as an installed check, because it throws
			// NameNotFoundException when the package is absent.
			getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean isPermissionRequiredAndRequestLocation() {
		return isPermissionRequiredAndRequest(android.Manifest.permission.ACCESS_FINE_LOCATION);
	}

	public boolean isPermissionRequiredAndRequestRecordAudio() {
		return isPermissionRequiredAndRequest(android.Manifest.permission.RECORD_AUDIO);
	}

	private boolean isPermissionRequiredAndRequest(String permission) {
		if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		// The request is asynchronous, with request code 1; a true return means the caller must
		// wait for the user's answer instead of going on.
		requestPermissions(new String[] { permission }, 1);
		return true;
	}

	public int getStartCount() {
		return Utils.getSharedPreferences().getInt("START_COUNT", 0);
	}

	/** Counts a visit and returns the new count. */
	public int updateCounter() {
		// Read, add one, write back: with 4 stored, 5 is saved and returned.
		final int counter = Utils.getSharedPreferences().getInt("VISIT_COUNTER", 0) + 1;
		Utils.getSharedPreferences().edit().putInt("VISIT_COUNTER", counter).commit();
		return counter;
	}

	/** Downloads and extracts each archive in the background and marks its key when done. */
	public void downloadAndUnzipFiles(final List<DownloadInfo> downloadInfos) {
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				for (DownloadInfo info : downloadInfos) {
					try {
						// A fresh Canceller that nothing cancels, so each download runs to its
						// end.
						FileUtils.downloadAndExtractZippedFiles(info.getFileUrl(), MainActivity.this, new Canceller(), null, info.getFilePrefix(), info.getSubfolder());
						// The key is set only after the archive is downloaded and extracted
						// without an exception.
						Utils.getSharedPreferences().edit().putBoolean(info.getKey(), true).commit();
					} catch (Exception e) {
						// A failed archive is logged and skipped, and the remaining ones are still
						// tried.
						e.printStackTrace();
					}
				}
				return null;
			}
		}.execute();
	}
}
