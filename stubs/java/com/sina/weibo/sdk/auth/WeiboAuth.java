// Stand-in for the Sina Weibo SDK's WeiboAuth (the app's Weibo sign-in settings), which no registry
// serves. It only keeps what the app gives it; see SsoHandler for how sign-in ends here.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	private Context context;
	private String appKey, redirectUrl, scope;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.context = context;
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}
}
