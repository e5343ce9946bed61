/*
 * Lists the members of one group, titled with their count. The members come from a JSON string in
 * the memberListStr extra, parsed without a network call, or, when that extra is missing or empty,
 * from a groupDetail request for groupId. Both paths end in initList.
 */
package com.norsazo.focus.activity.group;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.adapter.MemberListAdapter;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.commom.http.DataLoader.DataListener;
import com.norsazo.focus.db.model.UserInfo;
import com.norsazo.focus.image.utils.ImageFetcher;
import com.norsazo.focus.utils.UrlUtility;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberActivity extends BaseActivity implements OnClickListener {
	Context context;
	private ListView memberList;
	private View backBtn,loading;
	private ImageFetcher loader;
	private DataLoader dataLoader;
	private int groupId;
	private TextView memberTitle;
	private String memberListStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member);
		context = this;
		loader = new ImageFetcher(context);
		dataLoader = new DataLoader();
		groupId = getIntent().getIntExtra("groupId", 0);
		memberListStr = getIntent().getStringExtra("memberListStr");
		initViews();
		// If the extra holds text that does not parse as JSON, no request is made and the loading
		// view stays visible.
		if(memberListStr != null && !memberListStr.equals("")){
			try {
				initList(new JSONArray(memberListStr));
				loading.setVisibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			initData();
		}
		
	}

	public void initViews(){
		backBtn = findViewById(R.id.back_btn);
		loading = findViewById(R.id.loading_ll);
		backBtn.setOnClickListener(this);
		memberList = (ListView)findViewById(R.id.member_listview);
		memberTitle = (TextView)findViewById(R.id.group_member_title);
	}
	
	/**
	 * The member array is read from the response's memberList field.
	 */
	public void initData(){
		HashMap<String,String>params = new HashMap<String,String>();
		params.put("method","groupDetail");
		params.put("groupId", String.valueOf(groupId));
		String url = UrlUtility.getUrl("http://androidapi.readerapp.example/focus/group", params);
		dataLoader.getData(url, context, new DataListener(){

			@Override
			public void onFinish(String source) {
				try {
					JSONObject json = new JSONObject(source);
					JSONArray array = json.getJSONArray("memberList");
					initList(array);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The loading view is hidden after any response, even one that fails to parse.
				loading.setVisibility(View.GONE);
			}

			@Override
			public void onFail(String msg) {
				
			}
			
		});
	}
	
	@Override
	public void onClick(View v) {
		if(v==backBtn){
			this.finish();
			overridePendingTransition(R.anim.translate_scale_in, R.anim.slide_right_out);
		}
	}
	
	/**
	 * Builds a new adapter on each call and swaps it in, so a second call replaces the list rather
	 * than adding to it. The title count is the raw array length, so 5 entries give "(5)".
	 */
	public void initList(JSONArray array){
		memberTitle.setText(getString(R.string.group_member)+"("+array.length()+")");
		MemberListAdapter adapter = new MemberListAdapter(context);
		UserInfo pInfo = new UserInfo();
		List<UserInfo> list = pInfo.parseJSONArrayToList(array);
		adapter.addItemLast(list);
		memberList.setAdapter(adapter);
	}

}
