/*
 * Checks how UpgradeParam classes the current version against the lowest and highest versions. The
 * comparison is numeric part by part, and a missing part counts as zero, so 1.0 equals 1.0.0.
 * Below lowest gives a forced upgrade, from lowest up to below highest an optional one, and at or
 * above highest none.
 */
package com.dalberen.common.download;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UpgradeParamTest {
	/**
	 * Url and detail are empty because only the upgrade type is read.
	 */
	private static int type(String current, String lowest, String highest) {
		return new UpgradeParam(current, lowest, highest, "", "").getUpgradeType();
	}

	@Test
	public void versionsComparePartByPart() {
		// 10 compares above 9 as a number, so 1.10.0 is already newer than 1.9.0.
		assertEquals(UpgradeParam.UPGRADE_NONE, type("1.10.0", "1.0.0", "1.9.0"));
		assertEquals(UpgradeParam.UPGRADE_OPTIONAL, type("1.9.0", "1.0.0", "1.10.0"));
		assertEquals(UpgradeParam.UPGRADE_FORCED, type("1.9.9", "1.10", "2.0.0"));
		assertEquals(UpgradeParam.UPGRADE_NONE, type("1.0", "1.0.0", "1.0.0"));
		// Equal to the lowest version (1.0 against 1) is not forced, but it is still below 1.0.1.
		assertEquals(UpgradeParam.UPGRADE_OPTIONAL, type("1.0", "1", "1.0.1"));
		assertEquals(UpgradeParam.UPGRADE_FORCED, type("2", "2.0.0.1", "3"));
	}
}
