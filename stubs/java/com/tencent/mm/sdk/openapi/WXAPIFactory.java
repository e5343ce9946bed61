// Stand-in for the Tencent WeChat SDK's WXAPIFactory, which no registry serves. The IWXAPI it makes
// looks for the WeChat app on the device, but has no way to talk to it: it sends nothing and registers
// nothing. What WeChat would hand back comes in an intent in this stand-in's own form (extras):
// int "wx.errCode" is a share's result, given to onResp; String "wx.extInfo" is a message to show
// (ShowMessageFromWX.Req holding a WXAppExtendObject with that extInfo), given to onReq.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {

	/** WeChat 客户端的包名 */
	private static final String WECHAT_PACKAGE = "com.tencent.mm";
	/** 分享结果(int)、要展示的消息(String)在 intent 里的名字 */
	public static final String EXTRA_ERR_CODE = "wx.errCode", EXTRA_EXT_INFO = "wx.extInfo";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent.hasExtra(EXTRA_ERR_CODE)) {
					BaseResp resp = new BaseResp() {
					};
					resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
					handler.onResp(resp);
					return true;
				}
				if (intent.hasExtra(EXTRA_EXT_INFO)) {
					WXAppExtendObject obj = new WXAppExtendObject();
					obj.extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
					ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
					req.message = new WXMediaMessage();
					req.message.mediaObject = obj;
					handler.onReq(req);
					return true;
				}
				return false;
			}
		};
	}
}
