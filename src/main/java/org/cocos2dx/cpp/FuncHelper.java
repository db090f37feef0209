/*
 * Reads device, SIM and app facts into static fields at start-up and offers pay helpers: an MD5
 * hex digest, a random order id, a network check and a blocking HTTP GET. The fields stay null
 * until initDeviceInfo runs. sendGet queues each request on one private worker thread and waits
 * for it, so requests run one at a time in call order.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FuncHelper {

	public static String s_providersName = null;// 运营商
	public static String s_imsi = null;
	public static String s_imei = null;
	public static String s_mac = null;
	public static String s_version = null;// 系统版本
	public static String s_model = null;// 机型
	public static String s_ratio = null;// 分辨率
	public static String s_versionName = null;

	private static final ExecutorService mNetThread = Executors.newSingleThreadExecutor();

	public static void g_log(String msg) {
		Log.d("FuncHelper", String.valueOf(msg));
	}

	// 游戏启动时读取设备信息
	public static void initDeviceInfo(Activity activity) {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		s_imsi = tm.getSubscriberId();
		s_imei = tm.getDeviceId();
		s_providersName = null;
		if (s_imsi != null) {
			// The IMSI's first five digits are its country and network code; several codes share
			// one carrier name, and an unlisted code or a null IMSI leaves the name null.
			if (s_imsi.startsWith("46000") || s_imsi.startsWith("46002") || s_imsi.startsWith("46007")) {
				s_providersName = "中国移动";
			} else if (s_imsi.startsWith("46001")) {
				s_providersName = "中国联通";
			} else if (s_imsi.startsWith("46003")) {
				s_providersName = "中国电信";
			}
		}
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		s_mac = wifi.getConnectionInfo().getMacAddress();
		s_version = Build.VERSION.RELEASE;
		s_model = Build.MODEL;
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		s_ratio = dm.widthPixels + "x" + dm.heightPixels;
		try {
			// If this throws, s_versionName keeps its earlier value (null on the first call) and
			// only the message is logged.
			s_versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			g_log(e.getMessage());
		}
	}

	public static String md5(String str) {
		try {
			// Signum 1 reads the 16-byte digest as a positive number, and %032x pads it back to 32
			// hex digits because BigInteger drops leading zeros: a digest starting with byte 0x0a
			// prints as "0a..." and not "a...".
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// 网络请求放在自己的线程里(主线程不许联网),等它返回; 失败返回""
	public static String sendGet(final String url) {
		try {
			// get() blocks the caller until the worker finishes; a timeout, an HTTP error status
			// (getInputStream throws) or an interrupt all land in the catch below.
			return mNetThread.submit(new Callable<String>() {

				@Override
				public String call() throws Exception {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					in.close();
					return out.toString("UTF-8");
				}
			}).get();
		} catch (Exception e) {
			g_log("sendGet failed: " + e);
			return "";
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getRandOrderId(String channelId) {
		// The UUID without dashes is 32 hex digits, so channel "ch" gives a 34-character id; a
		// null channelId becomes the text "null".
		return channelId + UUID.randomUUID().toString().replace("-", "");
	}
}
