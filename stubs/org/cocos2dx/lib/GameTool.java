/* Stand-in for the cocos2d-x game (C++, not rebuilt here): it records whether the game is paused
 * and what the game receives: these calls, and PayTool's native methods through GameNatives. */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class GameTool {

	public static boolean paused = false;
	public static final List<String> received = new ArrayList<String>();

	public static void onPause() {
		paused = true;
		received.add("onPause()");
	}

	public static void onEnter() {
		paused = false;
		received.add("onEnter()");
	}
}
