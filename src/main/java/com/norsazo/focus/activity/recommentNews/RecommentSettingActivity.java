/*
 * A settings screen that ties three radio groups to stored preferences and opens Weibo binding.
 * Each radio button's tag holds the value it stands for. initGroup checks the button whose tag
 * equals the stored value, and onCheckedChanged writes the tapped button's tag back. scan_mode and
 * fontSize go into the "digufocus" preferences, while NotificationType goes through
 * SharedPreferencesUtils. The bind label is refreshed in onResume, so it shows the new state after
 * returning from the binding screen.
 */
package com.norsazo.focus.activity.recommentNews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.norsazo.focus.FocusApplication;
import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.activity.sns.SinaWeiboOauthActivity;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置：阅读模式(scan_mode)、正文字号(fontSize)、通知方式(NotificationType)、绑定新浪微博
 */
public class RecommentSettingActivity extends BaseActivity implements
		OnClickListener, OnCheckedChangeListener {

	private SharedPreferences sp;
	private View backBtn, weiboBind;
	private TextView weiboState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recomment_setting);
		sp = FocusApplication.getInstance().getSharedPreferences("digufocus", Context.MODE_PRIVATE);
		backBtn = findViewById(R.id.back_btn);
		weiboBind = findViewById(R.id.weibo_bind);
		weiboState = (TextView) findViewById(R.id.weibo_bind_state);
		backBtn.setOnClickListener(this);
		weiboBind.setOnClickListener(this);

		// 每个选项的tag即保存的值
		initGroup(R.id.scan_mode_group, String.valueOf(sp.getInt("scan_mode", 1)));
		initGroup(R.id.font_size_group, sp.getString("fontSize", "1.1em"));
		// Defaults to -1 when no notification type has been saved.
		initGroup(R.id.noti_group, String.valueOf(SharedPreferencesUtils.getValueOrDefault("NotificationType", -1)));
	}

	private void initGroup(int groupId, String value) {
		RadioGroup group = (RadioGroup) findViewById(groupId);
		// If no button carries this tag, nothing is checked and the group starts empty.
		View button = group.findViewWithTag(value);
		if (button != null) {
			group.check(button.getId());
		}
		// The listener is attached after the initial check, so restoring the saved value does not
		// write it back.
		group.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		weiboState.setText(Constant.IS_SINA_BIND ? "已绑定" : "未绑定");
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Tags must be strings. For scan_mode and the notification group they must also parse as
		// integers, or parseInt throws.
		String value = (String) group.findViewById(checkedId).getTag();
		if (group.getId() == R.id.scan_mode_group) {
			sp.edit().putInt("scan_mode", Integer.parseInt(value)).commit();
		} else if (group.getId() == R.id.font_size_group) {
			sp.edit().putString("fontSize", value).commit();
		} else {
			// ReceiveChatService 通过 SharedPreferencesUtils 读取，用作通知的 defaults
			Map<String, Object> map = new HashMap<String, Object>();
			// Any group other than the first two is saved as the notification type.
			map.put("NotificationType", Integer.parseInt(value));
			SharedPreferencesUtils.saveData(map);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
			overridePendingTransition(R.anim.translate_scale_in, R.anim.slide_right_out);
		} else if (v == weiboBind) {
			Intent intent = new Intent(this, SinaWeiboOauthActivity.class);
			// Marks the OAuth screen as opened from settings.
			intent.putExtra(SinaWeiboOauthActivity.FROM_SETTING, true);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}
}
