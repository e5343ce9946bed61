/*
 * Lets the user authorize a Weibo account through the SDK's single sign-on flow. It then fetches
 * that user's profile with the new token, posts the profile and token details to the app's server,
 * and moves on to the next screen. Tapping the authorize view creates the loading dialog and the
 * SsoHandler. onActivityResult hands the returned result to that handler, which calls back
 * onComplete, onCancel or onWeiboException here. onComplete runs UsersAPI.show, whose callback
 * uploads through DataUploader, and the upload's onFinish starts the next activity. The
 * FROM_SETTING extra picks between settings mode and registration mode, which differ in visible
 * buttons, analytics events, the bind flag and the target screen.
 */
package com.norsazo.focus.activity.sns;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.activity.lead.RegisterChooseJobActivity;
import com.norsazo.focus.activity.lead.RegisterWebsiteActivity;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.http.DataUploader;
import com.norsazo.focus.commom.http.PostParameter;
import com.norsazo.focus.utils.LoadingDialog;
import com.norsazo.focus.utils.TimeUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.UsersAPI;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * weibo sdk oauth
 */
public class SinaWeiboOauthActivity extends BaseActivity implements View.OnClickListener,
		WeiboAuthListener {

	/**
	 * Intent extra key for settings mode; onFinish also passes the current value on to the next
	 * screen so it knows which flow it is in.
	 */
	public static final String FROM_SETTING = "from_setting";

	private View back;
	private View pass;
	// 新浪微博授权
	private View sinaOauth;
	// 是否从设置页进入
	private boolean isSetting = false;
	// 微博授权认证类
	private WeiboAuth weiboAuth;
	/**
	 * Created on each authorize tap; until the first tap it is null, so onActivityResult ignores
	 * any result that arrives before then.
	 */
	private SsoHandler ssoHandler;

	/**
	 * Created in onClick, not onCreate, so onComplete and the request callbacks rely on the
	 * authorize tap having happened first.
	 */
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_weibo_oauth);
		// Must be read before initView, which uses it to decide which buttons are visible.
		isSetting = getIntent().getBooleanExtra(FROM_SETTING, false);
		initView();
		// The third argument is a comma-separated list of permission scopes requested during
		// authorization.
		weiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
				"http://feed.example/callback",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
	}

	private void initView() {
		pass = findViewById(R.id.pass);
		sinaOauth = findViewById(R.id.sina_oauth);
		back = findViewById(R.id.back_btn);
		// In settings mode the skip view is hidden and back is shown; in registration mode only an
		// analytics event is sent, and the layout's default visibility applies.
		if (isSetting) {
			pass.setVisibility(View.GONE);
			back.setVisibility(View.VISIBLE);
		} else {
			MobclickAgent.onEvent(this, "reg_sina_oauth");
		}
		back.setOnClickListener(this);
		pass.setOnClickListener(this);
		sinaOauth.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == pass) {
			Intent intent = new Intent(this, RegisterChooseJobActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			MobclickAgent.onEvent(this, "reg_sina_oauth_pass");
		} else if (v == sinaOauth) {
			// The dialog is only created here; onComplete shows it once a valid token arrives.
			loadingDialog = LoadingDialog.createDialog(this);
			ssoHandler = new SsoHandler(this, weiboAuth);
			ssoHandler.authorize(this);

		} else if (back == v) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO returns through the activity result, and authorizeCallBack turns it into a call to
		// one of this activity's WeiboAuthListener methods.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCancel() {
		Toast.makeText(this, "取消微博授权!", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onComplete(Bundle values) {
		final Oauth2AccessToken oauth = Oauth2AccessToken.parseAccessToken(values);
		// The raw expires_in string from the bundle is later uploaded as is, next to the formatted
		// expirationDate.
		String expiresIn = values.getString("expires_in");
		// If the session is not valid, nothing further happens: no toast is shown and the dialog
		// is never displayed.
		if (oauth.isSessionValid()) {
			loadingDialog.setMessage("上传中...").show();
			Toast.makeText(this, "授权成功!", Toast.LENGTH_SHORT).show();
			final Date requestDate = new Date();
			UsersAPI usersAPI = new UsersAPI(oauth);
			// The target screen is chosen now but started only after the upload succeeds; final so
			// the nested callbacks can capture it.
			final Intent intent = new Intent();
			
			if (isSetting) {
				// The bind flag is set as soon as the token is valid, before the profile fetch or
				// the upload has succeeded.
				Constant.IS_SINA_BIND = true;
				intent.setClass(this, RegisterWebsiteActivity.class);
			} else {
				MobclickAgent.onEvent(this, "reg_sina_oauth_over");
				// 获取SNS资料，为推荐专辑获取内容
				intent.setClass(this, RegisterChooseJobActivity.class);
			}
			// The uid string is parsed to a long here, so a non-numeric uid throws
			// NumberFormatException before any request is made.
			usersAPI.show(Long.parseLong(oauth.getUid()), new RequestListener() {

				@Override
				public void onIOException(IOException e) {
					// IO failures take the same path as SDK errors: dismiss the dialog and show
					// the failure toast.
					onError(null);
				}

				@Override
				public void onError(WeiboException e) {
					// RequestListener 可能在 SDK 的线程上回调,提示回到主线程显示
					loadingDialog.dismiss();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(SinaWeiboOauthActivity.this, "获取微博资料失败!", Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void onComplete4binary(ByteArrayOutputStream responseOS) {

				}

				@Override
				public void onComplete(String response) {
					try {
						// optString returns an empty string for a missing key, so a response
						// without screen_name or profile_image_url uploads empty values.
						JSONObject json = new JSONObject(response);
						String snsBlogName = "sina";
						String snsNickName = json.optString("screen_name");
						String snsUserId = oauth.getUid();
						String sns_token = oauth.getToken();
						// The result depends only on the token's expiry time, which is treated as
						// epoch milliseconds and formatted by TimeUtils.
						String expirationDate = getExpirationDate(requestDate, oauth.getExpiresTime());
						String snsHeadPic =  json.optString("profile_image_url");
						
						PostParameter p_snsBlogName = new PostParameter("snsBlogName", snsBlogName);
						PostParameter p_snsNickName = new PostParameter("snsNickName", snsNickName);
						PostParameter p_snsUserId = new PostParameter("snsUserId", snsUserId);
						PostParameter p_sns_token = new PostParameter("sns_token", sns_token);
						PostParameter p_expiresIn = new PostParameter("expiresIn", expiresIn);
						PostParameter p_expirationDate = new PostParameter("expirationDate", expirationDate);
						PostParameter p_snsHeadPic = new PostParameter("snsHeadPic", snsHeadPic);
						// The method parameter selects the server action; the array order is the
						// order the parameters are sent in.
						PostParameter p_method = new PostParameter("method", "submitSnsInfo");
						PostParameter[] p_array = new PostParameter[] { p_snsHeadPic, p_snsBlogName, p_snsNickName, p_snsUserId, p_sns_token, p_expiresIn, p_expirationDate, p_method};
						new DataUploader().upload("http://androidapi.example/focus/reg/registerQuestion", p_array, SinaWeiboOauthActivity.this, new DataUploader.UploadListener() {
							
							@Override
							public void onFinish(String source) {
								// The server's raw response goes to the next screen as the
								// sns_recomment extra.
								intent.putExtra("sns_recomment", source);
								intent.putExtra(FROM_SETTING, isSetting);
								loadingDialog.dismiss();
								startActivity(intent);
								overridePendingTransition(R.anim.slide_right_in,
										R.anim.slide_left_out);
							}
							
							@Override
							public void onFail(String msg) {
								// On failure the user stays on this screen, and a new upload needs
								// a fresh authorization.
								loadingDialog.dismiss();
								Toast.makeText(SinaWeiboOauthActivity.this, "上传失败!", Toast.LENGTH_SHORT).show();
							}
						});
					} catch (Exception e) {
						// JSON parse errors and anything thrown while building the upload are only
						// printed.
						e.printStackTrace();
					}
				}

				private String getExpirationDate(Date requestDate,
						long expiresIn) {
					Calendar ca = Calendar.getInstance();
					ca.setTimeInMillis(expiresIn);
					return TimeUtils.dateToString(ca.getTime());
				}
			});
		}
	}

	@Override
	public void onWeiboException(WeiboException arg0) {
		// The dialog was created but never shown on this path, so there is nothing to dismiss.
		Toast.makeText(this, "微博授权出错了!", Toast.LENGTH_SHORT).show();
	}

}
