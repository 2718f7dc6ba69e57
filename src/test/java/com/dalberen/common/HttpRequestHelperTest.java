/*
 * Checks that HttpRequestHelper routes each kind of answer to its callback against the stub
 * server. A successful register call reaches onResponse with the object doParse extracts. A failed
 * login reaches onError with code -1 and the server's JSON. A non-API download path gives -4, and
 * an unreachable host gives -2. The post helper turns the asynchronous callback into a return
 * value.
 */
package com.dalberen.common;

import static org.junit.Assert.*;

import com.dalberen.TestSupport;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestHelperTest {

	/** Posts the path and returns {"ok" or the error code, the object handed to the callback}. */
	private static Object[] post(String path, Map<String, String> params) throws Exception {
		// got[1] is written before got[0] in both callbacks, so once the poll sees got[0] set, the
		// payload is already in place.
		final Object[] got = new Object[2];
		new HttpRequestHelper<JSONObject>(RuntimeEnvironment.getApplication(), new HttpRequestHelper.Callback<JSONObject>() {
			public void onResponse(JSONObject obj) { got[1] = obj; got[0] = "ok"; }
			public void onError(int error, JSONObject json) { got[1] = json; got[0] = error; }
			// onResponse receives only the rsm object, which is why the success checks read
			// user_name and uuid directly from it.
			public JSONObject doParse(JSONObject json) throws JSONException { return json.getJSONObject("rsm"); }
		}).startGetting(path, params);
		TestSupport.waitFor(() -> got[0] != null);
		return got;
	}

	@Test
	public void eachAnswerReachesItsCallback() throws Exception {
		TestSupport.server();
		Map<String, String> p = new HashMap<String, String>();
		p.put("user_name", TestSupport.newPhone());
		p.put("password", "secret1");
		p.put("user_nickname", "小鹿");
		Object[] got = post("/xiaolu/?/api/account/register_process/", p);
		assertEquals("ok", got[0]);
		assertEquals(p.get("user_name"), ((JSONObject) got[1]).getString("user_name"));
		assertFalse(((JSONObject) got[1]).getString("uuid").isEmpty());

		// The same fresh phone is now registered, so a login with a different password must fail.
		p.put("password", "wrong12");
		got = post("/xiaolu/?/api/account/login_process/", p);
		assertEquals(-1, got[0]);
		assertEquals("手机号或密码错误", ((JSONObject) got[1]).getString("err"));

		// A download path instead of an API path ends in error code -4; params may be null here.
		assertEquals(-4, post("/download/deer.apk", null)[0]);

		int closed;
		// Binding port 0 and closing the socket yields a port that was just free and now has no
		// listener.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		// the configured host becomes the URL's user part: the request goes to a port nobody listens on
		assertEquals(-2, post("@127.0.0.1:" + closed + "/", null)[0]);
	}
}
