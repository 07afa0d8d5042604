/*
 * Shows a bundled HTML page chosen by WEB_VIEW_TYPE. Only type 1 loads a page, taken from the
 * app's assets; any other type leaves the web view empty.
 */
package com.miletor.viewcontrollers;

import android.os.Bundle;
import android.webkit.WebView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.es.R;

/**
 * A bundled page for WEB_VIEW_TYPE: 1 is the legal notice, shown when offline.
 */
public class ShowWebViewController extends AbstractViewController {

	public ShowWebViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_show_web_view);
		try {
			if (args.getInt("WEB_VIEW_TYPE") == 1) {
				((WebView) findViewById(R.id.web_view)).loadUrl("file:///android_asset/html/legal.html");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
