/*
 * Shows pending requests to join groups. onCreate makes one request with method
 * addGroupRequestList and sends no group id. The response's list array is parsed into GroupMsgInfo
 * items, which go into a new adapter set on the list.
 */
package com.norsazo.focus.activity.group;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.adapter.GroupMsgAdapter;
import com.norsazo.focus.commom.bean.GroupMsgInfo;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.commom.http.DataLoader.DataListener;
import com.norsazo.focus.image.utils.ImageFetcher;
import com.norsazo.focus.utils.UrlUtility;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMsgActivity extends BaseActivity implements OnClickListener {
	Context context;
	private ListView msgList;
	private View backBtn,loading;
	private ImageFetcher loader;
	private DataLoader dataLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_msg);
		context = this;
		loader = new ImageFetcher(context);
		dataLoader = new DataLoader();
		initViews();
		initData();
	}

	public void initViews(){
		backBtn = findViewById(R.id.back_btn);
		loading = findViewById(R.id.loading_ll);
		backBtn.setOnClickListener(this);
		msgList = (ListView)findViewById(R.id.msg_listview);
	}
	
	/**
	 * The adapter is created only after a response arrives, so the list stays empty until then and
	 * the loading view remains.
	 */
	public void initData(){
		HashMap<String,String>params = new HashMap<String,String>();
		params.put("method","addGroupRequestList");
		String url = UrlUtility.getUrl("http://androidapi.readerapp.example/focus/group", params);
		dataLoader.getData(url, context, new DataListener(){

			@Override
			public void onFinish(String source) {
				try {
					JSONObject json = new JSONObject(source);
					JSONArray msgArray = json.getJSONArray("list");
					GroupMsgAdapter adapter = new GroupMsgAdapter(context);
					GroupMsgInfo gmInfo = new GroupMsgInfo();
					List<GroupMsgInfo> list = gmInfo.parseJSONArrayToList(msgArray);
					adapter.addItemLast(list);
					msgList.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Hidden after any successful response, even when parsing fails.
				loading.setVisibility(View.GONE);
			}

			@Override
			public void onFail(String msg) {
				
			}
			
		});
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button is handled; it closes the screen with a slide-out animation.
		if(v==backBtn){
			this.finish();
			overridePendingTransition(R.anim.translate_scale_in, R.anim.slide_right_out);
		}
	}

}
