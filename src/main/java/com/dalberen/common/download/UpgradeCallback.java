package com.dalberen.common.download;

import android.content.Context;

/**
 * What an upgrade check reports; each step does nothing unless a subclass overrides it.
 */
public class UpgradeCallback {
	private Context _context;

	/**
	 * The context is only stored and returned by getContext; no step in this class uses it.
	 */
	public UpgradeCallback(Context context) {
		_context = context;
	}

	public Context getContext() {
		return _context;
	}

	/** @param result one of the UpgradeResult codes */
	public void onComplete(int result) {
	}

	public void onDownloadStarted() {
	}

	/**
	 * Runs on the main thread once per chunk read; total is -1 when the server sent no length.
	 */
	public void onDownloadProgress(long downloaded, long total) {
	}

	public void exitApp() {
	}

	public void onSkipUpgrade() {
	}
}
