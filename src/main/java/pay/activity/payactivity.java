/*
 * Starts a payment through SkyPayServer. Each call creates a new payhandle and registers it with
 * the server, then fills SkyPaySignerInfo with the given merchant, app and price values and the
 * order id held in PayTool.mOrderid. It gets a signed string from the server, appends it to a
 * key=value order string joined by ampersands, and launches the payment screen. The result comes
 * back later to the registered payhandle. Static fields keep the values of the latest call.
 */
package pay.activity;

import android.app.Activity;

import com.mellario.pay.sdk.SkyPayServer;
import com.mellario.pay.sdk.SkyPaySignerInfo;

import org.cocos2dx.cpp.PayTool;

public class payactivity {
    /**SKy支付**/
    private static payhandle mPayHandler = null;
	public static String order_id = null;
	public static String token = "YOUR_TOKEN";


    private static SkyPayServer mSkyPayServer = null;
    private static String mOrderInfo = null;
    private static final String ORDER_INFO_PAY_METHOD = "payMethod";
    private static final String ORDER_INFO_CHANNEL_ID = "channelId";
    private static final String ORDER_INFO_SYSTEM_ID = "systemId";
    private static final String ORDER_INFO_PAY_POINT_NUM = "payPointNum";
    private static final String ORDER_INFO_GAME_TYPE = "gameType";
    private static final String ORDER_INFO_ORDER_DESC = "orderDesc";
    private static final String ORDER_INFO_PRODUCT_NAME = "productName";

	public static void pay(Activity ACTIVITY,String PAYMETHOD,String MERCHANTPASSWD,String MERCHANTID,String APPID,String PAYPOINTNUM,String VERSION,String PRICE,String SYSTEMID,String CHANNELID,String PAYTYPE,String GAMETYPE,String APPNAME) {

        // A new handler is registered on every call, so the handler registered by the latest pay
        // call receives the result.
        mPayHandler = new payhandle();
        mSkyPayServer = SkyPayServer.getInstance();
        mSkyPayServer.init(mPayHandler);

        /**SKy支付end**/


        String signInfo = null;
        String merchantPasswd = null;
        String MerchantId = null;
        String payMethod = null;
        String AppId = null;
        String Version = null;
        String AppName = null;
        String PayType = null;
        String SystemId = null;
        String ChannelId = null;
        String Price = null;

		/* common info */
        merchantPasswd = MERCHANTPASSWD;
        MerchantId = MERCHANTID;
        
		// Returning here skips the launch, so no result reaches payhandle, and order_id keeps the
		// value from the earlier call.
		if ((MerchantId == null) || (merchantPasswd == null)) {
			return;
		}

		AppId = APPID;

		payMethod = PAYMETHOD;

		// PayTool.mOrderid must be set before pay is called, because this is the id that goes into
		// the signed order.
		order_id = PayTool.mOrderid;

		AppName = APPNAME;

		Version = VERSION;

		SystemId = SYSTEMID;

		Price = PRICE;

		ChannelId = CHANNELID;

		PayType = PAYTYPE;

		SkyPaySignerInfo skyPaySignerInfo = new SkyPaySignerInfo();
		skyPaySignerInfo.setMerchantPasswd(merchantPasswd);
		skyPaySignerInfo.setMerchantId(MerchantId);
		skyPaySignerInfo.setAppId(AppId);
		skyPaySignerInfo.setAppName(AppName);
		skyPaySignerInfo.setAppVersion(Version);
		skyPaySignerInfo.setPayType(PayType);
		skyPaySignerInfo.setPrice(Price);
		skyPaySignerInfo.setOrderId(order_id);
		/* commone info -> end */

		/* order info -> begin */

		String PayPointNum = PAYPOINTNUM;

		String GameType = GAMETYPE;

		String OrderDesc = "流畅的操作体验，劲爆的超控性能，无与伦比的超级必杀，化身斩妖除魔的英雄，开启你不平凡的游戏人生！！需花费N.NN元。";


		/* order info -> end */

		signInfo = mSkyPayServer.getSignOrderString(skyPaySignerInfo);

		// Values are joined without encoding, giving for example
		// payMethod=A&systemId=B&channelId=C&payPointNum=D&gameType=E&orderDesc=...&useAppUI=true&
		// followed by the signed string.
		mOrderInfo = ORDER_INFO_PAY_METHOD + "=" + payMethod + "&"
				+ ORDER_INFO_SYSTEM_ID + "=" + SystemId + "&"
				+ ORDER_INFO_CHANNEL_ID + "=" + ChannelId + "&"
				+ ORDER_INFO_PAY_POINT_NUM + "=" + PayPointNum + "&"
				+ ORDER_INFO_GAME_TYPE + "=" + GameType + "&"
				+ ORDER_INFO_ORDER_DESC + "=" + OrderDesc + "&"
				+ "useAppUI=true" + "&" + signInfo;

		// The payment runs inside the SDK screen, and its outcome is handled by payhandle under
		// message code 1000.
		mSkyPayServer.startActivityAndPay(ACTIVITY, mOrderInfo);
	}

}
