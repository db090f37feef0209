/* Stand-in for the SMS pay SDK (a billing service, not rebuilt here). It signs the order from its
 * fields and answers the handler as the SDK does (what=1000, "key=value&..."), always UNPAID: no
 * money can be taken here. Only a test's own call to answerNextPaid() makes the next order paid. */
package com.mellario.pay.sdk;

import android.app.Activity;
import android.os.Handler;

import org.cocos2dx.cpp.FuncHelper;

public class SkyPayServer {

	public static final int MSG_WHAT_TO_APP = 1000;
	private static SkyPayServer sInstance = null;
	private Handler mHandler = null;
	private boolean mNextPaid = false;

	public static synchronized SkyPayServer getInstance() {
		if (sInstance == null) {
			sInstance = new SkyPayServer();
		}
		return sInstance;
	}

	public void init(Handler handler) {
		mHandler = handler;
	}

	public String getSignOrderString(SkyPaySignerInfo info) {
		String order = "merchantId=" + info.merchantId + "&appId=" + info.appId + "&appName=" + info.appName
				+ "&appVersion=" + info.appVersion + "&payType=" + info.payType + "&price=" + info.price
				+ "&orderId=" + info.orderId;
		return order + "&merchantSign=" + FuncHelper.md5(order + "&key=" + info.merchantPasswd);
	}

	/** For tests only: the next order is answered as paid. */
	public void answerNextPaid() {
		mNextPaid = true;
	}

	public void startActivityAndPay(Activity activity, String orderInfo) {
		String price = "0";
		for (String pair : orderInfo.split("&")) {
			if (pair.startsWith("price=")) {
				price = pair.substring("price=".length());
			}
		}
		String answer = "msg_code=100&pay_status=" + (mNextPaid ? "102" : "101") + "&pay_price=" + price
				+ (mNextPaid ? "" : "&error_code=1");
		mNextPaid = false;
		mHandler.obtainMessage(MSG_WHAT_TO_APP, answer).sendToTarget();
	}
}
