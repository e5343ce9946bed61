// Stand-in for the Sina Weibo SDK's UsersAPI (user profile lookup), which no registry serves. There
// is no Weibo server here, so show reports onIOException and never a profile.
package com.sina.weibo.sdk.openapi.legacy;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.IOException;

public class UsersAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
	}

	public void show(long uid, RequestListener listener) {
		listener.onIOException(new IOException("no Weibo server to ask for user " + uid));
	}
}
