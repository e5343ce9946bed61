/*
 * Fetches an invite code from the server, then opens the SMS app with an invite or article-share
 * message built from it and logs the send to analytics and Tongji. All work starts in the
 * constructor: a loading dialog shows while the request runs and is hidden whether it finishes or
 * fails.
 */
package com.norsazo.focus.commom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.utils.LoadingDialog;
import com.norsazo.focus.utils.UrlUtility;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetInviteCodeAndSend {
	/**
	 * Values for the from argument; any value other than FROMINVITE builds the share message, and
	 * any value other than FROMSHARE is logged as a phone invite.
	 */
	public final static int FROMINVITE=1;
	public final static int FROMSHARE=2;
	private DataLoader dataLoader = new DataLoader();
	private LoadingDialog loadingDialog;
	public GetInviteCodeAndSend(final Context context, final int from, final int contentId,final String phoneNum){
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("method", "getInviteCode");
		String url = UrlUtility.getUrl("http://androidapi.feedapp.example/focus/inviteCode", params);  
		// The context must be an Activity, or the cast throws; the dialog is shown on its parent
		// activity when it has one.
		loadingDialog=LoadingDialog.createDialog((((Activity) context).getParent()!=null)?(((Activity) context).getParent()):context);
		loadingDialog.setMessage("正在跳转...").show();
		dataLoader.getData(url, context, new DataLoader.DataListener() {

			@Override
			public void onFinish(String source) {
				loadingDialog.hideDialog();
				try {
					JSONObject json = new JSONObject(source);				
					String inviteCode=json.optString("inviteCode");
					String encodeCode=json.optString("encodeCode");
					String msg;
					if(from==FROMINVITE){
						MobclickAgent.onEvent(context, "invite", "短信邀请");
						msg="我在使用侃侃,一款全新资讯理念打造的熟人社交应用,我的侃侃邀请码："+inviteCode+"(24小时内有效),应用下载地址:http://feed.feedapp.example/download?encodeCode="+encodeCode;
					}else{
						MobclickAgent.onEvent(context, "share", "短信分享给朋友");
						msg="我在侃侃上看到篇有趣的文章，分享给你。http://feed.feedapp.example/news?encodeCode="+encodeCode+"&contentId="+contentId+"\n。我的侃侃邀请码："+inviteCode+"(24小时内有效),应用下载地址:http://feed.feedapp.example/download?encodeCode="+encodeCode+"\n。";
					}	
					Uri smsToUri;
					// A null phone number gives a bare smsto: URI, so the SMS app opens with no
					// recipient filled in.
					if(phoneNum!=null){
					 smsToUri = Uri.parse("smsto:"+phoneNum);}
					else{smsToUri = Uri.parse("smsto:");}
					Intent mIntent = new Intent( android.content.Intent.ACTION_SENDTO, smsToUri);
					mIntent.putExtra("sms_body", msg);
					((Activity) context).startActivityForResult(mIntent, 10086);
					Tongji tongji=new Tongji(context);
					if(from==FROMSHARE){
						tongji.shareContent("sms", 0, contentId,inviteCode);
					}else{
						tongji.phoneInvite("", inviteCode,contentId);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFail(String msg) {
				loadingDialog.hideDialog();

			}

		});
	}

}
