/*
 * Posts one profile field change and, on success, copies it into the given UserInfo, writes that
 * object back through UserInfoManager's service, and updates Constant when it belongs to the
 * logged-in user. The context must be an Activity, since success finishes it with a closing
 * transition. A failure only shows a toast and leaves the page open.
 */
package com.norsazo.focus.activity.person;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.norsazo.focus.R;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.http.DataUploader;
import com.norsazo.focus.commom.http.PostParameter;
import com.norsazo.focus.db.manager.UserInfoManager;
import com.norsazo.focus.db.model.UserInfo;
import com.norsazo.focus.utils.TimeUtils;

/**
 * 提交一项资料修改;成功后更新本地保存的用户,关闭编辑页
 */
public class UpdateProfile {
	private Context context;
	private UserInfo userInfo;

	public UpdateProfile(Context context, UserInfo userInfo) {
		this.context = context;
		this.userInfo = userInfo;
	}

	/**
	 * field 是提交的参数名,也是 UserInfo 里被改的那一项;调用者的 handler 都是 null
	 */
	public void update(int requestCode, String method, final String field, final String value,
			Handler handler) {
		// The field name is both the POST key and the selector in onFinish; only userName,
		// birthday, sex, school and department change the local copy.
		PostParameter[] params = new PostParameter[] { new PostParameter("method", method),
				new PostParameter(field, value) };
		new DataUploader().upload("http://api.newsapp.example/focus/user", params, context,
				new DataUploader.UploadListener() {
					@Override
					public void onFinish(String source) {
						if (field.equals("userName")) {
							userInfo.setUserName(value);
						} else if (field.equals("birthday")) {
							userInfo.setBirthday(value);
							// The star is computed again from value with 00:00:00 appended, for
							// example 1995-03-07 becomes 1995-03-07 00:00:00 before parsing.
							userInfo.setStar(TimeUtils.getXinZuo(TimeUtils.stringToDate(value + " 00:00:00")));
						} else if (field.equals("sex")) {
							// value must be decimal integer text here, such as 0 or 1; other text
							// throws NumberFormatException inside the callback.
							userInfo.setSex(Integer.parseInt(value));
						} else if (field.equals("school")) {
							userInfo.setSchool(value);
						} else if (field.equals("department")) {
							userInfo.setDepartment(value);
						}
						UserInfoManager.getInstance(context).getUserInfoService()
								.insert(userInfo.getUserId(), UserInfo.toList(userInfo));
						// Only the logged-in user's own record refreshes Constant; the token,
						// avatar, login flag and chat credentials are passed back unchanged.
						if (userInfo.getUserId() == Constant.USERID) {
							Constant.updateUserInfo(Constant.ACCESS_TOKEN, Constant.USERID, userInfo.getUserName(),
									Constant.HEADPIC, userInfo.getSex(), userInfo.getBirthday(), Constant.HAS_LOGIN,
									Constant.XMPP_USERNAME, Constant.XMPP_PASSWORD);
						}
						Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
						((Activity) context).finish();
						((Activity) context).overridePendingTransition(R.anim.translate_scale_in, R.anim.slide_right_out);
					}

					@Override
					public void onFail(String source) {
						Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
