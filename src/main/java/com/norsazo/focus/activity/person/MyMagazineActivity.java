/*
 * Lists the magazines handed over in the list intent extra for the user in the userId extra, which
 * defaults to the logged-in Constant.USERID. It returns the adapter's current list to the caller:
 * both the back button and the hardware back key set result code 100, with that list under infos,
 * before the activity closes.
 */
package com.norsazo.focus.activity.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.adapter.MagazineListAdapter;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.db.model.MagazineInfo;
import com.norsazo.focus.utils.UIUtils;
import com.norsazo.focus.view.swipeListView.SwipeListView;

import java.io.Serializable;
import java.util.List;

public class MyMagazineActivity extends BaseActivity implements
		View.OnClickListener {

	private View backBtn;
	Context context;
	private DataLoader dataLoader;
	private SwipeListView magazineList;
	private List<MagazineInfo> infos;
	private View emptyView;
	private int uid;
	private MagazineListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magazine_list);
		context = this;
		infos = (List<MagazineInfo>) getIntent().getSerializableExtra("list");
		uid = getIntent().getIntExtra("userId", Constant.USERID);
		initViews();
	}

	public void initViews() {
		backBtn = findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		magazineList = (SwipeListView) findViewById(R.id.magazine_listview);
		emptyView = findViewById(R.id.empty_content_view);
		// A null or empty list leaves adapter null and shows the empty view instead.
		if (infos != null && infos.size() > 0) {
			adapter = new MagazineListAdapter(context,uid);
			adapter.addItemLast(infos);
			magazineList.setAdapter(adapter);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
		// The offset is screen width minus 70dp; at 1080px width and density 3 that is 1080 - 210
		// = 870px.
		magazineList.setOffsetLeft(Constant.screenWidth - UIUtils.dip2px(70));

	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			Intent intent = new Intent();
			// 列表为空时没有adapter
			if (adapter != null) {
				intent.putExtra("infos", (Serializable) adapter.getList());
			}
			// Result code 100 is set even when no infos extra was added, so the caller has to
			// handle its absence.
			setResult(100, intent);
			finish();
			overridePendingTransition(R.anim.translate_scale_in,
					R.anim.slide_right_out);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			if (adapter != null) {
				intent.putExtra("infos", (Serializable) adapter.getList());
			}
			// The result is set here, before super handles the back key and finishes, because a
			// result set after finish would not reach the caller.
			setResult(100, intent);
		}
		return super.onKeyDown(keyCode, event);
	}
}
