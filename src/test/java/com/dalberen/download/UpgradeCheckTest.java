/*
 * Runs the launch-time upgrade check end to end. Each test writes a temporary versions file and
 * points a system property at it. It then opens the main screen, lets its delayed check run and
 * reads the resulting dialog. The tests cover the optional dialog with download and install, the
 * forced dialog without an ignore button, and no dialog when the installed 1.0.0 is already the
 * highest. The last test drives DownloadMainManager directly with a closed port to check which
 * callbacks a failed download fires in each mode.
 */
package com.dalberen.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dalberen.TestSupport;
import com.dalberen.common.download.UpgradeCallback;
import com.dalberen.common.download.UpgradeParam;
import com.dalberen.common.download.UpgradeResult;
import com.dalberen.util.LogUtil;
import com.dalberen.webview.DeerMainActivity;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import deerstub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {
	/**
	 * The file this property names supplies the lowest, highest and detail values that the version
	 * check answers with.
	 */
	private static final String KEY = "deer.stub.versions";
	/**
	 * The property's previous value, restored after each test so the setting does not leak into
	 * other tests.
	 */
	private String saved;
	private File versions;
	private DeerMainActivity main;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		LogUtil.setPrintLog(true); // the welcome screen turns logs off; check() waits for a log line
		saved = System.getProperty(KEY);
		versions = File.createTempFile("versions", ".properties");
		System.setProperty(KEY, versions.getPath());
	}

	@After
	public void tearDown() {
		// Clears the property when it had no prior value; setting it to null is not allowed.
		if (saved == null) System.clearProperty(KEY); else System.setProperty(KEY, saved);
		versions.delete();
	}

	// main screen open, 1 s passes, the server's answer handled; returns the dialog shown, if any
	private AlertDialog check(String lowest, String highest) throws Exception {
		// Detail items are separated by '|'; the dialog shows them one per line, as the optional
		// test asserts.
		Files.write(versions.toPath(), ("lowest=" + lowest + "\nhighest=" + highest
				+ "\ndetail=新增健康档案|修复已知问题").getBytes(StandardCharsets.UTF_8));
		main = Robolectric.buildActivity(DeerMainActivity.class).setup().get();
		// Advancing the looper by one second runs the check the main screen schedules after
		// opening.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Matching on this lowest value ties the log line to the answer for this particular file.
		TestSupport.waitFor(() -> ShadowLog.getLogsForTag("DEER_DownloadMainLogic").stream()
				.anyMatch(l -> l.msg.startsWith("lowest=" + lowest)));
		// Returns null when no dialog was shown, which latestVersionShowsNoDialog relies on.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void optionalUpgradeDownloadsAndInstalls() throws Exception {
		// The installed 1.0.0 lies between 0.9.0 and 1.1.0, so the upgrade is optional.
		AlertDialog dialog = check("0.9.0", "1.1.0");
		String msg = shadowOf(dialog).getMessage().toString();
		assertTrue(msg, msg.contains("当前版本：1.0.0") && msg.contains("最新版本：1.1.0")
				&& msg.contains("新增健康档案\n修复已知问题"));
		assertEquals("忽略", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		assertEquals("立即升级", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the lambda stores it for the
		// assertions below.
		TestSupport.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(100, progress.getProgress());
		// Sizes are shown in whole K, so with integer division a 10,500-byte file would read 10 K.
		int k = StubServer.APK_SIZE / 1024;
		assertEquals("正在下载安装包...\n已下载：" + k + " K\n总大小：" + k + " K", shadowOf(progress).getMessage().toString());
		assertEquals(Intent.ACTION_VIEW, next[0].getAction());
		assertEquals("application/vnd.android.package-archive", next[0].getType());
		// The installed file's length must match the served size, proving the download finished
		// before install.
		assertEquals(StubServer.APK_SIZE, new File(next[0].getData().getPath()).length());
	}

	@Test
	public void forcedUpgradeHasNoIgnore() throws Exception {
		// 1.0.0 is below the lowest 1.1.0, so the upgrade is forced and the ignore button is
		// hidden.
		AlertDialog dialog = check("1.1.0", "1.2.0");
		assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
	}

	@Test
	public void latestVersionShowsNoDialog() throws Exception {
		// 1.0.0 equals the highest version, so no dialog appears.
		assertNull(check("0.9.0", "1.0.0"));
	}

	// a failed download: forced ends the app, optional may be skipped
	@Test
	public void failedDownload() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		String url = "http://127.0.0.1:" + closed.getLocalPort() + "/deer.apk";
		closed.close();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// 1.1.0 makes the upgrade forced and 0.9.0 optional; both cases share one activity and the
		// same dead URL.
		for (String lowest : new String[] { "1.1.0", "0.9.0" }) {
			List<Object> events = new ArrayList<>();
			UpgradeCallback callback = new UpgradeCallback(activity) {
				@Override
				public void onComplete(int result) {
					events.add(result);
				}

				@Override
				public void exitApp() {
					events.add("exit");
				}
			};
			new DownloadMainManager(activity, new UpgradeParam("1.0.0", lowest, "1.2.0", url, ""), callback).check();
			// Presses upgrade on the dialog check() shows, which starts the download that fails.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			TestSupport.waitFor(() -> !events.isEmpty());
			// A forced failure reports RESULT_ERROR_FATAL and then exits the app. An optional
			// failure reports only RESULT_ERROR_SKIPPABLE and never exits.
			assertEquals(lowest.equals("1.1.0") ? Arrays.asList(UpgradeResult.RESULT_ERROR_FATAL, "exit")
					: Arrays.asList(UpgradeResult.RESULT_ERROR_SKIPPABLE), events);
		}
	}
}
