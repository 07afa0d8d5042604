/*
 * Shows the app title, the installed version name and one settings row that pushes the word list
 * preferences screen. Every text size is a base size times the "others" font factor, and the sizes
 * are reapplied when that preference changes.
 */
package com.miletor.viewcontrollers;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.es.R;

/**
 * Tab 3 "others": the app's name and version, and a settings row.
 */
public class InfoViewController extends AbstractViewController {
	private TextView titleTextView, versionTextView, settingsTextView;
	/**
	 * Base sizes are read once, so rescaling multiplies the factor onto these and never onto an
	 * already scaled size.
	 */
	private float textSize3, textSize5;

	public InfoViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.rd_info);
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			versionTextView = (TextView) findViewById(R.id.version_text_view);
			settingsTextView = (TextView) findViewById(R.id.list_label);
			settingsTextView.setText(getString(R.string.settings));
			((ImageView) findViewById(R.id.list_image)).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_settings));
			// The version shown is the installed package's versionName, formatted into the version
			// string.
			final String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			versionTextView.setText(String.format(getString(R.string.version), versionName));
			// Only this clickable view takes the tap; the label and image only display.
			findViewById(R.id.clickable_view).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pushViewController(new WordlistPreferencesViewController(getTabRootManager()));
				}
			});
			setTextSizes();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setTextSizes() {
		final float factor = getActivity().getOtherTextFontSizeFactor();
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSize3);
		versionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSize5);
		settingsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSize5);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Other preference keys leave the sizes unchanged.
		if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
			setTextSizes();
		}
	}
}
