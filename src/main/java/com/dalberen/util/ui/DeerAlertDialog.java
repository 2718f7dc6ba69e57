/*
 * Builds a confirm dialog from a layout, fills in its message and button labels, and connects both
 * buttons to an optional callback before closing. The dialog is created once, in the constructor,
 * so show and setCancelable act on that same instance. A null or empty cancel label hides the
 * cancel button, leaving a single-button alert.
 */
package com.dalberen.util.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalberen.R;

public class DeerAlertDialog {
	private Dialog _dialog;
	private Context _context;
	private String _msg;
	private String _okText;
	private String _cancelText;

	private Callback _callback;

	public DeerAlertDialog(Context context, String msg, String okText,
			String cancelText, Callback callback) {
		this._context = context;
		this._msg = msg;
		this._okText = okText;
		this._cancelText = cancelText;
		this._callback = callback;
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(_context).inflate(
				R.layout.dialog_deer_alert, null);

		TextView message = (TextView) view
				.findViewById(R.id.dialog_common_msg);
		Button okBtn = (Button) view.findViewById(R.id.dialog_common_ok);
		Button cancelBtn = (Button) view
				.findViewById(R.id.dialog_common_cancel);

		message.setText(_msg);
		okBtn.setText(_okText);
		// TextUtils.isEmpty treats null and "" alike, so passing either as cancelText gives a
		// one-button dialog.
		if (TextUtils.isEmpty(_cancelText)) {
			cancelBtn.setVisibility(View.GONE);
		} else {
			cancelBtn.setVisibility(View.VISIBLE);
			cancelBtn.setText(_cancelText);
		}

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_callback != null) {
					_callback.onCancel();
				}
				// The callback runs before dismiss, and the dialog closes even when no callback
				// was given.
				_dialog.dismiss();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_callback != null) {
					// The boolean returned by onOk is not read here; the dialog closes either way.
					_callback.onOk();
				}
				_dialog.dismiss();
			}
		});
		// Created last, but the listeners above read _dialog only when clicked, by which time it
		// is assigned.
		_dialog = DialogFactory.createCenterDialog(_context, view,
				R.style.custom_dialog, ViewGroup.LayoutParams.WRAP_CONTENT, 0,
				0.5f, true);
	}

	public void show() {
		_dialog.show();
	}

	public void setCancelable(boolean isCancel) {
		_dialog.setCancelable(isCancel);
	}

	/**
	 * Both methods are called on the UI thread from the button listeners, just before the dialog
	 * is dismissed.
	 */
	public interface Callback {
		boolean onOk();

		void onCancel();
	}

}
