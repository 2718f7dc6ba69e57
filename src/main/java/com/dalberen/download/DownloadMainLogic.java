/*
 * Runs the upgrade check: it asks DownloadMainModel for the server's version data, turns it and
 * the installed version name into an UpgradeParam, and hands that to DownloadMainManager. The
 * inner callback reports download progress in a horizontal progress dialog and can end the
 * process. Failure only logs the code.
 */
package com.dalberen.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.dalberen.R;
import com.dalberen.common.download.UpgradeCallback;
import com.dalberen.common.download.UpgradeParam;
import com.dalberen.util.ActivityUtil;
import com.dalberen.util.LogUtil;

public class DownloadMainLogic {
	private final String TAG = "DownloadMainLogic";
	private Activity _activity;

	public DownloadMainLogic(Activity activity) {
		_activity = activity;
	}

	public void checkUpgrade() {
		DownloadMainModel model = new DownloadMainModel(_activity);
		model.getUpgradeCfg(new DownloadMainModel.GetCfgCallback() {

			@Override
			public void onSucc(DownloadMainModel.UpgradeCfg upgradeCfg) {
				DownloadMainModel.Version version = upgradeCfg.version;
				LogUtil.d(TAG, "lowest="+version.lowest+",highest="+version.highest+"detail="+version.detail+",apkurl="+version.apkUrl);
				// The installed version name is compared by UpgradeParam against the server's
				// lowest and highest values.
				final UpgradeParam param = new UpgradeParam(ActivityUtil.getCurrentVersionName(_activity),
						version.lowest, version.highest, version.apkUrl, version.detail);

				showUpGrade(new Runnable() {

					@Override
					public void run() {
						// The reply comes back after a request, so the activity may have closed in
						// between; in that case no dialog is shown.
						if (_activity != null && !_activity.isFinishing()) {
							new DownloadMainManager(_activity, param, new DeerUpgradeCallback(_activity)).check();
						}
					}
				});

			}

			@Override
			public void onFail(int ret) {
				LogUtil.d(TAG, "check upgrade onFail ret = " + ret);

			}
		});
	}

	/**
	 * Runs the task at once on the calling thread, with no prompt first.
	 */
	private void showUpGrade(Runnable runnable) {
		runnable.run();
	}

	@SuppressLint("DefaultLocale")
	private class DeerUpgradeCallback extends UpgradeCallback {
		private final String TAG = "DeerUpgradeCallback";

		private ProgressDialog _progressDialog = null;

		public DeerUpgradeCallback(Context context) {
			super(context);
			initProgressDialog();
		}

		/**
		 * Built in the constructor, so the dialog exists before any download event arrives.
		 */
		private void initProgressDialog() {
			_progressDialog = new ProgressDialog(getContext());
			_progressDialog.setCancelable(false);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			_progressDialog.setMax(100);
			_progressDialog.setTitle(getContext().getString(R.string.upgrade_progress));
			_progressDialog.setMessage(getContext().getString(R.string.upgrade_desc));
		}

		@Override
		public void onComplete(int result) {
			_progressDialog.dismiss();
		}

		@Override
		public void onDownloadStarted() {
			_progressDialog.show();
		}

		@Override
		public void onDownloadProgress(long downloaded, long total) {
			// Converts bytes to a percent; for example 512000 of 1024000 bytes gives 100 * 512000
			// / 1024000 = 50. The multiplication is done in long, so large files do not overflow.
			_progressDialog.setProgress((int) (100 * downloaded / total));

			// Sizes are shown in whole kilobytes: 2048 bytes shows as 2 K, and 1500 shows as 1 K.
			String tips = String.format("正在下载安装包...\n已下载：%d K\n总大小：%d K", (int) (downloaded / 1024), (int) total / 1024);
			_progressDialog.setMessage(tips);
		}

		@Override
		public void exitApp() {
			LogUtil.d(TAG, "DeerUpgradeCallback  exit app ");
			// Kills the whole app process, not just the activity.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
