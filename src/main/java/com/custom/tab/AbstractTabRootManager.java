/*
 * Keeps one tab's screens as a stack and shows only the top screen's view inside a single
 * FrameLayout, which MainActivity places in its tab area. The root screen is created lazily on the
 * first getView call. Push and pop swap the container's only child. Lifecycle, configuration and
 * preference events from the activity are passed on to the screens.
 */
package com.custom.tab;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.widget.FrameLayout;

import com.miletor.es.MainActivity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * One per tab: holds that tab's stack of view controllers and shows the top one.
 */
public abstract class AbstractTabRootManager {

	private final MainActivity activity;
	private final FrameLayout container;
	/**
	 * Index 0 is the root; once getView has run, the stack is emptied only by destroy, since pop
	 * always leaves one screen.
	 */
	private final Stack<AbstractViewController> stack = new Stack<AbstractViewController>();

	public AbstractTabRootManager(MainActivity activity) {
		this.activity = activity;
		this.container = new FrameLayout(activity);
	}

	/** The controller at the bottom of this tab's stack. */
	protected abstract AbstractViewController createRootViewController();

	public MainActivity getActivity() {
		return activity;
	}

	public FrameLayout getView() {
		if (stack.isEmpty()) {
			// The root is made here, not in the constructor, so a tab that is never selected never
			// builds its screens.
			push(createRootViewController());
		}
		return container;
	}

	public AbstractViewController getTopViewController() {
		return stack.isEmpty() ? null : stack.peek();
	}

	public void push(AbstractViewController viewController) {
		stack.push(viewController);
		show();
	}

	/** Pops up to n controllers, never the root; returns false when nothing was popped. */
	public boolean pop(int n) {
		if (stack.size() <= 1) {
			return false;
		}
		// Stops at the root even when n is larger: with three screens and n = 5, only two are
		// popped, and onDestroy runs on each.
		for (int i = 0; i < n && stack.size() > 1; i++) {
			stack.pop().onDestroy();
		}
		show();
		// The newly exposed screen gets onResume because it is shown again; push gives a new
		// screen no such call.
		stack.peek().onResume();
		return true;
	}

	private void show() {
		container.removeAllViews();
		container.addView(stack.peek().getView());
	}

	public void destroy() {
		while (!stack.isEmpty()) {
			stack.pop().onDestroy();
		}
		container.removeAllViews();
	}

	public void onResume() {
		if (!stack.isEmpty()) {
			stack.peek().onResume();
		}
	}

	public void onConfigurationChanged(Configuration configuration) {
		for (AbstractViewController viewController : stack) {
			viewController.onConfigurationChanged(configuration);
		}
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Iterates a copy, so a screen that pushes or pops inside its callback does not trip the
		// stack's fail-fast iterator.
		for (AbstractViewController viewController : new ArrayList<AbstractViewController>(stack)) {
			viewController.onSharedPreferenceChanged(sharedPreferences, key);
		}
	}
}
