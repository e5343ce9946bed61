/*
 * Loads the selectable roles once in onCreate, shows them in a grid through RolesAdapter, and
 * forwards the chosen role ids plus the incoming SNS_RECOMMENT extra to RegisterWebsiteActivity.
 * The handler given to the adapter replaces rolesIdList whenever a message with what 100 arrives.
 * onClick reads that list only when next is pressed, so the last message received decides what is
 * sent. When opened with from_setting set, the analytics event for this step is not sent.
 */
package com.norsazo.focus.activity.lead;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.adapter.RolesAdapter;
import com.norsazo.focus.commom.bean.RolesInfo;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.utils.LoadingDialog;
import com.norsazo.focus.utils.StringUtils;
import com.norsazo.focus.utils.UrlUtility;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 注册引导:选择身份(最多3个),再进入推荐内容
 */
public class RegisterChooseJobActivity extends BaseActivity implements View.OnClickListener {

	private GridView gridView;
	private View next, back;
	private RolesAdapter adapter;
	private LoadingDialog loadingDialog;
	private String snsRecomment;
	private boolean isSetting = false;
	/** RolesAdapter 选中的身份 id */
	private List<Integer> rolesIdList = new ArrayList<Integer>();

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				// The received list replaces the previous selection rather than being merged into
				// it; messages with other what values are ignored.
				rolesIdList = (List<Integer>) msg.obj;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_job);
		snsRecomment = getIntent().getStringExtra(RegisterWebsiteActivity.SNS_RECOMMENT);
		isSetting = getIntent().getBooleanExtra("from_setting", false);
		gridView = (GridView) findViewById(R.id.job_list);
		next = findViewById(R.id.next);
		back = findViewById(R.id.back);
		next.setOnClickListener(this);
		back.setOnClickListener(this);
		adapter = new RolesAdapter(this, handler);
		gridView.setAdapter(adapter);
		if (!isSetting) {
			MobclickAgent.onEvent(this, "reg_choose_job");
		}
		loadingDialog = LoadingDialog.createDialog(this);
		// Shown before initData so it covers the network load; both callbacks hide it.
		loadingDialog.setMessage("加载中").show();
		initData();
	}

	private void initData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getRoles");
		String url = UrlUtility.getUrl("http://api.example/focus/reg/registerQuestion", params);
		new DataLoader().getData(url, this, new DataLoader.DataListener() {
			@Override
			public void onFinish(String source) {
				loadingDialog.hideDialog();
				try {
					JSONObject json = new JSONObject(source);
					List<RolesInfo> list = RolesInfo.parseJSONArrayToList(json.optJSONArray("list"));
					adapter.addItemLast(list);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					// A parse failure is only logged; the dialog is already hidden and the grid
					// keeps what it had.
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String source) {
				loadingDialog.hideDialog();
				Toast.makeText(RegisterChooseJobActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		} else if (v == next) {
			if (rolesIdList.size() <= 0) {
				Toast.makeText(this, "请最少选择一个身份", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, RegisterWebsiteActivity.class);
			// The ids go out as one string built by StringUtils.joinForStr with ',' as the
			// separator, not as an int array.
			intent.putExtra("roleIdList", StringUtils.joinForStr(rolesIdList, ','));
			// Passed through unchanged from the incoming intent, so it is null when the caller did
			// not set it.
			intent.putExtra(RegisterWebsiteActivity.SNS_RECOMMENT, snsRecomment);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}
}
