/*
 * Lets the user compare a lesson phrase's audio with their own voice. The constructor shows the
 * two texts in each language's typeface, gravity and size, and wires three buttons. The play
 * button plays the lesson file, downloading it when absent. The record button toggles a
 * MediaRecorder that writes to one fixed record.3gp file, and the playback button plays that file.
 * recorder is non-null exactly while recording, which both the toggle and onDestroy rely on to
 * stop and release it.
 */
package com.miletor.viewcontrollers;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.es.R;
import com.miletor.utils.Constants;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DownloadCompleteListener;
import com.miletor.utils.FileUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;

import java.io.File;

/**
 * A phrase (TOP_TEXT in the learning language, BOTTOM_TEXT in the native one): plays its lesson
 * file KEY_SOUND_FILE_INDEX, records the user's voice and plays the recording back.
 */
public class CheckPronunciationViewController extends AbstractViewController {
	/**
	 * Index of the lesson audio, used both to find the local copy and to build its download URL.
	 */
	private int fileIndex;
	/**
	 * Every recording overwrites this same file, so only the latest take can be played back.
	 */
	private File recordFile;
	private MediaRecorder recorder;
	private Button recordButton;
	private Button playRecordButton;

	public CheckPronunciationViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_check_pronunciation);
		try {
			final float textSize3 = getActivity().getTextSize3();
			fileIndex = Integer.parseInt(args.getString("KEY_SOUND_FILE_INDEX"));
			recordFile = FileUtils.getFiftyLangFile(getActivity(), "record", "record.3gp");
			((TextView) findViewById(R.id.title_text_view)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * getActivity().getOtherTextFontSizeFactor());
			final TextView topTextView = (TextView) findViewById(R.id.top_text_view);
			topTextView.setText(args.getString("TOP_TEXT"));
			topTextView.setTypeface(Utils.getTypeface(getActivity(), Utils.getLearingLanguageCode()));
			topTextView.setGravity(Utils.getGravity(getActivity(), Utils.getLearingLanguageCode()));
			topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * getActivity().getLearningLangFontSizeFactor());
			final TextView bottomTextView = (TextView) findViewById(R.id.bottom_text_view);
			bottomTextView.setText(args.getString("BOTTOM_TEXT"));
			bottomTextView.setTypeface(Utils.getTypeface());
			bottomTextView.setGravity(Utils.getGravity());
			bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * getActivity().getNativeLangFontSizeFactor());
			recordButton = (Button) findViewById(R.id.record_button);
			playRecordButton = (Button) findViewById(R.id.play_record_button);
			findViewById(R.id.play_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					playLessonFile();
				}
			});
			recordButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startStopRecording();
				}
			});
			playRecordButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Utils.playFile(recordFile, getActivity(), null);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Plays the lesson file, downloading it first when it is missing, as the word list does. */
	private void playLessonFile() {
		try {
			final File file = FileUtils.getLocalFile(getActivity(), fileIndex);
			// A zero-length file counts as missing, so an empty file is fetched again rather than
			// played.
			if (file.exists() && file.length() > 0) {
				Utils.playFile(file, getActivity(), null);
			} else if (Utils.isDeviceOnline(getActivity())) {
				DialogUtils.showToast(getActivity(), String.format(getString(R.string.downloading), getString(R.string.audio_file)), Toast.LENGTH_SHORT);
				// Playback starts only from success, after the download has finished.
				FileUtils.downloadFile(getActivity(), file, new DownloadCompleteListener() {
					public void success() {
						Utils.playFile(file, getActivity(), null);
					}

					public void exception(Exception e) {
						DialogUtils.showToast(getActivity(), StringUtils.getStringServerDown(), Toast.LENGTH_LONG);
					}
				}, Constants.getLessonFileURL(fileIndex));
			} else {
				DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The first tap records (once the permission is granted), the second stops and offers playback. */
	private void startStopRecording() {
		try {
			if (recorder != null) {
				stopRecording();
				// Playback of the recording is offered only once a take has been stopped.
				playRecordButton.setEnabled(true);
			} else if (!getActivity().isPermissionRequiredAndRequestRecordAudio()) {
				// Stops any playing audio before the microphone opens.
				Utils.stopPlaying();
				// The output file's folder must exist before prepare opens the file.
				recordFile.getParentFile().mkdirs();
				recorder = new MediaRecorder();
				// MediaRecorder requires this order: audio source, output format, encoder and
				// output file, then prepare and start; reordering these calls makes it throw.
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(recordFile.getAbsolutePath());
				recorder.prepare();
				recorder.start();
				recordButton.setText(R.string.stop);
			}
		} catch (Exception e) {
			// A failure in prepare or start leaves a half-set-up recorder. Releasing and nulling
			// it returns the toggle to idle, so the next tap starts a fresh recorder.
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			DialogUtils.showToast(getActivity(), Utils.getException(e), Toast.LENGTH_LONG);
		}
	}

	private void stopRecording() {
		try {
			// stop throws when no valid audio was captured, as on a take stopped right after
			// starting. The finally still releases the recorder and resets the button, and the
			// exception reaches the caller.
			recorder.stop();
		} finally {
			recorder.release();
			recorder = null;
			recordButton.setText(R.string.record);
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Releases the microphone if the screen closes while recording.
			if (recorder != null) {
				stopRecording();
			}
			Utils.stopPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
