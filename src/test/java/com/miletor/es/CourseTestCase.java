/*
 * Extends AppTestCase with course helpers. Every file the shadow media player loads is logged in
 * `played` and reported to last 100 ms. Archives are built in the app's files folder from entry
 * names alone, with pictures as tiny generated PNGs.
 */
package com.miletor.es;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Records what the media player plays (every file lasts 100 ms) and writes archives. */
public abstract class CourseTestCase extends AppTestCase {

	/**
	 * Filled in play order; compare entries with source(file) for the expected file.
	 */
	final List<DataSource> played = new ArrayList<DataSource>();

	@Before
	public void recordPlays() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			// Reports a 100 ms duration and no preparation delay, which finishPlaying's 100 ms
			// idle relies on.
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
	}

	static DataSource source(File file) {
		return DataSource.toDataSource(file.getAbsolutePath());
	}

	/** The picture in the view's list_image. */
	static Bitmap bitmap(View view) {
		return ((BitmapDrawable) ((ImageView) view.findViewById(R.id.list_image)).getDrawable()).getBitmap();
	}

	/** Lets the playing file end. */
	static void finishPlaying() {
		// Must equal the duration that recordPlays reports, or the file does not end in time.
		idleFor(100);
	}

	static File write(File file, byte[] data) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}

	/** A picture one pixel high and `width` wide. */
	static byte[] png(int width) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An all-black RGB picture; the tests check only its width.
		ImageIO.write(new BufferedImage(width, 1, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** An archive at the storage root holding the named entries; "b" pictures are 2 pixels wide. */
	static File zip(String name, String... entries) throws IOException {
		final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		file.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				// Entries ending in g, .jpg names included, get PNG bytes, 2 pixels wide for names
				// ending in b.png and 1 otherwise; all other entries hold their own name as bytes.
				out.write(entry.endsWith("g") ? png(entry.endsWith("b.png") ? 2 : 1) : entry.getBytes("UTF-8"));
			}
		}
		return file;
	}
}
