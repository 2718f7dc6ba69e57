package com.dalberen.common.download;

/**
 * The app's own version and the server's version range, with the upgrade type they give.
 */
public class UpgradeParam {
	public static final int UPGRADE_NONE = 0;
	public static final int UPGRADE_OPTIONAL = 1;
	public static final int UPGRADE_FORCED = 2;

	private String _currentVersionName;
	private String _lowest;
	private String _highest;
	private String _apkUrl;
	private String _detail;

	public UpgradeParam(String currentVersionName, String lowest, String highest, String apkUrl, String detail) {
		_currentVersionName = currentVersionName;
		_lowest = lowest;
		_highest = highest;
		_apkUrl = apkUrl;
		_detail = detail;
	}

	public String getCurrentVersionName() {
		return _currentVersionName;
	}

	public String getHighestVersionName() {
		return _highest;
	}

	public String getUpgradeDetail() {
		return _detail;
	}

	public String getApkUrl() {
		return _apkUrl;
	}

	/** Below lowest: forced; below highest: optional; else none. */
	public int getUpgradeType() {
		// Forced is checked first, so a version below both bounds is forced. Example: current 1.2,
		// lowest 1.3, highest 2.0 gives forced.
		if (compareVersion(_currentVersionName, _lowest) < 0)
			return UPGRADE_FORCED;
		if (compareVersion(_currentVersionName, _highest) < 0)
			return UPGRADE_OPTIONAL;
		return UPGRADE_NONE;
	}

	// dotted numbers, part by part; a missing or non-numeric part counts as 0
	private static int compareVersion(String a, String b) {
		// A null version string throws here, so current, lowest and highest must all be set.
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		// Example: "1.2" vs "1.2.0" gives 0; "1.10" vs "1.9" gives 1, since parts compare as
		// numbers.
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int na = i < pa.length ? parsePart(pa[i]) : 0;
			int nb = i < pb.length ? parsePart(pb[i]) : 0;
			if (na != nb)
				return na < nb ? -1 : 1;
		}
		return 0;
	}

	private static int parsePart(String part) {
		try {
			// Spaces around a part are ignored; a part too large for an int also gives 0.
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
