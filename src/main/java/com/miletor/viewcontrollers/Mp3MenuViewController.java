/*
 * Lists the bilingual MP3 lessons for the user's native and learning language pair, and downloads
 * one when its row is tapped. The constructor reads the lesson rows once and adds one list row per
 * lesson, so a list position indexes both the rows and lessons. Completion is stored in shared
 * preferences under the lesson's subfolder name. download sets that flag when a run ends without
 * cancel or error, isOnDisk reads it together with the files present, and getLabel uses isOnDisk
 * to mark finished rows. After each run the adapter is refreshed so the labels are computed again.
 */
package com.miletor.viewcontrollers;

import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.custom.tab.AbstractTabRootManager;
import com.miletor.es.DownloadAndUnzipListener;
import com.miletor.es.R;
import com.miletor.utils.Canceller;
import com.miletor.utils.Constants;
import com.miletor.utils.DatabaseAccessor;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.FileUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;

import java.net.UnknownHostException;
import java.util.Vector;

/**
 * The lessons' bilingual MP3 archives for the language pair: a tap downloads and extracts one.
 */
public class Mp3MenuViewController extends AbstractListMenuViewController {
	/** Rows of sort number, native name, learning name. */
	private Vector<String[]> lessons;

	public Mp3MenuViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.rd_mp3_menu, R.id.list_view);
		try {
			final DatabaseAccessor databaseAccessor = getActivity().getDatabaseAccessor();
			lessons = databaseAccessor.getLessons(databaseAccessor.getLanguageId(Utils.getUserNativeLanguageCode()), databaseAccessor.getLanguageId(Utils.getLearingLanguageCode()));
			// Rows are added in lesson order, which is what lets getLabel and onListItemClick look
			// up lessons.get(position).
			for (String[] lesson : lessons) {
				addRow(R.drawable.downloadmp3, lesson[1] + " / " + lesson[2]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The folder the lesson's archive is extracted to, e.g. MP3/ENDE001; also its done key. */
	private static String getSubfolder(String[] lesson) {
		final String url = Constants.getBilingualMp3URL(Integer.parseInt(lesson[0]));
		// The substring starts at the last slash and stops before ".zip", so a URL ending in
		// /ENDE001.zip gives "/ENDE001" and the result "MP3/ENDE001". The same string is both the
		// folder passed to the extractor and the preferences key.
		return "MP3" + url.substring(url.lastIndexOf('/'), url.length() - ".zip".length());
	}

	/** Done once a download finished without cancel or error and its files are still there. */
	private boolean isOnDisk(String[] lesson) {
		final String subfolder = getSubfolder(lesson);
		// Both checks are needed: the flag alone would miss files deleted later, and the files
		// alone would count an extraction that never finished.
		return getSharedPreferences().getBoolean(subfolder, false) && FileUtils.getFileList(subfolder, null).length > 0;
	}

	/** A lesson whose archive is on the device says so. */
	@Override
	protected String getLabel(int position) {
		final String label = super.getLabel(position);
		// mp3_on_device is a format string that receives the plain row label, so a finished
		// lesson's row shows its label wrapped in that text.
		return isOnDisk(lessons.get(position)) ? String.format(getString(R.string.mp3_on_device), label) : label;
	}

	@Override
	protected void onListItemClick(int position) {
		final String[] lesson = lessons.get(position);
		// A lesson already on the device ignores the tap, so it is never downloaded twice.
		if (isOnDisk(lesson)) {
			return;
		}
		// Checked before the task starts, so an offline tap only shows the go-online alert and
		// opens no progress dialog.
		if (!Utils.isDeviceOnline(getActivity())) {
			DialogUtils.showAlertMessage(getActivity(), getString(R.string.message_go_online));
			return;
		}
		download(lesson);
	}

	private void download(final String[] lesson) {
		final String subfolder = getSubfolder(lesson);
		final String url = Constants.getBilingualMp3URL(Integer.parseInt(lesson[0]));
		new AsyncTask<String, String, String>() {
			private DialogUtils.HorizontalProgressDialog progressDialog;
			private final Canceller canceller = new Canceller();
			// Starts as the downloading text. downloadedCompleted swaps it for the extracting text
			// from the worker thread, and later progress updates carry whichever text is current.
			private String message = String.format(getString(R.string.downloading), lesson[1]);
			private String exception;

			@Override
			protected void onPreExecute() {
				progressDialog = DialogUtils.getProgressDialog(getActivity(), null, message, null, StringUtils.getStringCancel(), new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling stops the worker through canceller and marks the task
						// cancelled. AsyncTask then calls onCancelled instead of onPostExecute, so
						// the dialog and the keep-screen-on flag must be cleared here rather than
						// there.
						canceller.cancel();
						cancel(false);
						progressDialog.dismiss();
						getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				});
				// The screen stays on for the whole download and extraction; the cancel button and
				// onPostExecute both clear the flag.
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

			@Override
			protected void onProgressUpdate(String... values) {
				// Updates that arrive after a cancel are dropped because the dialog is already
				// dismissed.
				if (!canceller.isCanclled()) {
					progressDialog.setMessage(values[0]);
					// values[1] is the integer progress sent as text by progress(), e.g. "42"
					// becomes 42.
					progressDialog.setProgress(Integer.parseInt(values[1]));
				}
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					FileUtils.downloadAndExtractZippedFiles(url, getActivity(), canceller, new DownloadAndUnzipListener() {
						@Override
						public void progress(int value) {
							publishProgress(message, String.valueOf(value));
						}

						@Override
						public void downloadedCompleted() {
							message = String.format(getString(R.string.extracting), lesson[1]);
						}

						@Override
						public void unzippingCompleted() {
						}
					}, "", subfolder);
					// Marked only when it ends without cancel or exception, so a broken one is offered again.
					if (!canceller.isCanclled()) {
						// commit writes synchronously, which is fine here because this runs on the
						// worker thread. The flag is stored before onPostExecute refreshes the
						// list.
						getSharedPreferences().edit().putBoolean(subfolder, true).commit();
					}
				} catch (UnknownHostException e) {
					// An unknown host means the server could not be reached, so the go-online text
					// is shown instead of the raw exception.
					exception = getString(R.string.message_go_online);
					e.printStackTrace();
				} catch (Exception e) {
					// Any other failure keeps its message for onPostExecute. A run that ends
					// without an exception leaves exception null, and no alert is shown.
					exception = Utils.getException(e);
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					progressDialog.dismiss();
					if (exception != null) {
						DialogUtils.showAlertMessage(getActivity(), exception);
					}
					// Refreshing makes getLabel run again, so a lesson that just finished now
					// shows as on the device.
					adap.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
}
