/*
 * Splash screen that shows an environment label and then, after a 1.5-second delay, routes either
 * to the login screen or to the main web screen. The route depends on whether the cached account
 * has both a uid and a uuid. The delayed routing task is posted on a Handler owned by the
 * activity. Every branch finishes the splash, so Back does not return to it.
 */
package com.dalberen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dalberen.account.AccountLogic;
import com.dalberen.account.login.LoginIndexActivity;
import com.dalberen.config.DeerConfig;
import com.dalberen.util.LogUtil;
import com.dalberen.webview.DeerMainActivity;

/**
 * 欢迎界面
 *
 */
public class WelcomeActivity extends Activity {
    /**
     * Created while the activity is constructed on the main thread, so its delayed task runs on
     * the main thread; its queue holds only the routing task.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        LogUtil.setPrintLog(DeerConfig.isDebug);

        initTextTips();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Leaving within the delay drops the pending jump to login or the main screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //延迟1.5s后进入
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //跳转到登录界面或主界面
                AccountLogic logic = new AccountLogic();
                // Login state is read from the preference cache at the moment the delay expires,
                // not when the screen opens.
                if (!logic.isLogon(WelcomeActivity.this)) {
                    Intent intent = new Intent(WelcomeActivity.this, LoginIndexActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    startMainActivity();
                }
            }
        }, 1500);

    }

    private void initTextTips() {
        TextView tips = (TextView) findViewById(R.id.welcome_tips);
        // The official environment hides the label and returns early; an unrecognized environment
        // still shows the label, but with this empty text.
        String txt = "";
        //环境提示，当前固定为正式环境
        switch (DeerConfig.CURRENT_ENV) {
            case DeerConfig.OFFICIAL_ENV:
                tips.setVisibility(View.GONE);
                return;

            case DeerConfig.DEV_FANG_ENV:
                txt = "FANG 环境";
                break;

            case DeerConfig.DEV_HE_ENV:
                txt = "HE 环境";
                break;

            default:
                break;
        }

        tips.setVisibility(View.VISIBLE);
        tips.setText(txt);
    }

    /**
     * 进入主界面
     */
    private void startMainActivity() {
        Intent intent = new Intent(this, DeerMainActivity.class);
        startActivity(intent);

        finish();
    }
}
