/*
 * A single test walks FileUtils.downloadAndExtractZippedFiles through four cases in order. A
 * cancelled call extracts nothing, and an archive already in the storage root is extracted without
 * any request. An empty archive on disk is downloaded again and extracted, and an offline call
 * fails. Extracted names get the given prefix inside the given subfolder.
 */
package com.miletor.es;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.miletor.utils.Canceller;
import com.miletor.utils.FileUtils;

import java.io.File;
import java.net.UnknownHostException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** FileUtils.downloadAndExtractZippedFiles, on which the alphabet and vocabulary rest. */
public class ArchiveRulesTest extends CourseTestCase {

	@Test
	public void keepsAnArchiveOnDiskFetchesAnEmptyOneAndStopsWhenCancelledOrOffline() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		final String base = startServer();
		final File kept = zip("/kept.zip", "01.mp3", "02a.png");
		final Canceller cancelled = new Canceller();
		// Cancelled before the call, so not even the archive already on disk is extracted.
		cancelled.cancel();
		FileUtils.downloadAndExtractZippedFiles(base + "/x/kept.zip", context, cancelled, null, "p_", "DE");
		assertFalse(FileUtils.getFiftyLangFile(context, "DE", "p_01.mp3").exists());

		FileUtils.downloadAndExtractZippedFiles(base + "/x/kept.zip", context, new Canceller(), null, "p_", "DE");
		// Each mp3 entry holds its own name as bytes, so this checks that the content was copied,
		// not just the name.
		assertArrayEquals("01.mp3".getBytes("UTF-8"), Files.readAllBytes(FileUtils.getFiftyLangFile(context, "DE", "p_01.mp3").toPath()));
		assertTrue(FileUtils.getFiftyLangFile(context, "DE", "p_02a.png").exists());
		assertTrue(requests.isEmpty());

		// The server's copy has the same bytes as kept.zip, which the length check below compares
		// against.
		served.put("/x/empty.zip", Files.readAllBytes(kept.toPath()));
		write(FileUtils.getFiftyLangFile("/empty.zip", context), new byte[0]);
		FileUtils.downloadAndExtractZippedFiles(base + "/x/empty.zip", context, new Canceller(), null, "q_", "VOCAB");
		assertEquals(kept.length(), FileUtils.getFiftyLangFile("/empty.zip", context).length());
		assertTrue(FileUtils.getFiftyLangFile(context, "VOCAB", "q_01.mp3").exists());

		goOffline();
		try {
			FileUtils.downloadAndExtractZippedFiles(base + "/x/missing.zip", context, new Canceller(), null, "r_", "DE");
			fail();
		} catch (UnknownHostException expected) {
			// The one logged request is the empty archive's download: while offline, the missing
			// archive is not requested at all.
			assertEquals(1, requests.size());
		}
	}
}
