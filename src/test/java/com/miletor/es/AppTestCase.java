/*
 * Base for Robolectric tests that launch MainActivity through its controller and drive it by
 * clicking rows, dialogs and menu items, draining the paused main looper after each step.
 * Background tasks run inline on the calling thread unless a test holds them with
 * holdBackgroundWork. A local HTTP server serves the `served` map and logs each request in
 * `requests`. start must run before any view helper, since those helpers read `activity`. The
 * after-hook tears down both the activity and the server.
 */
package com.miletor.es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as the launcher does, and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Set by start and null until then, in which case the after-hook skips the lifecycle teardown.
	 */
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	/** Files served by the test's own server on this machine: path → body. */
	protected final Map<String, byte[]> served = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Each request is logged as "METHOD path body"; adding is synchronized on the list because the
	 * server's handler threads write it.
	 */
	protected final List<String> requests = new ArrayList<String>();
	private HttpServer server;

	@Before
	public void runAsyncTasksInPlace() {
		// Each AsyncTask's background part then runs at once on the thread that started it, while
		// results posted to the main looper still wait for idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Background work started from now on waits in the returned list until the test runs it. */
	protected static List<Runnable> holdBackgroundWork() {
		final List<Runnable> held = new ArrayList<Runnable>();
		// This replacement lasts until runAsyncTasksInPlace runs again, which tests call after
		// running the held work.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	@After
	public void stopAppAndServer() {
		if (controller != null) {
			// Runs the lifecycle steps in the order the platform calls them when an activity is
			// left.
			controller.pause().stop().destroy();
		}
		if (server != null) {
			// A zero delay stops the server at once.
			server.stop(0);
		}
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/** Starts MainActivity with the two languages already chosen (null: not chosen). */
	protected MainActivity start(String nativeCode, String learningCode) {
		// commit is synchronous, so both codes are stored before the activity is built.
		prefs().edit().putString("SELECTED_LANGUAGE_CODE", nativeCode).putString("LEARNING_LANGUAGE_CODE", learningCode).commit();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Drains what the activity posted while starting up.
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		// Advances the paused looper's clock, running whatever falls due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Serves `served` on 127.0.0.1 and points the media host setting at it; returns the base URL. */
	protected String startServer() throws IOException {
		// Port 0 lets the system pick a free port; the base URL below reads back the port it
		// chose.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			final String path = exchange.getRequestURI().getPath();
			synchronized (requests) {
				requests.add(exchange.getRequestMethod() + " " + path + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			}
			final byte[] body = served.get(path);
			final byte[] page = body != null ? body : "<html>Not found</html>".getBytes("UTF-8");
			// A path missing from `served` gets status 404 with a small HTML body; the request is
			// logged either way.
			exchange.sendResponseHeaders(body != null ? 200 : 404, page.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(page);
			}
		});
		server.start();
		final String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Stored only after the server has started, so the setting never names a port that is not
		// listening.
		prefs().edit().putString("MEDIA_HOST", base).commit();
		return base;
	}

	protected static void goOffline() {
		final ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo then returns null.
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	/** Turns the screen while the held loading work waits, then runs it: the list gets its adapter only once all is loaded. */
	protected void turnWhileLoading(List<Runnable> loading, int listId) {
		final Configuration config = new Configuration(activity.getResources().getConfiguration());
		// Flips between portrait and landscape, whichever the current orientation is.
		config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(config);
		// While the held work waits, the list must still lack an adapter.
		assertNull(((AdapterView<?>) view(listId)).getAdapter());
		loading.forEach(Runnable::run);
		// Restores inline execution for later tasks, then drains what the finished work posted.
		runAsyncTasksInPlace();
		idle();
	}

	protected <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	/** A fresh row of the list's adapter, with the listeners its getView binds. */
	protected View row(int listId, int position) {
		final AdapterView<?> list = view(listId);
		// A null convert view makes the adapter build a new row, not attached to the list but with
		// its click listeners bound.
		return list.getAdapter().getView(position, null, list);
	}

	/** The labels that the list's rows show in the given text view. */
	protected List<String> labels(int listId, int textId) {
		final AdapterView<?> list = view(listId);
		final Adapter adapter = list.getAdapter();
		final List<String> labels = new ArrayList<String>();
		// A list without an adapter yields an empty list rather than failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			labels.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return labels;
	}

	/** Clicks the row whose text view shows the label, on the view the screen listens to. */
	protected void clickRow(int listId, int textId, int clickId, String label) {
		final int position = labels(listId, textId).indexOf(label);
		// A missing label fails with the labels actually shown, and no click happens.
		if (position < 0) {
			throw new AssertionError(label + " not in " + labels(listId, textId));
		}
		// A clickId of 0 clicks the row itself; any other value clicks the row's child with that
		// id.
		final View row = row(listId, position);
		(clickId == 0 ? row : row.findViewById(clickId)).performClick();
		idle();
	}

	/** Clicks a main menu item by its label. */
	protected void menu(int labelId) {
		clickRow(R.id.gridview, R.id.list_label, 0, activity.getString(labelId));
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static String dialogText(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
	}

	protected static void press(Dialog dialog, int buttonId) {
		dialog.findViewById(buttonId).performClick();
		idle();
	}

	/** Opens the screen's popup menu and presses one of its items, whose label must show whole (in real text widths: GraphicsMode NATIVE). */
	protected void pressMenuItem(int menuButtonId, int itemId) {
		view(menuButtonId).performClick();
		idle();
		assertEquals(1, ((TextView) dialog().findViewById(itemId)).getLineCount());
		press(dialog(), itemId);
	}

	protected Intent nextStartedActivity() {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected void back() {
		// Drains what the back press posted, so the next assertion sees its effect.
		activity.onBackPressed();
		idle();
	}
}
