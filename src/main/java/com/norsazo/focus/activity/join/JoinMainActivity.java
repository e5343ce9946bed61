package com.norsazo.focus.activity.join;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.MainActivity;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.activity.sns.SinaWeiboOauthActivity;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.http.DataUploader;
import com.norsazo.focus.commom.http.PostParameter;
import com.norsazo.focus.utils.LoadingDialog;

import org.json.JSONObject;

/**
 * 加入/登录:填名字,新用户随后进入注册引导
 */
public class JoinMainActivity extends BaseActivity implements View.OnClickListener {

	private EditText nameET;
	private View joinBtn;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_main);
		nameET = (EditText) findViewById(R.id.name_et);
		joinBtn = findViewById(R.id.join_btn);
		joinBtn.setOnClickListener(this);
		loadingDialog = LoadingDialog.createDialog(this);
	}

	@Override
	public void onClick(View v) {
		if (v == joinBtn) {
			String name = nameET.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "请输入你的名字", Toast.LENGTH_SHORT).show();
				return;
			}
			loadingDialog.setMessage("登录中...").show();
			PostParameter[] pArray = { new PostParameter("method", "join"),
					new PostParameter("userName", name) };
			new DataUploader().upload("http://api.example/focus/user", pArray, this,
					new DataUploader.UploadListener() {
						@Override
						public void onFinish(String source) {
							loadingDialog.hideDialog();
							try {
								JSONObject json = new JSONObject(source);
								Constant.updateUserInfo(json.optString("access_token"),
										json.optInt("userId"), json.optString("userName"),
										json.optString("headPic"), json.optInt("sex"),
										json.optString("birthday"), true,
										json.optString("xmppUserName"),
										json.optString("xmppPassword"));
								Intent intent = new Intent();
								// 新用户进入注册引导,老用户直接进主界面
								if (json.optBoolean("newUser")) {
									intent.setClass(JoinMainActivity.this, SinaWeiboOauthActivity.class);
								} else {
									intent.setClass(JoinMainActivity.this, MainActivity.class);
								}
								startActivity(intent);
								overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFail(String msg) {
							loadingDialog.hideDialog();
							Toast.makeText(JoinMainActivity.this, "登录失败,请稍后再试",
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
}
