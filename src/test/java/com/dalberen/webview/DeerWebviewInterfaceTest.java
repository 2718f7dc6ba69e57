/*
 * Tests the JavaScript bridge that BaseH5Activity registers as DeerAndroid. Logout must clear the
 * account, re-register push anonymously, open login and finish the page. Share must put title and
 * content plus URL into a chooser. Pay must trim the order fields and report the unpaid result.
 * Toast must show its text. Logout is called from a separate looper thread as the WebView would
 * call it. This shows the work only takes effect once the main looper runs.
 */
package com.dalberen.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.WebView;

import com.dalberen.R;
import com.dalberen.TestSupport;
import com.dalberen.account.AccountEntity;
import com.dalberen.account.AccountKeeper;
import com.dalberen.account.login.LoginIndexActivity;
import com.dalberen.account.login.LoginSystem;
import com.dalberen.sdk.XgPushSdk;
import com.payment.client.PayClient;
import com.payment.client.PayOrder;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeerWebviewInterfaceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private BaseH5Activity page;
	private DeerWebviewInterface bridge;

	/**
	 * A fresh page and its bridge object for each test.
	 */
	@Before
	public void openPage() {
		page = Robolectric.buildActivity(BaseH5Activity.class,
				new Intent(app, BaseH5Activity.class).putExtra(BaseH5Activity.REQUEST_LOADING_URL_KEY, "/xiaolu/?/m/")).setup().get();
		bridge = (DeerWebviewInterface) shadowOf((WebView) page.findViewById(R.id.deer_webview)).getJavascriptInterface("DeerAndroid");
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The WebView calls the bridge on its own looper thread; returns once that thread is idle. */
	private static void onBridgeThread(Runnable call) throws Exception {
		HandlerThread bridgeThread = new HandlerThread("JavaBridge");
		bridgeThread.start();
		Handler handler = new Handler(bridgeThread.getLooper());
		CountDownLatch done = new CountDownLatch(1);
		handler.post(call);
		handler.post(done::countDown);
		done.await();
		bridgeThread.quit();
	}

	@Test
	public void deerLogoutClearsAccountReregistersPushAndOpensLogin() throws Exception {
		// Logged in, with push bound to uid 7, before logout.
		AccountKeeper.saveAccount(app, new AccountEntity("7", "uu7", "n", "n", ""));
		XgPushSdk.init(app);
		// Clears earlier broadcasts so only logout's push calls are counted.
		shadowOf(app).clearBroadcastIntents();
		onBridgeThread(bridge::deerLogout);
		// Still logged in right after the bridge thread returns, so logout is posted to the main
		// thread.
		assertTrue(new LoginSystem(app).isLogon());
		idle();
		assertFalse(new LoginSystem(app).isLogon());
		List<Integer> pushCalls = new ArrayList<Integer>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			pushCalls.add(i.getIntExtra(XGPushBaseReceiver.EXTRA_TYPE, 0));
		}
		// Push is unregistered, then registered and tagged again, in that order.
		assertEquals(Arrays.asList(XGPushBaseReceiver.TYPE_UNREGISTER, XGPushBaseReceiver.TYPE_REGISTER,
				XGPushBaseReceiver.TYPE_SET_TAG), pushCalls);
		SharedPreferences push = app.getSharedPreferences(XGPushManager.PREFS_NAME, 0);
		assertTrue(push.getBoolean(XGPushManager.KEY_REGISTERED, false));
		// The new registration carries no account.
		assertNull(push.getString(XGPushManager.KEY_ACCOUNT, null));
		assertEquals(LoginIndexActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());

		// A second logout on the finishing page opens nothing more.
		bridge.deerLogout();
		idle();
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void deerShareInfoSharesTitleAndContentWithUrl() {
		bridge.deerShareInfo("标题", "内容", "http://x/y");
		idle();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The URL is appended directly to the content with no separator.
		assertEquals("内容http://x/y", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void deerPayHandsTrimmedOrderToPaymentAndTellsNotPaid() throws Exception {
		// A null price is dropped with no toast and no order; the toast count of one proves this.
		bridge.deerPay("s", "b", null, "o");
		idle();
		// Padded subject and price reach the payment client trimmed.
		bridge.deerPay(" 咨询 ", "body", " 0.01 ", "order-1");
		// The payment result arrives asynchronously, so the test waits for the failure toast.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "支付失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(1, ShadowToast.shownToastCount());
		PayOrder order = PayClient.lastOrder();
		assertEquals(Arrays.asList("咨询", "body", "0.01", "order-1"),
				Arrays.asList(order.getSubject(), order.getBody(), order.getPrice(), order.getOrderId()));
	}

	@Test
	public void showToastTestShowsText() {
		bridge.showToastTest("你好");
		idle();
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
	}
}
