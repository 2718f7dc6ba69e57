/*
 * Keeps one shared spinner dialog in a static field. create closes any previous one before showing
 * a new dialog that the user cannot cancel, and cancel closes a dialog that is showing and always
 * clears the reference.
 */
package com.dalberen.util.ui;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {
	private static ProgressDialog _dialog = null;

	public static void create(Context context) {
		cancel();

		_dialog = new ProgressDialog(context);
		_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_dialog.setMessage("loading...");
		_dialog.setIndeterminate(false);
		_dialog.setCancelable(false);
		_dialog.show();
	}

	public static void cancel() {
		if (_dialog != null && _dialog.isShowing()) {
			_dialog.cancel();
		}
		_dialog = null;
	}
}
