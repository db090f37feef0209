/*
 * Connects the native game engine to Android UI, SMS payment and a game server. Native code calls
 * the static ...JNI methods, which store the pay point, price and level in shared static fields,
 * then move to the UI thread through mActivity to show dialogs, open a browser or start
 * payactivity.pay. Results go back to native code through the three native methods: purchase and
 * gift results through payCallBack, the activation rate through nativeUserActiveCallBack, and fee
 * prompts through nativePopFee. setActivity must run before any method that touches mActivity, and
 * user_recharge reports whatever pay point and price BuyItemJNI last stored.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.Time;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.cocos2dx.lib.GameTool;
import org.json.JSONException;
import org.json.JSONObject;

import pay.activity.payactivity;

public class PayTool {

	/**
	 * Sent as a request parameter and mixed into the md5 signature strings of the gift and
	 * activation requests.
	 */
	public static final String CHANNEL_ID = "daiji_gamehost";
	/**
	 * Sent to the server with each request and also part of the gift signature string.
	 */
	public static final int version_code = 32;
	public static final String appName = "开心捡肥皂";// 游戏名
	public static final int appId = 0;// 对应游戏名的id

	public static final String UserActive_url = "http://api.gamehost.example/apps/soap/user_active.php";
	public static final String PayCallBack_url = "http://api.gamehost.example/apps/soap/user_recharge.php";
	public static final String UserGift_url = "http://api.gamehost.example/apps/soap/user_gift_active.php";
	public static final String More_url = "http://api.gamehost.example/apps/soap/soap_more.php";

	/**
	 * Every toast, dialog, intent and runOnUiThread call goes through this activity; it stays null
	 * until setActivity, so any of those calls made earlier throw NullPointerException.
	 */
	public static Activity mActivity = null;
	private static PayTool mPayTool = null;

	/**
	 * Written by BuyItemJNI and read later by skyPay and user_recharge, so they describe the
	 * purchase currently in progress.
	 */
	public static int mPaypointNum = 0;
	public static int mPrice = 0;
	// 激活到支付
	private static int mRate = 100;
	private static int mJihuo = 0;
	private static int mLibao = 0;
	private static int mPass = 0;

	public static String mOrderid = null;

	/**
	 * Time and flag of the previous back press, used by CloseGameJNI for its press-again-to-exit
	 * behaviour.
	 */
	private static long exitTime = 0L;

	static int exitTimes = 0;

	/**
	 * Synchronized so two first calls cannot create two instances; all state is static, so the
	 * instance only gives access to setActivity.
	 */
	public static synchronized PayTool getInstance() {
		if (mPayTool == null) {
			mPayTool = new PayTool();
		}
		return mPayTool;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Passes the result to native code, then GameTool.onEnter resumes the game that BuyItemJNI
	 * paused; the sign-in and gift paths also use it to grant items.
	 */
	public static void payCallBack(int paypointNum, int result) {
		nativeSetBuyResult(paypointNum, result);
		GameTool.onEnter();
		FuncHelper.g_log("========================nativeSetBuyResult Over");
	}

	/**
	 * A Toast must be created on the UI thread, so callers on JNI or network threads post it
	 * through runOnUiThread.
	 */
	public static void showMsg(final String info) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mActivity, info, Toast.LENGTH_LONG).show();
			}
		});
	}

	private static void showMore() {
		Uri uri = Uri.parse(More_url + "?version_code="
				+ version_code + "&channelID=" + CHANNEL_ID);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		mActivity.startActivity(it);
	}

	public static void showAdv(int index) {

	}

	public static void linkAdv() {

	}

	/**
	 * Builds a three-button dialog for the daily sign-in, gift code redemption and cancel; each
	 * button reports 5, 6 or 4 to nativePopFee when the carrier name matches one of three listed
	 * values.
	 */
	public static void showLinking() {
		final EditText edit = new EditText(mActivity);
		new AlertDialog.Builder(mActivity)
				.setTitle("请输入礼包系列号:")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(edit)
				.setNeutralButton("签到领奖",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								SharedPreferences signIn = mActivity
										.getSharedPreferences("signIn", Context.MODE_PRIVATE);
								// Encodes today in GMT+8 as a single integer: year times 10000,
								// plus the month made 1-based by the +1, times 100, plus the day,
								// so it changes exactly once per calendar day.
								Time time = new Time("GMT+8");
								time.setToNow();
								int today = time.year * 10000 + (time.month + 1) * 100
										+ time.monthDay;
								// The default 0 never equals a real date, so the first sign-in on
								// a device always succeeds.
								int day = signIn.getInt(
										"day",
										0);// 读取签到日期 ，默认0号为从未签到过、

								if (day != today) {// 判断今天是否签过到了
									SharedPreferences.Editor editor = signIn
											.edit();
									editor.putInt(
											"day",
											today);
									editor.commit();
									// Grants the sign-in reward by reporting pay point 11 as a
									// successful purchase.
									PayTool.payCallBack(11, 1);
									PayTool.showMsg("恭喜您意外获取15个肥皂！");
								} else {
									PayTool.showMsg("您今天已签过到了，明天再来吧！");
								}
								if (FuncHelper.s_providersName == "中国移动"
										|| FuncHelper.s_providersName == "中国联通"
										|| FuncHelper.s_providersName == "中国电信") {
									PayTool.nativePopFee(5);
								}

							}
						})
				.setPositiveButton("领取礼包",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								if (FuncHelper.isNetworkAvailable(mActivity)) {

									if (FuncHelper.s_providersName == "中国移动"
											|| FuncHelper.s_providersName == "中国联通"
											|| FuncHelper.s_providersName == "中国电信") {
										PayTool.nativePopFee(6);
									}
									// 取用户输入的礼包系列号
									String serial = edit.getText().toString();
									// An empty code is rejected before any request is built or
									// sent.
									if (serial.equals("")) {
										PayTool.showMsg("领取系列号不能为空哦!");
									} else {
										// The signature is computed over the raw serial, before
										// URL encoding.
										String tempSign = CHANNEL_ID + "#"
												+ serial + "#" + version_code
												+ "#";
										String sign = FuncHelper.md5(tempSign);

										// 系列号编码后再放入请求参数
										String encodedSerial = serial;
										// If encoding fails the raw serial is sent, so the request
										// still goes out.
										try {
											encodedSerial = URLEncoder.encode(
													serial, "UTF-8");
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}

										String http_url = UserGift_url
												+ "?channelID=" + CHANNEL_ID
												+ "&version_code="
												+ version_code + "&serial="
												+ encodedSerial + "&sign=" + sign;
										FuncHelper.g_log(http_url);
										// 发送礼包激活请求
										String json = FuncHelper
												.sendGet(http_url);
										// Defaults cover a failed parse: if code cannot be read it
										// stays 0, so the failure branch shows the default or the
										// server message.
										int code = 0;
										int gid = 0;
										String content = null;
										String info = "礼包领取失败,请稍后再试!";
										try {
											JSONObject obj = new JSONObject(
													json);
											code = obj.getInt("code");// 返回值
											info = obj.getString("msg");// 状态信息
											gid = obj.getInt("gid");// 礼包代码
											content = obj.getString("content");// 礼包内容
										} catch (JSONException e) {
											e.printStackTrace();
										}
										if (code == 1) {
											PayTool.showMsg("恭喜,礼包领取成功! "
													+ content);
											// The gift id doubles as the pay point passed to
											// native code; 0 means nothing to grant.
											if (gid > 0) {
												payCallBack(gid, code);
											}
										} else {
											PayTool.showMsg(info);
										}
									}
								} else {
									PayTool.showMsg("网络不可用,请检查网络连接!");
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (FuncHelper.s_providersName == "中国移动"
										|| FuncHelper.s_providersName == "中国联通"
										|| FuncHelper.s_providersName == "中国电信") {
									PayTool.nativePopFee(4);
								}
							}
						}).show();
	}

	/**
	 * Creates a new order id and starts an SMS payment; the price is multiplied by 100 into the
	 * smaller unit the call expects, so mPrice 6 becomes "600". Exceptions are only logged.
	 */
	public static void skyPay() {

		try {
			mOrderid = FuncHelper.getRandOrderId(CHANNEL_ID);

			payactivity.pay(mActivity/* 当前的activity */, "sms",
					"YOUR_PAY_CODE"/* app的计费代码 */, "YOUR_APP_KEY"/* appkey */,
					Integer.toString(appId)
					, Integer.toString(mPaypointNum)// paycode 计费点
					, "1"// operable 选填
					, Integer.toString(mPrice * 100)/* 金额 请注意单位是分 */// fee
					, "YOUR_CP_ID" // cpid
					,
					CHANNEL_ID,
					"1", "0", appName
					/* 该计费点的中文描述 */);
		} catch (Exception e) {
			FuncHelper.g_log(e.getMessage());
		}
	}

	/**
	 * Reports a payment outcome to the server: price and status are sent only when payResult is 1
	 * (price 0 and status 0 otherwise), msg_code carries the raw result, and the channel parameter
	 * is an md5 of channelId#imsi#orderId.
	 */
	public static void user_recharge(String channelId, String orderId,
			int payResult) {
		String sign = FuncHelper.md5(channelId + "#" + FuncHelper.s_imsi + "#"
				+ orderId);
		String http_url = null;
		try {
			http_url = PayCallBack_url + "?appName="
					+ URLEncoder.encode(appName, "UTF-8") + "&appId=" + appId
					+ "&channelId=" + channelId + "&orderid=" + orderId
					+ "&paypointNum=" + mPaypointNum + "&price="
					+ (payResult == 1 ? mPrice * 100 : 0) + "&version_code="
					+ version_code + "&msg_code=" + payResult + "&status="
					+ (payResult == 1 ? 1 : 0) + "&imsi=" + FuncHelper.s_imsi
					+ "&channel=" + sign;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		FuncHelper.g_log("回调服务器url:" + http_url);
		// A failed URL encoding leaves http_url null, and then no report is sent.
		if (http_url != null) {
			FuncHelper.sendGet(http_url);
		}
	}

	/**
	 * Called from native code: pauses the game, stores the pay point, price and level for skyPay
	 * and user_recharge, then starts the payment on the UI thread.
	 */
	public static void BuyItemJNI(int id, int prise, int pass) {
		FuncHelper.g_log("BuyItemJNI----->id:" + id + "price:" + prise);
		GameTool.onPause();
		mPaypointNum = id;
		mPrice = prise;
		mPass = pass;
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				skyPay();
			}
		});
	}

	public static void userActiveJNI(int pass) throws JSONException,
			UnsupportedEncodingException {

		// With no network, native code gets rate 0 at once and no request is made.
		if (!FuncHelper.isNetworkAvailable(mActivity)) {
			nativeUserActiveCallBack(pass, 0);
		} else {
			// The signature joins channel, level, MAC and IMSI with no separators, unlike the gift
			// signature.
			String tempSign = CHANNEL_ID + pass + FuncHelper.s_mac
					+ FuncHelper.s_imsi;
			String sign = FuncHelper.md5(tempSign);
			String http_url = UserActive_url + "?appId=" + appId + "&appName="
					+ URLEncoder.encode(appName, "UTF-8") + "&channelId="
					+ CHANNEL_ID + "&pass=" + pass + "&imsi="
					+ FuncHelper.s_imsi + "&imei=" + FuncHelper.s_imei
					+ "&mac=" + FuncHelper.s_mac + "&version="
					+ URLEncoder.encode(FuncHelper.s_version, "UTF-8")
					+ "&device="
					+ URLEncoder.encode(FuncHelper.s_model, "UTF-8")
					+ "&ratio=" + FuncHelper.s_ratio + "&channel=" + sign
					+ "&version_code=" + version_code;
			FuncHelper.g_log(http_url);
			String result = FuncHelper.sendGet(http_url);
			FuncHelper.g_log(result);

			mPass = pass;

			// Any missing field among rate, jihuo and libao zeroes all three, so native code then
			// receives rate 0.
			try {
				JSONObject obj = new JSONObject(result);
				mRate = obj.getInt("rate");
				mJihuo = obj.getInt("jihuo");
				mLibao = obj.getInt("libao");

			} catch (JSONException e) {
				mRate = 0;
				mJihuo = 0;
				mLibao = 0;
				e.printStackTrace();
			}

			FuncHelper.g_log(mRate + "--" + mJihuo + "--" + mLibao + "--"
					+ mPass);

			nativeUserActiveCallBack(pass, mRate);
		}

	}

	/**
	 * The first call shows the toast, because exitTime starts at 0, and sets exitTimes to 1; once
	 * it is 1, any later call finishes the activity and ends the process at once.
	 */
	public static void CloseGameJNI() {
		if (exitTimes == 1) {
			mActivity.finish();
			System.exit(0);
		}
		FuncHelper.g_log("===============================closeGame："
				+ exitTime);
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			showMsg("再按一次退出 开心捡肥皂");
			exitTime = System.currentTimeMillis();
			exitTimes = 1;
			FuncHelper.g_log("======再按一次退出 开心捡肥皂：" + exitTime);
		} else {
			FuncHelper.g_log("======正式退出");
			mActivity.finish();
			System.exit(0);
		}
	}

	public static void LinkMoreJNI() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showMore();
			}
		});
	}

	public static void LinkAboutJNI() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showAbout();
			}
		});
	}

	private static void showAbout() {
		new AlertDialog.Builder(mActivity)
				.setTitle("关于声明")
				.setMessage(
						"中文名称："
								+ appName
								+ " \n应用类型：益智休闲类 \n版本号："
								+ FuncHelper.s_versionName
								+ "\n内部版本号："
								+ version_code
								+ "\n免责声明： 本游戏的所有内容，包括游戏中使用的文字，图片等内容均为所有者的个人态度或立场，解释权归开发者所有。")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								FuncHelper.g_log("===close showAbout");

							}
						}).show();
	}

	public static void ExitGameJNI() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showExit(true);
			}
		});
	}

	/**
	 * True shows a confirm dialog whose positive button exits; false exits without asking.
	 */
	private static void showExit(boolean isConfirm) {
		if (isConfirm) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage("确认退出吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mActivity.finish();
							System.exit(0);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			mActivity.finish();
			System.exit(0);
		}
	}

	// 发送礼包激活界面弹出请求
	public static void LinkingJNI() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showLinking();
			}
		});
	}

	public static void LinkAdvJNI() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				linkAdv();
			}
		});
	}

	public static void ShowAdvJNI(int index) {

	}

	/**
	 * Always returns -1 to native code.
	 */
	public static int getMusicstateJNI() {
		return -1;
	}

	/**
	 * Implemented in the game's native library; status values 4, 5 and 6 come from the three
	 * buttons in showLinking.
	 */
	static native void nativePopFee(int status);

	static native void nativeSetBuyResult(int payIndex, int result);

	static native void nativeUserActiveCallBack(int pass, int jihuo);
}
