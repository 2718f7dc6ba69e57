package com.dalberen.xgpush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalberen.WelcomeActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XGPushReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void topPackage(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	private List<Notification> push(String content) {
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
				.putExtra(XGPushBaseReceiver.EXTRA_TITLE, "t").putExtra(XGPushBaseReceiver.EXTRA_CONTENT, content));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private void assertOpensWelcome() {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void pushedTextPostsNotificationOnlyWhenAppNotOnTop() {
		topPackage("com.other");
		assertEquals(0, push("").size());
		topPackage("com.dalberen");
		assertEquals(0, push("{\"key\":1,\"value\":\"v\"}").size());
		topPackage("com.other");
		List<Notification> posted = push("not json");
		assertEquals(1, posted.size());
		assertEquals("小鹿医生", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("你有一条新消息噢~！", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void notificationTapOpensWelcomeWhenAppNotOnTop() throws Exception {
		topPackage("com.other");
		push("hi").get(0).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		topPackage("com.dalberen");
		Intent tap = shadowOf(app).getNextStartedService();
		assertEquals(DeerService.class.getName(), tap.getComponent().getClassName());
		assertEquals(DeerService.FROM_NOTIFICATION, tap.getIntExtra(DeerService.INTENT_PARAM_FROM, 0));
		DeerService service = Robolectric.buildService(DeerService.class, tap).create().get();
		service.onStartCommand(tap, 0, 1);
		assertNull(shadowOf(app).getNextStartedActivity());

		topPackage("com.other");
		service.onStartCommand(tap, 0, 2);
		assertOpensWelcome();

		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.getPackageName())
				.putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_NOTIFICATION_CLICKED)
				.putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertOpensWelcome();
	}
}
