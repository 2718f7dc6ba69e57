/*
 * Wraps a confirmation alert about leaving; its onCancel callback finishes the given activity,
 * while onOk only returns false.
 */
package com.dalberen.dialog;

import android.app.Activity;

import com.dalberen.util.ui.DeerAlertDialog;

public class ExitDialog {
	private DeerAlertDialog _dialog;

	/**
	 * Private, so every instance is built with the activity it may finish.
	 */
	private ExitDialog(){
		
	}
	
	public ExitDialog(final Activity activity) { 
		_dialog = new DeerAlertDialog(activity, "确定要离开吗？", "再看看", "离开", new DeerAlertDialog.Callback() {
			
			@Override
			public boolean onOk() {
				return false;
			}
			
			@Override
			public void onCancel() {
				activity.finish();
			}
		});
	}
	
	public void show(){
		_dialog.show();
	}
}
