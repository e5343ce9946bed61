/*
 * Shows a single start button that opens JoinMainActivity.
 */
package com.norsazo.focus.activity.join;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;

/**
 * 新用户的欢迎页,进入登录/注册
 */
public class WelcomeStepActivity extends BaseActivity implements View.OnClickListener {

	private View startBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_step);
		startBtn = findViewById(R.id.start_btn);
		startBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == startBtn) {
			Intent intent = new Intent(this, JoinMainActivity.class);
			startActivity(intent);
			// Called right after startActivity so the slide animation replaces the default one for
			// this transition.
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}
}
