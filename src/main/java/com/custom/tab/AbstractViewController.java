/*
 * Base for a tab's screens: the constructor inflates the given layout against the owning tab
 * manager's activity, and navigation calls go back to that manager's stack. The lifecycle hooks
 * are empty defaults that the tab manager invokes.
 */
package com.custom.tab;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import com.miletor.es.MainActivity;
import com.miletor.utils.Utils;

/**
 * A screen inside a tab: inflates its layout at once and lives on its tab's stack.
 */
public abstract class AbstractViewController {

	private final AbstractTabRootManager tabRootManager;
	private final View view;

	public AbstractViewController(AbstractTabRootManager tabRootManager, int layoutId) {
		this.tabRootManager = tabRootManager;
		// Inflated with no parent, so the view stays detached until the tab manager adds it to its
		// container.
		this.view = LayoutInflater.from(tabRootManager.getActivity()).inflate(layoutId, null);
	}

	public MainActivity getActivity() {
		return tabRootManager.getActivity();
	}

	public AbstractTabRootManager getTabRootManager() {
		return tabRootManager;
	}

	public View getView() {
		return view;
	}

	public View findViewById(int id) {
		return view.findViewById(id);
	}

	public Resources getResources() {
		return getActivity().getResources();
	}

	public String getString(int id) {
		return getActivity().getString(id);
	}

	public SharedPreferences getSharedPreferences() {
		return Utils.getSharedPreferences();
	}

	public void pushViewController(AbstractViewController viewController) {
		tabRootManager.push(viewController);
	}

	public void finish() {
		back(1);
	}

	public void back(int n) {
		// The result of pop is dropped, so calling this at the tab's root does nothing.
		tabRootManager.pop(n);
	}

	/** Pops this screen; false at the tab's root. */
	public boolean onBackPressed() {
		return tabRootManager.pop(1);
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	public void onConfigurationChanged(Configuration configuration) {
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
}
