/*
 * Builds the app's dialogs on one layout, dialog_common. prepare lays that layout out in a given
 * or new dialog and sets the title and message, and setButton shows a button and passes its tap,
 * with the dialog, to a listener. The public methods combine the two into alerts, a download
 * progress dialog and a name prompt. Buttons never close a dialog themselves; the listener does,
 * as DISMISS does. Passing an existing dialog replaces its content, so one window can move from
 * step to step.
 */
package com.miletor.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miletor.es.R;

public class DialogUtils {

	/**
	 * Receives the dialog whose button was tapped, so the listener chooses whether to dismiss it.
	 */
	public interface OnDialogButtonClickListener {
		void onClick(Dialog dialog);
	}

	/**
	 * Like OnDialogButtonClickListener, plus the trimmed text of the name field at the moment of
	 * the tap.
	 */
	public interface OnNameInputButtonClickListener {
		void onClick(Dialog dialog, String name);
	}

	/**
	 * The default button action: it only closes the dialog the button belongs to.
	 */
	private static final OnDialogButtonClickListener DISMISS = new OnDialogButtonClickListener() {
		@Override
		public void onClick(Dialog dialog) {
			dialog.dismiss();
		}
	};

	/**
	 * A platform progress dialog that the back key can't close; the caller dismisses it.
	 */
	public static class SpinnerProgressDialog extends ProgressDialog {

		SpinnerProgressDialog(Context context) {
			super(context);
			setCancelable(false);
		}
	}

	/** A download's progress, shown in the dialog it was given. */
	public static class HorizontalProgressDialog {

		private final Dialog dialog;
		private final ProgressBar progressBar;

		HorizontalProgressDialog(Dialog dialog) {
			this.dialog = dialog;
			this.progressBar = (ProgressBar) dialog.findViewById(R.id.dialog_progress);
		}

		public void setMessage(String message) {
			((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
		}

		public int getProgress() {
			return progressBar.getProgress();
		}

		public void setProgress(int progress) {
			progressBar.setProgress(progress);
		}

		public void setSecondaryProgress(int progress) {
			progressBar.setSecondaryProgress(progress);
		}

		public void dismiss() {
			dialog.dismiss();
		}
	}

	/** Lays the common dialog out in the given dialog, or in a new one when it is null. */
	private static Dialog prepare(Context context, Dialog dialog, String title, String message) {
		// requestWindowFeature must come before setContentView, so the title bar is dropped only
		// for a dialog made here; a passed dialog keeps its window as it is.
		if (dialog == null) {
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// Replacing the content view drops any buttons and views the dialog showed before.
		dialog.setContentView(R.layout.dialog_common);
		// Only the buttons close it; the back key and taps outside do nothing.
		dialog.setCancelable(false);
		// With a null title, the title view keeps the visibility the layout gives it.
		if (title != null) {
			final TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
		return dialog;
	}

	/**
	 * Shows the button with the given id and label; the dialog is captured so the listener gets
	 * the same instance that holds the button.
	 */
	private static void setButton(final Dialog dialog, int id, String label, final OnDialogButtonClickListener listener) {
		final Button button = (Button) dialog.findViewById(id);
		button.setText(label);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(dialog);
			}
		});
	}

	public static void showAlertMessage(Context context, String message) {
		showAlertMessage(context, null, message, DISMISS);
	}

	public static void showAlertMessage(Context context, String title, String message) {
		showAlertMessage(context, title, message, DISMISS);
	}

	/** Shown in place of the given dialog, so closing it closes that dialog too. */
	public static void showAlertMessage(Context context, Dialog dialog, String message) {
		final Dialog alert = prepare(context, dialog, null, message);
		setButton(alert, R.id.dialog_button_1, context.getString(R.string.ok), DISMISS);
		alert.show();
	}

	/**
	 * OK and Cancel, each with its own listener; neither dismisses unless its listener does.
	 */
	public static void showAlertMessage(Context context, String message, OnDialogButtonClickListener okListener, OnDialogButtonClickListener cancelListener) {
		final Dialog alert = prepare(context, null, null, message);
		setButton(alert, R.id.dialog_button_1, context.getString(R.string.ok), okListener);
		setButton(alert, R.id.dialog_button_2, context.getString(R.string.cancel), cancelListener);
		alert.show();
	}

	public static void showAlertMessage(Context context, String title, String message, OnDialogButtonClickListener listener) {
		final Dialog alert = prepare(context, null, title, message);
		setButton(alert, R.id.dialog_button_1, context.getString(R.string.ok), listener);
		alert.show();
	}

	public static void showAlertMessage(Context context, Dialog dialog, String title, String message, OnDialogButtonClickListener listener1,
			OnDialogButtonClickListener listener2, OnDialogButtonClickListener listener3, String label1, String label2, String label3) {
		final Dialog alert = prepare(context, dialog, title, message);
		setButton(alert, R.id.dialog_button_1, label1, listener1);
		setButton(alert, R.id.dialog_button_2, label2, listener2);
		setButton(alert, R.id.dialog_button_3, label3, listener3);
		alert.show();
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/**
	 * Returned unshown; the caller shows and dismisses it.
	 */
	public static SpinnerProgressDialog getProgressDialog(Context context) {
		return new SpinnerProgressDialog(context);
	}

	public static SpinnerProgressDialog getProgressDialog(Context context, String title, String message) {
		final SpinnerProgressDialog dialog = new SpinnerProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		return dialog;
	}

	/** Shows a download's progress in the given dialog, with a cancel button. */
	public static HorizontalProgressDialog getProgressDialog(Context context, Dialog dialog, String message, String title, String cancelLabel,
			View.OnClickListener cancelListener) {
		// The progress bar is made visible only in this dialog; alerts built by prepare leave it
		// as the layout has it.
		final Dialog progressDialog = prepare(context, dialog, title, message);
		progressDialog.findViewById(R.id.dialog_progress).setVisibility(View.VISIBLE);
		final Button cancelButton = (Button) progressDialog.findViewById(R.id.dialog_button_1);
		cancelButton.setText(cancelLabel);
		cancelButton.setVisibility(View.VISIBLE);
		// A plain View listener, unlike setButton: it gets no dialog, so closing is done through
		// the returned wrapper's dismiss.
		cancelButton.setOnClickListener(cancelListener);
		progressDialog.show();
		// Wraps the shown dialog so a download can update the bar and the message from outside.
		return new HorizontalProgressDialog(progressDialog);
	}

	/** Asks for the player's name; each button hands the dialog and the trimmed name on. */
	public static void popForName(Context context, final OnNameInputButtonClickListener okListener, final OnNameInputButtonClickListener cancelListener) {
		final Dialog dialog = prepare(context, null, null, context.getString(R.string.enter_your_name));
		final EditText nameEditText = (EditText) dialog.findViewById(R.id.dialog_edit_text);
		nameEditText.setVisibility(View.VISIBLE);
		setButton(dialog, R.id.dialog_button_1, context.getString(R.string.ok), new OnDialogButtonClickListener() {
			@Override
			public void onClick(Dialog dialog) {
				// Neither button dismisses here; the listeners decide, for example to keep the
				// dialog open on an empty name.
				okListener.onClick(dialog, nameEditText.getText().toString().trim());
			}
		});
		setButton(dialog, R.id.dialog_button_2, context.getString(R.string.cancel), new OnDialogButtonClickListener() {
			@Override
			public void onClick(Dialog dialog) {
				cancelListener.onClick(dialog, nameEditText.getText().toString().trim());
			}
		});
		dialog.show();
	}
}
