/*
 * Points the shared H5 fragment base at a page by setting its inherited loadUrl from
 * DeerConfig.SERVER_HOST after the base onCreate runs.
 */
package com.dalberen.webview;

import android.os.Bundle;

import com.dalberen.config.DeerConfig;
import com.dalberen.util.LogUtil;

public class DeerPlusFragment extends BaseH5Fragment {
	private final String	LOG_TAG 		= "DeerPlusFragment";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadUrl = DeerConfig.SERVER_HOST  + "/xiaolu/?/m/publish/";
		LogUtil.d(LOG_TAG, "DeerPlusFragment loadUrl=" + loadUrl);

	}
	
}
