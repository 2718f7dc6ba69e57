/*
 * Fetches version data for app_id 1 through HttpRequestHelper and parses the rsm object into
 * UpgradeCfg. That object holds a Version with lowest, highest, apkUrl and a detail string.
 * Success and failure are passed to the caller's GetCfgCallback. An empty or "null" lowest or
 * highest becomes 0.0.0.
 */
package com.dalberen.download;

import android.content.Context;
import android.text.TextUtils;

import com.dalberen.common.HttpRequestHelper;
import com.dalberen.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadMainModel {
	private final String TAG = "DownloadMainModel";
	private final String checkUpgradeUrl = "/xiaolu/?/api/verup/version_up/";

	private Context _context;

	public DownloadMainModel(Context context) {
		_context = context;
	}

	public void getUpgradeCfg(final GetCfgCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", "1");

		HttpRequestHelper<UpgradeCfg> helper = new HttpRequestHelper<UpgradeCfg>(_context, new HttpRequestHelper.Callback<DownloadMainModel.UpgradeCfg>() {

			@Override
			public void onResponse(UpgradeCfg response) {
				LogUtil.d(TAG, "upgrade request is success...");
				callback.onSucc(response);
			}

			@Override
			public void onError(int ret, JSONObject jsonObject) {
				LogUtil.d(TAG, "upgrade request is fail...");
				callback.onFail(ret);
			}

			@Override
			public UpgradeCfg doParse(JSONObject jsonObject) throws JSONException {
				// The version fields sit under the rsm key; a missing key throws JSONException
				// from doParse.
				JSONObject jsonData = jsonObject.getJSONObject("rsm");
				return parseUpgradeCfg(jsonData);
			}
		});
		helper.startGetting(checkUpgradeUrl, params);
	}

	private UpgradeCfg parseUpgradeCfg(JSONObject jsonData) throws JSONException {
		UpgradeCfg cfg = new UpgradeCfg();
		cfg.version = parseVersion(jsonData);
		return cfg;
	}

	private Version parseVersion(JSONObject jsonData) throws JSONException {
		Version version = new Version();
		// getString and getJSONArray throw if a key is absent, so all four keys must be present.
		String lowest = jsonData.getString("lowest");
		String highest = jsonData.getString("highest");
		version.lowest = lowest;
		version.highest = highest;
		version.apkUrl = jsonData.getString("apkUrl");
		JSONArray detailArr = jsonData.getJSONArray("detail");
		String detail = "";
		LogUtil.d(TAG, "version.highest =" + highest+",version.lowest="+lowest);

		// The text "null" is treated the same as empty, so a missing version compares as 0.0.0.
		if (TextUtils.isEmpty(highest) || highest.equals("null")) {
			LogUtil.d(TAG, "highest is empty");
			version.highest = "0.0.0";
		}
		if (TextUtils.isEmpty(lowest) || lowest.equals("null")) {
			LogUtil.d(TAG, "lowest is empty");
			version.lowest = "0.0.0";
		}

		// Each entry is prefixed with <br>, so ["a","b"] gives "<br>a<br>b", and an empty array
		// gives "".
		for (int i = 0; i < detailArr.length(); ++i)
			detail += "<br>" + detailArr.get(i);
		version.detail = detail;
		return version;
	}

	/**
	 * Inner, non-static classes, so they are created only through a DownloadMainModel instance.
	 */
	public class UpgradeCfg {
		public Version version;
	}

	public class Version {
		public String lowest;
		public String highest;
		public String apkUrl;
		public String detail;
	}

	/**
	 * onSucc gets the parsed config; onFail gets the error code from the request helper.
	 */
	public interface GetCfgCallback {
		void onSucc(UpgradeCfg upgradeCfg);

		void onFail(int ret);
	}

}
