/*
 * Application subclass whose startup hook initializes the push SDK with the application context
 * before any activity is created.
 */
package com.dalberen;

import android.app.Application;

import com.dalberen.sdk.XgPushSdk;

public class DeerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        initSdk();
    }

    private void initSdk() {
        //初始化信鸽推送
        XgPushSdk.init(this.getApplicationContext());
    }
}
