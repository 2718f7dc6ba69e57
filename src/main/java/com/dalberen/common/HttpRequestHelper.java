/*
 * Runs an HTTP POST on a new background thread, reads the JSON reply and hands the outcome to the
 * caller's Callback through a Handler. An empty reply is reported as a connection error. An
 * "errno" of 1 is a success, converted by doParse on the worker thread. Any other errno is
 * reported with the raw JSON, and any exception during parsing becomes a parse error. The Handler
 * then calls onResponse or onError on the thread that created the helper.
 */
package com.dalberen.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dalberen.util.DeerNetUtil;
import com.dalberen.util.LogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestHelper<T> {
    private final String TAG = "HttpRequestHelper";
    /**
     * Values for Message.what; onError receives CONNECT_ERROR and PARSE_JSON_ERROR themselves as
     * its error code, but for RET_ERROR it receives the server's errno instead.
     */
    private final static int SUCCESS = -1;
    private final static int CONNECT_ERROR = -2;
    private final static int PARSE_JSON_ERROR = -4;
    private final static int RET_ERROR = -3;
    private Context context;
    private Callback<T> callback;

    private HttpRequestHelper() {
    }

    public HttpRequestHelper(Context context, Callback<T> callback) {
        this.context = context;
        this.callback = callback;
    }

    public void startGetting(final String requestUrl, final Map<String, String> params) {
        new Thread() {

            @Override
            public void run() {
                // The request is a POST despite the method name, and the reply is parsed here on
                // the worker thread before anything reaches the Handler.
                String responseMsg = DeerNetUtil.httpPost(requestUrl, params);
                parseMsg(responseMsg);
            }
        }.start();
    }


    public void startLoginGetting(final Context context, final String requestUrl, final Map<String, String> params) {
        new Thread() {
            @Override
            public void run() {
                // The login variant passes this method's context argument, not the field set by
                // the constructor.
                String responseMsg = DeerNetUtil.loginHttpPost(context, requestUrl, params);
                parseMsg(responseMsg);
            }

        }.start();
    }

    private void parseMsg(String responseMsg) {
        if (TextUtils.isEmpty(responseMsg)) {
            handler.sendEmptyMessage(CONNECT_ERROR);

        } else {

            try {
                JSONObject response = new JSONObject(responseMsg);
                LogUtil.d(TAG, "responseMsg=" + responseMsg);
                // getInt throws if "errno" is absent or not numeric, so such a reply ends in the
                // catch as PARSE_JSON_ERROR.
                int ret = response.getInt("errno");
                if (ret == 1) {
                    Object o = null;
                    if (callback != null) {
                        // A JSONException from doParse is also caught below as PARSE_JSON_ERROR;
                        // with no callback, success carries a null object.
                        o = callback.doParse(response);
                    }
                    Message message = new Message();
                    message.what = SUCCESS;
                    message.obj = o;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = RET_ERROR;
                    message.arg1 = ret;
                    // For example, errno 0 leads to onError(0, response).
                    message.obj = response;
                    handler.sendMessage(message);
                }

            } catch (Exception e) {
                LogUtil.e(e);
                handler.sendEmptyMessage(PARSE_JSON_ERROR);
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread constructing the helper, so
     * construction needs a thread with a Looper, and callbacks run there.
     */
    private final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    if (callback != null) {
                        callback.onResponse((T) msg.obj);
                    }
                    break;
                case CONNECT_ERROR:
                    if (callback != null) {
                        callback.onError(CONNECT_ERROR, null);
                    }
                    break;
                case RET_ERROR:
                    if (callback != null) {
                        callback.onError(msg.arg1, (JSONObject) msg.obj);
                    }
                    break;

                case PARSE_JSON_ERROR:
                    LogUtil.e(TAG, "doParse error...");
                    if (callback != null) {
                        callback.onError(PARSE_JSON_ERROR, null);
                    }
                    break;
                default:
                    break;

            }
        }

    };

    public interface Callback<T> {
        public void onResponse(T obj);

        public void onError(int error, JSONObject json);

        public T doParse(JSONObject json) throws JSONException;
    }
}
