/*
 * Supplies the dialog that UpgradeManager shows when a newer version exists. It lists the current
 * version, the newest version and the change details. The buttons let the user upgrade now, or
 * skip when the upgrade is optional. Skipping also tells the same callback given to the parent.
 */
package com.dalberen.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import com.dalberen.R;
import com.dalberen.common.download.UpgradeCallback;
import com.dalberen.common.download.UpgradeManager;
import com.dalberen.common.download.UpgradeParam;

public class DownloadMainManager extends UpgradeManager {
	/**
	 * Kept here so the skip branch can notify the callback after choosetToSkip.
	 */
	private UpgradeCallback _callback;

	public DownloadMainManager(Context context, UpgradeParam param, UpgradeCallback callback) {
		super(context, param, callback);
		_callback = callback;
	}

	@Override
	protected Dialog createDetailDialog() {
		// Overriding create makes every dialog it builds non-cancelable, so it cannot be dismissed
		// without picking a button.
		AlertDialog.Builder dialog = new AlertDialog.Builder(getContext()) {
			@Override
			public AlertDialog create() {
				setCancelable(false);
				return super.create();
			}
		};

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Positive starts the upgrade. Neutral skips and then calls onSkipUpgrade when a
				// callback exists. Any other button does nothing.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					chooseToUpgrade();
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					choosetToSkip();
					if (_callback != null)
						_callback.onSkipUpgrade();
					break;
				default:
					break;
				}
			}
		};

		Context context = getContext();
		dialog.setTitle(context.getString(R.string.upgrade_new_version_found));

		UpgradeParam param = getParam();
		String currentVersion = context.getString(R.string.upgrade_current_version);
		String newVersion = context.getString(R.string.upgrade_new_version);
		String detail = context.getString(R.string.upgrade_detail);

		// Each label is joined with its value and a <br>, for example current 1.0.0 and new 1.2.0
		// give two lines, then the detail.
		String format = currentVersion + "：%s<br>" + newVersion + "：%s<br>" + detail + "：%s<br>";

		String tip = String.format(format, param.getCurrentVersionName(), param.getHighestVersionName(), param.getUpgradeDetail());
		
		// fromHtml turns the <br> breaks into line breaks and drops other tags, so the dialog
		// shows plain text.
		tip = Html.fromHtml(tip).toString();
		dialog.setMessage(tip);
		dialog.setPositiveButton(R.string.upgrade_now, listener);
		// only an optional upgrade may be skipped
		if (UpgradeParam.UPGRADE_OPTIONAL == getParam().getUpgradeType())
			dialog.setNeutralButton(context.getString(R.string.upgrade_ignore), listener);
		
		return dialog.create();
	}

}
