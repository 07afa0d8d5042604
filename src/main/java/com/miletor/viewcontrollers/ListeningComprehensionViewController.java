/*
 * Turns the number quiz into a listening test. Each question sets the audio file number from the
 * row's number, and answers are refused with a hint until that audio has been played. The play
 * button plays the local file or downloads it first. isListened becomes true only when playback is
 * started.
 */
package com.miletor.viewcontrollers;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.custom.tab.AbstractTabRootManager;
import com.miletor.es.R;
import com.miletor.utils.Constants;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DownloadCompleteListener;
import com.miletor.utils.FileUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;

import java.io.File;

/** The number quiz that plays the number's audio, the file that LearnNumberViewController plays for it. */
public class ListeningComprehensionViewController extends AbstractQuizViewController {

	private int fileNo;
	private boolean isListened;

	public ListeningComprehensionViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, args, R.layout.rd_listening_comprehension, StringUtils.getStringListeningComprehension());
		findViewById(R.id.play_sound_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});
	}

	@Override
	protected void showQuestion(String[] row) {
		// Row number 3, for example, gives file 60.
		fileNo = 20 * Integer.parseInt(row[0]);
		// Each new question must be heard again before it can be answered.
		isListened = false;
	}

	@Override
	protected boolean canAnswer() {
		if (!isListened) {
			DialogUtils.showToast(getActivity(), StringUtils.getStringListenSoundFirst(), Toast.LENGTH_SHORT);
		}
		return isListened;
	}

	private void play() {
		try {
			final File file = FileUtils.getLocalFile(getActivity(), fileNo);
			if (file.exists() && file.length() > 0) {
				// Set only where playback starts, so after a failed download the question stays
				// unanswerable until it is played.
				isListened = true;
				Utils.playFile(file, getActivity(), null);
			} else if (Utils.isDeviceOnline(getActivity())) {
				DialogUtils.showToast(getActivity(), String.format(getString(R.string.downloading), getString(R.string.audio_file)), Toast.LENGTH_LONG);
				FileUtils.downloadFile(getActivity(), file, new DownloadCompleteListener() {
					@Override
					public void success() {
						isListened = true;
						Utils.playFile(file, getActivity(), null);
					}

					@Override
					public void exception(Exception e) {
						DialogUtils.showToast(getActivity(), StringUtils.getStringServerDown(), Toast.LENGTH_LONG);
					}
				}, Constants.getLessonFileURL(fileNo));
			} else {
				DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Stops audio that may still be playing when the screen closes.
		Utils.stopPlaying();
		super.onDestroy();
	}
}
