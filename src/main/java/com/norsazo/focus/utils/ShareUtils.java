package com.norsazo.focus.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.norsazo.focus.R;
import com.norsazo.focus.commom.Constant;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信分享(好友或朋友圈)。Constant.isTimelines 和 Constant.weChatShareContentId 记下这次分享,
 * WXEntryActivity 收到微信的结果时读取;消息是 WXAppExtendObject,extInfo 的 JSON 中 "cid" 是内容ID,
 * 从微信打开消息时 WXEntryActivity 凭它打开详情。发不出去时 handler 收到 what 为 SHARE_FAIL、obj 为原因,
 * 没有 handler 时直接 Toast。
 */
public class ShareUtils {

	public enum SnsType {
		Weixin, Timelines
	}

	public static final int SHARE_FAIL = 300;

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final int THUMB_SIZE = 100;
	private static final int DESCRIPTION_LENGTH = 100;

	private Context context;
	private SnsType snsType;
	private Handler handler;
	private IWXAPI api;

	private ShareUtils(Context context, SnsType snsType, Handler handler) {
		this.context = context;
		this.snsType = snsType;
		this.handler = handler;
		api = WXAPIFactory.createWXAPI(context, APP_ID, false);
	}

	public static ShareUtils getInstance(Context context, SnsType snsType, Handler handler) {
		return new ShareUtils(context, snsType, handler);
	}

	/**
	 * 分享一条内容,picUrl 为缩略图
	 */
	public void shareImage(final int contentId, final String title, final String content,
			final String picUrl) {
		if (!prepare(contentId)) {
			return;
		}
		new Thread() {
			public void run() {
				JSONObject ext = new JSONObject();
				try {
					ext.put("cid", contentId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String desc = TextUtils.isEmpty(content) ? "" : Html.fromHtml(content).toString().trim();
				if (desc.length() > DESCRIPTION_LENGTH) {
					desc = desc.substring(0, DESCRIPTION_LENGTH);
				}
				WXMediaMessage msg = message(ext, title, desc);
				msg.thumbData = loadThumb(picUrl);
				send(msg);
			}
		}.start();
	}

	/**
	 * 邀请好友:消息不带 cid,从微信打开时进入应用首页
	 */
	public void invite() {
		if (prepare(0)) {
			send(message(new JSONObject(), context.getString(R.string.app_name), "我在这里看资讯、和朋友聊天，快来一起吧！"));
		}
	}

	private boolean prepare(int contentId) {
		Constant.isTimelines = snsType == SnsType.Timelines;
		Constant.weChatShareContentId = contentId;
		if (!api.isWXAppInstalled()) {
			fail("您还没有安装微信");
			return false;
		}
		api.registerApp(APP_ID);
		return true;
	}

	private WXMediaMessage message(JSONObject ext, String title, String description) {
		WXAppExtendObject obj = new WXAppExtendObject();
		obj.extInfo = ext.toString();
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = obj;
		msg.title = title;
		msg.description = description;
		return msg;
	}

	private void send(WXMediaMessage msg) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.scene = snsType == SnsType.Timelines ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		if (!api.sendReq(req)) {
			fail("分享失败");
		}
	}

	private byte[] loadThumb(String picUrl) {
		if (TextUtils.isEmpty(picUrl)) {
			return null;
		}
		try {
			InputStream in = new URL(picUrl).openStream();
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			if (bmp == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true).compress(
					Bitmap.CompressFormat.JPEG, 80, out);
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private void fail(final String reason) {
		if (handler != null) {
			handler.obtainMessage(SHARE_FAIL, reason).sendToTarget();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
