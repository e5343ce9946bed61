package com.norsazo.focus.clickEvent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.focus.DetailActivity;

/**
 * 点击打开内容详情
 */
public class ToDetailClick implements View.OnClickListener {

	private Context context;
	private int contentId;

	public ToDetailClick(Context context, int contentId) {
		this.context = context;
		this.contentId = contentId;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, DetailActivity.class);
		intent.putExtra("contentId", contentId);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.translate_scale_out);
	}
}
