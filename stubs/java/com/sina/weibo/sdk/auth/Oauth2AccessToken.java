// Stand-in for the Sina Weibo SDK's Oauth2AccessToken, which no registry serves. It reads the OAuth2
// fields of a sign-in answer ("uid", "access_token", "expires_in" in seconds, as the caller reads
// it too); the expiry time is kept in milliseconds.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	private String uid = "";
	private String token = "";
	private long expiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken oauth = new Oauth2AccessToken();
		if (values != null) {
			oauth.uid = values.getString("uid", "");
			oauth.token = values.getString("access_token", "");
			String expiresIn = values.getString("expires_in");
			if (!TextUtils.isEmpty(expiresIn)) {
				oauth.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
			}
		}
		return oauth;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
