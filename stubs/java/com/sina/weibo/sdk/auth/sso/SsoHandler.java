// Stand-in for the Sina Weibo SDK's SsoHandler (sign-in through the Weibo client), which no registry
// serves. There is no Weibo client or server here, so authorize never signs anyone in: it reports
// onWeiboException at once, never onComplete. In SinaWeiboOauthActivity that shows "微博授权出错了!"
// and leaves the screen open, where its own "pass" (skip) button carries the registration on, or the
// back button returns to the settings. onCancel would tell the user he had cancelled, which he has not.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(WeiboAuthListener listener) {
		listener.onWeiboException(new WeiboException("no Weibo client or server to sign in with"));
	}

	/** authorize starts no activity, so no result here is one of ours: nothing to do. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
