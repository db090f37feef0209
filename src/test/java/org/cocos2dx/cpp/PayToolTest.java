/*
 * Runs AppActivity under Robolectric against the stubs and checks what PayTool hands the game.
 * setUp fixes the clock, clears the static state and builds the activity; each test drives a JNI
 * entry point or dialog button and runs the main looper. It then compares GameTool.received,
 * toasts, dialogs or the requests logged by a GameServer, which takes HTTP through its own proxy
 * port and is stopped in tearDown.
 */
package org.cocos2dx.cpp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.mellario.pay.sdk.SkyPayServer;

import gamehost.GameServer;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.GameTool;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pay.activity.payhandle;

@RunWith(RobolectricTestRunner.class)
public class PayToolTest {

	/**
	 * A fixed clock lets the daily sign-in test step exactly one day forward.
	 */
	private static final long NOON = 1797480000000L; // 2026-12-17 12:00 in GMT+8
	private AppActivity activity;
	private GameServer server;

	@Before
	public void setUp() {
		SystemClock.setCurrentTimeMillis(NOON);
		// GameTool and PayTool keep static state across tests, so it is reset before each one.
		GameTool.received.clear();
		GameTool.paused = false;
		PayTool.exitTimes = 0;
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	private static void idle() {
		// Runs every task posted to the main looper; answers sent through a Handler reach GameTool
		// only then.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog tap(int which) {
		// Clicks a button of the newest dialog, runs the looper and returns that dialog so a
		// caller can check whether it closed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		idle();
		return dialog;
	}

	@Test
	public void startFillsTheDeviceFactsAndHandsTheActivityToPayTool() {
		assertSame(activity, PayTool.mActivity);
		assertEquals("1.0", FuncHelper.s_versionName);
		assertTrue(FuncHelper.s_ratio.matches("\\d+x\\d+"));
	}

	@Test
	public void buyUnpaidGivesTheGameZeroAndResumesIt() {
		PayTool.BuyItemJNI(3, 6, 1);
		// The pause happens at once, while the result comes through a posted message and is seen
		// only after idle().
		assertTrue(GameTool.paused);
		idle();
		assertEquals(asList("onPause()", "nativeSetBuyResult(3, 0)", "onEnter()"), GameTool.received);
		assertFalse(GameTool.paused);
	}

	@Test
	public void buyPaidReportsTheRechargeAndGivesTheGameOne() throws Exception {
		// Rate 100 and no gifts; the SkyPayServer stub answers unpaid unless answerNextPaid was
		// called first.
		server = new GameServer(100, 1, 1, new HashMap<String, Object[]>());
		SkyPayServer.getInstance().answerNextPaid();
		PayTool.BuyItemJNI(3, 6, 1);
		idle();
		assertEquals(asList("onPause()", "nativeSetBuyResult(3, 1)", "onEnter()"), GameTool.received);
		// The server logs each recharge query; its orderid must equal the id PayTool kept for this
		// purchase.
		Map<String, String> report = server.recharges.get(0);
		assertEquals(PayTool.mOrderid, report.get("orderid"));
		assertEquals("600", report.get("price"));
		assertEquals("1", report.get("status"));
	}

	@Test
	public void activationHandsTheServersRateToTheGame() throws Exception {
		server = new GameServer(80, 1, 1, new HashMap<String, Object[]>());
		PayTool.userActiveJNI(2);
		assertEquals(asList("nativeUserActiveCallBack(2, 80)"), GameTool.received);
	}

	@Test
	public void activationWithoutAnAnswerOrANetworkGivesRateZero() throws Exception {
		// Starting then stopping a server leaves the proxy settings on a closed port, so the
		// request fails, sendGet returns "" and the game gets rate 0.
		new GameServer(80, 1, 1, new HashMap<String, Object[]>()).stop();
		PayTool.userActiveJNI(2);
		server = new GameServer(80, 1, 1, new HashMap<String, Object[]>());
		noNetwork();
		PayTool.userActiveJNI(3);
		assertEquals(asList("nativeUserActiveCallBack(2, 0)", "nativeUserActiveCallBack(3, 0)"), GameTool.received);
		// The second server logs nothing: without a network PayTool makes no request.
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void giftSerialGivesTheGiftOnce() throws Exception {
		Map<String, Object[]> gifts = new HashMap<String, Object[]>();
		// The serial holds a space and non-ASCII text, so it must survive URL encoding and the
		// server's decoding to match the gift and its sign.
		gifts.put("肥皂 2026", new Object[] {12, "50个肥皂"});
		server = new GameServer(100, 1, 1, gifts);
		claimGift("肥皂 2026");
		assertEquals("恭喜,礼包领取成功! 50个肥皂", ShadowToast.getTextOfLatestToast());
		// The gift's gid 12 arrives as a successful buy result, with no onPause before it as a
		// purchase has.
		assertEquals(asList("nativeSetBuyResult(12, 1)", "onEnter()"), GameTool.received);

		GameTool.received.clear();
		// Same serial again: the server's used set refuses it, and the game gets nothing.
		claimGift("肥皂 2026");
		assertEquals("该礼包已领取过", ShadowToast.getTextOfLatestToast());
		assertTrue(GameTool.received.isEmpty());
	}

	@Test
	public void giftSerialEmptyOrWithoutANetworkSendsNothing() throws Exception {
		server = new GameServer(100, 1, 1, new HashMap<String, Object[]>());
		claimGift("");
		assertEquals("领取系列号不能为空哦!", ShadowToast.getTextOfLatestToast());
		noNetwork();
		claimGift("SOAP2026");
		assertEquals("网络不可用,请检查网络连接!", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests.isEmpty());
	}

	private static void claimGift(String serial) {
		PayTool.LinkingJNI();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(serial);
		tap(AlertDialog.BUTTON_POSITIVE);
	}

	private void noNetwork() {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void payAnswerWithAnotherMsgCodeIsUnpaid() {
		PayTool.mPaypointNum = 4;
		// Pay answers come as what 1000 with a key=value text; msg_code 103, not the 100 the pay
		// stub sends, counts as unpaid for the stored pay point 4.
		new payhandle().obtainMessage(1000, "msg_code=103&error_code=7").sendToTarget();
		idle();
		assertEquals(asList("nativeSetBuyResult(4, 0)", "onEnter()"), GameTool.received);
	}

	@Test
	public void signInRewardsOnceADay() {
		PayTool.LinkingJNI();
		// The gift dialog's neutral button is the sign-in; its reward reaches the game as buy
		// result 11.
		tap(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("恭喜您意外获取15个肥皂！", ShadowToast.getTextOfLatestToast());
		assertEquals(asList("nativeSetBuyResult(11, 1)", "onEnter()"), GameTool.received);

		GameTool.received.clear();
		PayTool.LinkingJNI();
		tap(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("您今天已签过到了，明天再来吧！", ShadowToast.getTextOfLatestToast());
		assertTrue(GameTool.received.isEmpty());

		SystemClock.setCurrentTimeMillis(NOON + 24 * 3600 * 1000L);
		PayTool.LinkingJNI();
		tap(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(asList("nativeSetBuyResult(11, 1)", "onEnter()"), GameTool.received);
	}

	@Test
	public void aboutShowsTheVersions() {
		PayTool.LinkAboutJNI();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("关于声明", shadowOf(dialog).getTitle());
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.contains("开心捡肥皂") && message.contains("版本号：1.0")
				&& message.contains("内部版本号：32"));
	}

	@Test
	public void moreGamesOpensTheListInABrowser() {
		PayTool.LinkMoreJNI();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://api.gamehost.example/apps/soap/soap_more.php?version_code=32&channelID=daiji_gamehost",
				intent.getDataString());
	}

	@Test
	public void exitDialogCancelKeepsTheGame() {
		PayTool.ExitGameJNI();
		assertEquals("确认退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(tap(AlertDialog.BUTTON_NEGATIVE).isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void firstBackPressAsksForASecond() {
		// exitTimes was reset in setUp, so this is the first press.
		PayTool.CloseGameJNI();
		assertEquals("再按一次退出 开心捡肥皂", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void chinaMobileSimMakesTheGiftDialogPopTheFee() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// The new IMSI only takes effect when onCreate runs again, so a second activity is built;
		// it also becomes PayTool's activity.
		shadowOf(tm).setSubscriberId("460001234567890");
		Robolectric.buildActivity(AppActivity.class).setup();
		assertEquals("中国移动", FuncHelper.s_providersName);
		PayTool.LinkingJNI();
		tap(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(asList("nativePopFee(4)"), GameTool.received);
	}
}
