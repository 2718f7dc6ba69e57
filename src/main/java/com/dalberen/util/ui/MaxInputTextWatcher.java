/*
 * Attached to an EditText, it trims any text past the limit after each edit and reports the
 * resulting text to the Callback on every change. The trim re-enters afterTextChanged, and the
 * flag makes that pass a no-op.
 */
package com.dalberen.util.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 限制输入长度: 超过maxLength的部分被截掉, 光标放到末尾, 并通知onMaxInputReached.
 */
public class MaxInputTextWatcher implements TextWatcher {
	private EditText _editText;
	private int _maxLength;
	private Callback _callback;
	// true while this watcher sets the text itself, so that change is not handled again
	private boolean _selfChange = false;

	public MaxInputTextWatcher(EditText editText, int maxLength, Callback callback) {
		this._editText = editText;
		this._maxLength = maxLength;
		this._callback = callback;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (_selfChange) {
			return;
		}
		String currentTxt = s.toString();
		if (currentTxt.length() > _maxLength) {
			currentTxt = currentTxt.substring(0, _maxLength);
			_selfChange = true;
			// setText calls this watcher again before returning, which is why the flag is raised
			// around it.
			_editText.setText(currentTxt);
			// For example, with a limit of 16, pasting 20 characters keeps the first 16 and puts
			// the cursor at 16.
			_editText.setSelection(_maxLength);
			_selfChange = false;
			// onTextChanged gets the trimmed text and fires before onMaxInputReached.
			_callback.onTextChanged(currentTxt, _maxLength);
			_callback.onMaxInputReached(_maxLength);
		} else {
			_callback.onTextChanged(currentTxt, _maxLength);
		}
	}

	public interface Callback {
		void onTextChanged(String currentTxt, int maxLength);

		void onMaxInputReached(int maxLength);
	}
}
