/*
 * Runs one upgrade round: check() asks UpgradeParam for the upgrade type and either reports the
 * latest version at once or shows the subclass's dialog. chooseToUpgrade downloads the APK on a
 * new thread into the app's files directory and posts progress through one main-looper Handler. It
 * then starts the installer, or reports a failure, back on the main thread. Every path that ends
 * reaches the UpgradeCallback through onComplete with an UpgradeResult code, and a failed forced
 * upgrade also calls exitApp.
 */
package com.dalberen.common.download;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dalberen.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the upgrade type, shows the subclass's detail dialog, downloads the APK and starts the installer.
 */
public abstract class UpgradeManager {
	private static final String TAG = "UpgradeManager";
	private static final String APK_NAME = "deer_upgrade.apk";

	private Context _context;
	private UpgradeParam _param;
	private UpgradeCallback _callback;
	/**
	 * Bound to the main looper, so progress, install and failure callbacks run on the UI thread
	 * even though the download runs on a worker thread.
	 */
	private Handler _handler = new Handler(Looper.getMainLooper());

	public UpgradeManager(Context context, UpgradeParam param, UpgradeCallback callback) {
		_context = context;
		_param = param;
		_callback = callback;
	}

	public Context getContext() {
		return _context;
	}

	public UpgradeParam getParam() {
		return _param;
	}

	protected abstract Dialog createDetailDialog();

	public void check() {
		// For example, current 1.2 with lowest 1.3 gives a forced upgrade, and current 1.3 with
		// highest 1.3 gives none.
		if (_param.getUpgradeType() == UpgradeParam.UPGRADE_NONE) {
			_callback.onComplete(UpgradeResult.RESULT_LATEST_VERSION);
			return;
		}
		createDetailDialog().show();
	}

	public void chooseToUpgrade() {
		_callback.onDownloadStarted();
		// The file name is fixed, so each download overwrites the previous APK.
		final File file = new File(_context.getFilesDir(), APK_NAME);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The download blocks, so it runs here on the worker thread; only its boolean
				// result is handed to the main thread.
				final boolean ok = download(file);
				_handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok)
							install(file);
						else
							onDownloadFailed();
					}
				});
			}
		}).start();
	}

	public void choosetToSkip() {
		_callback.onComplete(UpgradeResult.RESULT_SKIP_UPGRADE);
	}

	// runs off the main thread; true when the whole file arrived
	private boolean download(File file) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(_param.getApkUrl()).openConnection();
			// Any status other than 200 counts as a failed download.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.d(TAG, "download fail status code=" + conn.getResponseCode());
				return false;
			}
			// This is -1 when the server sends no length, and that value decides the success check
			// below.
			final long total = conn.getContentLength();
			long downloaded = 0;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					downloaded += n;
					// The count is copied into a final local for the Runnable, and each chunk
					// posts one progress call. A 1 MB file read in 8 KB chunks posts about 128.
					final long done = downloaded;
					_handler.post(new Runnable() {
						@Override
						public void run() {
							_callback.onDownloadProgress(done, total);
						}
					});
				}
			} finally {
				out.close();
				in.close();
			}
			LogUtil.d(TAG, "downloaded " + downloaded + " of " + total);
			// With an unknown length, reaching the end of the stream counts as success; otherwise,
			// for example, 500 of 1000 bytes returns false.
			return total < 0 || downloaded >= total;
		} catch (Exception e) {
			LogUtil.e(e);
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Needed because startActivity is called from a Context that may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_context.startActivity(intent);
		// Reported as soon as the installer is launched, not when installation finishes.
		_callback.onComplete(UpgradeResult.RESULT_INSTALL_STARTED);
	}

	private void onDownloadFailed() {
		// Forced upgrades end with a fatal result followed by exitApp; optional ones end with a
		// skippable error.
		if (_param.getUpgradeType() == UpgradeParam.UPGRADE_FORCED) {
			_callback.onComplete(UpgradeResult.RESULT_ERROR_FATAL);
			_callback.exitApp();
		} else {
			_callback.onComplete(UpgradeResult.RESULT_ERROR_SKIPPABLE);
		}
	}
}
