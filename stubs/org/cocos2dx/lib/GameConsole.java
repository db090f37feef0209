/* The start: Robolectric hosts AppActivity with the stand-ins, and this class plays the engine's and
 * the player's part from standard input, a line at a time:
 *   <PayTool method> [int args]   calls that JNI method as the game would, e.g. BuyItemJNI 3 6 1
 *   type <text>                   types into the open dialog's field
 *   tap <button label>            taps the open dialog's button
 * It starts the game's server stand-in (GameServer). After each line it prints what the player sees,
 * what the game received and what the server received. Run it with
 * mvn -q test-compile exec:java [-Dimsi=46000...] (the SIM's IMSI; none by default). */
package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import gamehost.GameServer;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.FuncHelper;
import org.cocos2dx.cpp.PayTool;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameConsole {

	@Test
	public void play() throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(System.getProperty("imsi"));
		Map<String, Object[]> gifts = new HashMap<String, Object[]>();
		gifts.put("SOAP2026", new Object[] {11, "15个肥皂"});
		GameServer server = new GameServer(100, 1, 1, gifts);
		System.out.println("game server: rate 100, jihuo 1, libao 1, gift serial SOAP2026 -> gid 11, 15个肥皂");
		Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		System.out.println("started " + activity.getPackageName() + " " + FuncHelper.s_versionName + ", SIM: "
				+ FuncHelper.s_imsi + " " + FuncHelper.s_providersName);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		int toasts = 0, requests = 0;
		for (String line; (line = in.readLine()) != null;) {
			SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
			String[] words = line.trim().split("\\s+");
			String rest = line.trim().substring(words[0].length()).trim();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			try {
				if (words[0].equals("type")) {
					((EditText) shadowOf(dialog).getView()).setText(rest);
				} else if (words[0].equals("tap")) {
					for (int which = AlertDialog.BUTTON_NEUTRAL; which <= AlertDialog.BUTTON_POSITIVE; which++) {
						Button button = dialog.getButton(which);
						if (button != null && button.getText().toString().equals(rest)) {
							button.performClick();
						}
					}
				} else if (!words[0].isEmpty()) {
					call(words);
				}
			} catch (Exception e) {
				System.out.println("! " + e);
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				String buttons = "";
				for (int which = AlertDialog.BUTTON_NEUTRAL; which <= AlertDialog.BUTTON_POSITIVE; which++) {
					Button button = dialog.getButton(which);
					if (button != null && button.getText().length() > 0) {
						buttons += " [" + button.getText() + "]";
					}
				}
				System.out.println("dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage()
						+ " |" + buttons);
			}
			for (Intent it; (it = shadowOf(activity).getNextStartedActivity()) != null;) {
				System.out.println("opened: " + it.getAction() + " " + it.getDataString());
			}
			for (String call : GameTool.received) {
				System.out.println("game got: " + call);
			}
			GameTool.received.clear();
			for (; requests < server.requests.size(); requests++) {
				System.out.println("server got: " + server.requests.get(requests));
			}
			System.out.println("game: " + (GameTool.paused ? "paused" : "running"));
		}
	}

	private static void call(String[] words) throws Exception {
		for (Method method : PayTool.class.getMethods()) {
			if (method.getName().equals(words[0]) && method.getParameterTypes().length == words.length - 1) {
				Object[] args = new Object[words.length - 1];
				for (int i = 0; i < args.length; i++) {
					args[i] = Integer.parseInt(words[i + 1]);
				}
				method.invoke(null, args);
				return;
			}
		}
		System.out.println("! no PayTool method " + words[0] + " with " + (words.length - 1) + " int arguments");
	}
}
