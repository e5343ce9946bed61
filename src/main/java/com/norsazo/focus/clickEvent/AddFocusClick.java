package com.norsazo.focus.clickEvent;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.norsazo.focus.activity.focus.MyFocusActivity;
import com.norsazo.focus.commom.AddFocusPlace;
import com.norsazo.focus.commom.http.DataUploader;
import com.norsazo.focus.commom.http.PostParameter;
import com.norsazo.focus.db.model.WebsiteInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅网站或标签. 成功后websiteInfo带上新的focusId, 以what 200(arg1为type)发给handler
 */
public class AddFocusClick implements View.OnClickListener {

	private Context context;
	private Handler handler;
	private WebsiteInfo websiteInfo;
	private int type;
	private AddFocusPlace place;

	public AddFocusClick(Context context, Handler handler, WebsiteInfo websiteInfo, int type, AddFocusPlace place) {
		this.context = context;
		this.handler = handler;
		this.websiteInfo = websiteInfo;
		this.type = type;
		this.place = place;
	}

	@Override
	public void onClick(View v) {
		PostParameter[] params = { new PostParameter("method", "addFocus"),
				new PostParameter("websiteId", websiteInfo.getWebsiteId()),
				new PostParameter("tagName", websiteInfo.getWebsitename()),
				new PostParameter("place", place.ordinal()) };
		new DataUploader().upload("http://api.focusapp.example/focus/myFocus", params, context,
				new DataUploader.UploadListener() {

					@Override
					public void onFinish(String source) {
						try {
							JSONObject json = new JSONObject(source);
							websiteInfo.setFocusId(json.getInt("focusId"));
							// 回到关注页时重新加载
							MyFocusActivity.isUpadteFocus = true;
							handler.sendMessage(handler.obtainMessage(200, type, 0, websiteInfo));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(String source) {
						Toast.makeText(context, "订阅失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
