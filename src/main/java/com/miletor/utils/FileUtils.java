/*
 * Keeps files under the app's internal files directory: path helpers name archives, language
 * folders and lesson audio there. The download methods fetch bytes through HttpUtils and write
 * them via save. downloadFile runs on an AsyncTask. downloadAndExtractZippedFiles blocks, polls a
 * Canceller and unpacks the archive flat into a subfolder.
 */
package com.miletor.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miletor.es.DownloadAndUnzipListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

	/** The app's storage root, holding the archives and a folder per language. */
	private static File getRoot(Context context) {
		return context.getFilesDir();
	}

	public static File getFiftyLangFile(String name, Context context) {
		return new File(getRoot(context), name);
	}

	public static File getFiftyLangFile(Context context, String subfolder, String name) {
		return new File(new File(getRoot(context), subfolder), name);
	}

	/** A lesson's audio file in the learning language. */
	public static File getLocalFile(Context context, int fileNo) {
		final String code = Utils.getLearingLanguageCode();
		// Locale.ENGLISH keeps the digits ASCII; for code ES and file 7 this gives ES/ES0007.mp3.
		return getFiftyLangFile(context, code, String.format(Locale.ENGLISH, "%s%04d.mp3", code, fileNo));
	}

	public static File[] getFileList(String subfolder, FilenameFilter filter) {
		final File[] files = new File(getRoot(Utils.getContext()), subfolder).listFiles(filter);
		// listFiles gives null when the folder is missing or unreadable; an empty array lets
		// callers loop without a check.
		return files != null ? files : new File[0];
	}

	public static void deleteLanguageFolders(List<String> codes) {
		for (String code : codes) {
			delete(new File(getRoot(Utils.getContext()), code));
		}
	}

	/** Deletes the accepted files in the storage root; its folders, such as VOCAB, stay. */
	public static void deleteFiles(FilenameFilter filter) {
		for (File file : getFileList("", filter)) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}

	/**
	 * Deletes children first, since File.delete fails on a directory that still has contents;
	 * failures are ignored.
	 */
	private static void delete(File file) {
		final File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** Downloads in the background; the listener hears on the UI thread. */
	public static void downloadFile(final Context context, final File file, final DownloadCompleteListener listener, final String url) {
		// The exception is returned, not thrown, so onPostExecute can hand it to the listener on
		// the UI thread.
		new AsyncTask<String, String, Exception>() {
			@Override
			protected Exception doInBackground(String... params) {
				try {
					save(HttpUtils.getHttpResponse(url), file);
					return null;
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Exception exception) {
				if (exception == null) {
					listener.success();
				} else {
					listener.exception(exception);
				}
			}
		}.execute();
	}

	private static void save(byte[] data, File file) throws IOException {
		file.getParentFile().mkdirs();
		// Writing to name.part and renaming at the end keeps a failed or cut write from sitting
		// under the final name, where downloadAndExtractZippedFiles would take a non-empty file as
		// a finished archive.
		final File part = new File(file.getPath() + ".part");
		final OutputStream out = new FileOutputStream(part);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		if (!part.renameTo(file)) {
			throw new IOException("Can't write " + file);
		}
	}

	/**
	 * Downloads the archive unless a non-empty copy is already on disk, then writes each entry as
	 * filePrefix + its name into the subfolder. Stops when the canceller is cancelled.
	 */
	public static void downloadAndExtractZippedFiles(String url, Context context, Canceller canceller, DownloadAndUnzipListener listener, String filePrefix,
			String subfolder) throws Exception {
		// The archive is named by the url's last segment, in the storage root; for a url ending in
		// /es.zip it is es.zip.
		final File archive = getFiftyLangFile(url.substring(url.lastIndexOf("/")), context);
		if (!archive.exists() || archive.length() == 0) {
			if (!Utils.isDeviceOnline(context)) {
				throw new UnknownHostException(url);
			}
			final byte[] data = HttpUtils.getHttpResponse(url);
			// Cancelled after the fetch: the bytes are dropped and nothing is saved.
			if (canceller.isCanclled()) {
				return;
			}
			save(data, archive);
		}
		// Reported even when the archive was already on disk.
		if (listener != null) {
			listener.progress(100);
			listener.downloadedCompleted();
		}
		final ZipFile zipFile = new ZipFile(archive);
		try {
			final File folder = new File(getRoot(context), subfolder);
			folder.mkdirs();
			final int size = zipFile.size();
			int index = 0;
			for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
				if (canceller.isCanclled()) {
					return;
				}
				final ZipEntry entry = entries.nextElement();
				index++;
				if (entry.isDirectory()) {
					continue;
				}
				// Folder paths inside the archive are stripped, so entries with the same file name
				// in different folders overwrite each other.
				final String name = entry.getName().substring(entry.getName().lastIndexOf('/') + 1);
				final InputStream in = zipFile.getInputStream(entry);
				final OutputStream out = new FileOutputStream(new File(folder, filePrefix + name));
				try {
					final byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
				if (listener != null) {
					// Directory entries count in index but report nothing; with 12 entries the
					// third gives 3 * 100 / 12 = 25.
					listener.progress(index * 100 / size);
				}
			}
		} finally {
			zipFile.close();
		}
		if (listener != null) {
			listener.unzippingCompleted();
		}
	}
}
