package com.dalberen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import com.dalberen.util.DeerNetUtil;

import deerstub.StubServer;

/** Shared by the tests: the stand-in server on the port the build names, and waiting for background work. */
public final class TestSupport {
	private static StubServer server;

	private TestSupport() {
	}

	/** Starts the stand-in server once; DeerConfig already points at it through deer.server.host. */
	public static synchronized StubServer server() throws Exception {
		if (server == null) {
			// The port comes from the deer.stub.port system property the build sets; later calls
			// reuse this server.
			server = StubServer.start(Integer.getInteger("deer.stub.port"));
		}
		return server;
	}

	/** A phone number no other test uses. */
	public static String newPhone() {
		// 13 plus nine digits from the microsecond clock gives 11 digits starting with 1; a number
		// repeats only after 1000 seconds.
		return "13" + String.format("%09d", (System.nanoTime() / 1000) % 1000000000L);
	}

	/** A fresh phone registered on the stand-in server (nickname 小鹿) with this password. */
	public static String registeredPhone(String password) throws Exception {
		server();
		String phone = newPhone();
		Map<String, String> p = new HashMap<String, String>();
		p.put("user_name", phone);
		p.put("password", password);
		p.put("user_nickname", "小鹿");
		DeerNetUtil.httpPost("/xiaolu/?/api/account/register_process/", p);
		return phone;
	}

	/** Runs the main looper until the condition holds; background threads post their answers to it. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 s; fail throws, which ends the loop.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// idle runs the tasks posted to the main thread; the sleep gives worker threads time
			// to finish.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			Thread.sleep(20);
		}
	}
}
