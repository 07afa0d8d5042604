/*
 * Renders the launched app's first screen offscreen: the activity's decor view is painted first,
 * then the latest dialog's decor view on the same canvas if it is showing, so the dialog covers
 * the screen. Each view goes through draw, which sizes it to the 480 by 800 bitmap before
 * painting.
 */
package com.miletor.es;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app: the host's part only. Robolectric plays Android, MainActivity starts as the
 * launcher would, and the first screen is saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		draw(activity.getWindow().getDecorView(), canvas);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			draw(dialog.getWindow().getDecorView(), canvas);
		}
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void draw(View view, Canvas canvas) {
		// Exact specs force the view to 480 by 800 whatever its layout asks. Layout must follow
		// measure so that draw has bounds; without both steps a freshly built view has zero size
		// and paints nothing.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		view.draw(canvas);
	}
}
