/*
 * Routes WeChat callbacks. onCreate builds the API handle and passes the launching intent to it,
 * which calls back onReq for requests coming from WeChat or onResp for the result of this app's
 * earlier request. A request either opens MainActivity or goes to a content page chosen by a "cid"
 * value in the message's extension JSON. A response shows a toast and, on success, records a
 * share, choosing the timeline or chat channel from Constant.isTimelines. The activity then closes
 * itself, since it only routes.
 */
package com.norsazo.focus.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.norsazo.focus.activity.MainActivity;
import com.norsazo.focus.activity.Splash;
import com.norsazo.focus.activity.focus.DetailActivity;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.Tongji;
import com.norsazo.focus.utils.Trace;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//第二个参数是指你应用在微信开放平台上的APPID，如果第三个参数为true，则不论isWXAppInstalled结果如何都注册到微信
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // The handler must be registered here so that onReq or onResp runs for the intent that
        // launched this activity.
        api.handleIntent(getIntent(), this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
        switch (req.getType()) {
		case 3: // 微信请求获取消息
			 Intent intent = new Intent(this, MainActivity.class);
			 this.startActivity(intent);
	         this.finish();
			break;
		case 4: // 微信请求展示消息
			this.goToDetail(req);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 跳转到内容详情页
	 */
	private void goToDetail(BaseReq req){
		ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
        WXMediaMessage wxMsg = showReq.message;      
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;      
        String extJson = obj.extInfo;
        try {
			JSONObject json = new JSONObject(extJson);
			// Both conditions are needed for the content page. For example, {"cid":12} with
			// HAS_LOGIN true opens DetailActivity with contentId 12, while a missing cid or a
			// logged-out user gets Splash.
			if (json.has("cid") && Constant.HAS_LOGIN) {
				Intent intent = new Intent(this, DetailActivity.class);
				// optInt gives 0 when cid is present but not numeric.
				intent.putExtra("contentId", json.optInt("cid"));
				this.startActivity(intent);
				
			} else {
				Intent intent = new Intent(this, Splash.class);
				this.startActivity(intent);
			}
			// Not reached when the JSON fails to parse; the catch below closes the activity then.
			this.finish();
		} catch (Exception e) {
			e.printStackTrace();
			this.finish();
		}
		
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		String result = null;
		Trace.log("resp:" + resp);
		// 微信返回码:0 成功 -2 用户点击取消并返回 -4 验证失败
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "操作成功";
			Tongji tongji = new Tongji(this);
			if (Constant.isTimelines) {
				// The share is recorded against Constant.weChatShareContentId.
				tongji.shareContent("timeline", 0, Constant.weChatShareContentId, "");
			} else {
				tongji.shareContent("wechat", 0, Constant.weChatShareContentId, "");
			}
			
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "验证失败";
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// A cancelled share shows no toast, but the activity still finishes below.
			break;
		default:
			result = "未知错误";
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		}
		finish();
	}
}
