/*
 * Handles payment results on the Handler's thread. For message 1000 it splits the callback string
 * into a map and checks msg_code. It then reads pay_status, pay_price and error_code and logs the
 * outcome. On status 102 it records a recharge with PayTool. Every 1000 message that parses ends
 * with PayTool.payCallBack, which gets 1 on success and 0 otherwise. Other message codes are
 * ignored.
 */
package pay.activity;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.cpp.FuncHelper;
import org.cocos2dx.cpp.PayTool;

public class payhandle extends Handler{
	
	public static final String STRING_PAY_STATUS = "pay_status";
	public static final String STRING_PAY_PRICE = "pay_price";
	public static final String STRING_ERROR_CODE = "error_code";
	public static final String STRING_CHARGE_STATUS = "3rdpay_status";
	public static final String STRING_MSG_CODE = "msg_code";
	
	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		switch(message.what){
		    case 1000: {
                // callback info is "key=value&key=value..."
                String strCallbackInfo = (String) message.obj;
                Map<String, String> callbackInfo = new HashMap<String, String>();
                // Splitting on both separators gives tokens that alternate key and value, so
                // "msg_code=100&pay_status=102" becomes [msg_code, 100, pay_status, 102], and each
                // pair goes into the map.
                String[] strArg= strCallbackInfo.split("&|=");
                for(int i=0; i< strArg.length; i=i+2){
                	callbackInfo.put(strArg[i], strArg[i+1]);
                }
                
                int totalMoney=0;
                int chargeStatus=0;
                int orderStatus=0;
                boolean OcharChk=false;
                
                // msg_code must be present and numeric. Only code 100 leads to reading the status
                // fields, and any other code is treated as a failure.
                if(Integer.parseInt(callbackInfo.get(STRING_MSG_CODE))==100){
                	String strSTATUS=callbackInfo.get(STRING_PAY_STATUS);
                	if(strSTATUS!=null){
                		orderStatus = Integer.parseInt(callbackInfo.get(STRING_PAY_STATUS));
                		totalMoney = Integer.parseInt(callbackInfo.get(STRING_PAY_PRICE));
                		
                		if(callbackInfo.get(STRING_ERROR_CODE)!=null){
                    		chargeStatus = Integer.parseInt(callbackInfo.get(STRING_ERROR_CODE));
                    	}
                		// Only 101 and 102 are acted on. Any other status leaves OcharChk false,
                		// so it is reported as a failure.
                		switch(orderStatus){
                			case 101:{
                				FuncHelper.g_log("付费失败！原因1："+chargeStatus);
                				OcharChk=false;
                				break;
                			}
                			case 102:{
                				OcharChk=true;
                				// pay_price is divided by 100 with integer division, so 650 logs
                				// as 6.
                				FuncHelper.g_log("付费成功:---"+totalMoney/100+"元");
								PayTool.getInstance();
								PayTool.user_recharge("daiji_momomeet",PayTool.mOrderid, 1);


                				break;
                			}
                		}
                	}
                }
                else{
                	// On this path error_code is read directly, so it must be present.
                	chargeStatus=Integer.parseInt(callbackInfo.get(STRING_ERROR_CODE));
                	FuncHelper.g_log("付费失败！原因2333："+chargeStatus);
                }
                
                PayTool.getInstance();
                // This runs whatever the outcome, reporting the stored pay point number with 1 for
                // status 102 and 0 for anything else.
                PayTool.payCallBack(PayTool.mPaypointNum,(OcharChk == true) ? 1:0 );
            }
		        break;
		}
	}
}
