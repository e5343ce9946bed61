// Stand-in for the Sina Weibo SDK's WeiboAuth (the app's Weibo sign-in settings), which no registry
// serves. There is no Weibo server to give them to, so nothing is kept; see SsoHandler for how
// sign-in ends here.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
