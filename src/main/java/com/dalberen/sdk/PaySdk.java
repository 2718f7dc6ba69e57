package com.dalberen.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dalberen.util.LogUtil;
import com.dalberen.util.TipsUtil;
import com.payment.client.PayClient;
import com.payment.client.PayOrder;

/**
 * 支付: the order goes to the payment service's client on a worker thread; the outcome is shown as
 * a tip on the main thread.
 */
public class PaySdk {
	private static final String TAG = "PaySdk";
	private static PaySdk _instance = null;
	private final Handler _handler = new Handler(Looper.getMainLooper());
	
	private PaySdk(){}
	
	public static synchronized PaySdk getInstance(){
		if(_instance == null){
			_instance = new PaySdk();
		}
		return _instance;
	}
	
	/**
	 * Returns at once; each call starts its own thread, and the tip is shown later through the
	 * main-thread handler.
	 */
	public void pay(final Activity activity, String subject, String body, String price, String orderId){
		final PayOrder order = new PayOrder(subject, body, price, orderId);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Blocks this worker thread until the payment client returns; only its true/false
				// outcome is kept.
				final boolean paid = PayClient.pay(order);
				_handler.post(new Runnable() {
					
					@Override
					public void run() {
						LogUtil.d(TAG, "orderId=" + order.getOrderId() + ",paid=" + paid);
						TipsUtil.showTips(activity, paid ? "支付成功" : "支付失败");
					}
				});
			}
		}).start();
	}
}
