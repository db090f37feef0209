/* Stand-in for the game's C++ side of PayTool's native methods: a Robolectric shadow (registered in
 * robolectric.properties) that records each call as the game would receive it. */
package org.cocos2dx.lib;

import org.cocos2dx.cpp.PayTool;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PayTool.class)
public class GameNatives {

	@Implementation
	protected static void nativePopFee(int status) {
		GameTool.received.add("nativePopFee(" + status + ")");
	}

	@Implementation
	protected static void nativeSetBuyResult(int payIndex, int result) {
		GameTool.received.add("nativeSetBuyResult(" + payIndex + ", " + result + ")");
	}

	@Implementation
	protected static void nativeUserActiveCallBack(int pass, int jihuo) {
		GameTool.received.add("nativeUserActiveCallBack(" + pass + ", " + jihuo + ")");
	}
}
