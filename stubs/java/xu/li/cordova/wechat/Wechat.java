// Stand-in for Cordova's WeChat plugin (see README): the page's call sets both.
package xu.li.cordova.wechat;

import com.tencent.mm.sdk.openapi.IWXAPI;

import org.apache.cordova.CallbackContext;

public class Wechat {
	public static IWXAPI wxAPI;
	public static CallbackContext currentCallbackContext;
}
