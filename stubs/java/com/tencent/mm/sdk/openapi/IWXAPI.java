// Stand-in for the Tencent WeChat SDK's IWXAPI, which no registry serves (see WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean isWXAppInstalled();

	/** 向微信注册本应用,成功返回true */
	boolean registerApp(String appId);

	/** 把请求交给微信,交出去了返回true */
	boolean sendReq(BaseReq req);

	/** 把微信传来的请求或响应交给handler,intent中没有时返回false */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
