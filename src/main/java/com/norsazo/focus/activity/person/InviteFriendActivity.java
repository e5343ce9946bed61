/*
 * Offers ways to find friends: from the phone's address book, by a Weixin invite through
 * ShareUtils, through RadarActivity, or by a typed search. searchFriend can be started by the
 * search button or by the keyboard's search action. It sorts the typed text into a findType and
 * opens InviteFriendResultActivity with the key and that type.
 */
package com.norsazo.focus.activity.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.utils.ShareUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InviteFriendActivity extends BaseActivity implements View.OnClickListener {
	private View backBtn;
	private View inviteFromBook;
	private View inviteFromRenren;
	private View inviteFromSearch;
	private View inviteFromWeixin;
	private View inviteFromRadar;
	private EditText searchET;
	private View searchBtn;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_friends);
		this.context = this;
		initViews();
	}
	
	public void initViews(){
		backBtn = findViewById(R.id.back_btn);
		inviteFromBook = findViewById(R.id.invite_from_book);
		inviteFromRenren = findViewById(R.id.invite_from_renren);
		inviteFromSearch = findViewById(R.id.invite_from_search);
		inviteFromWeixin = findViewById(R.id.invite_from_weixin);
		inviteFromRadar = findViewById(R.id.invite_from_radar);
		searchET = (EditText) findViewById(R.id.search_input);
		searchBtn = findViewById(R.id.search_btn);
		
		backBtn.setOnClickListener(this);
		inviteFromRenren.setOnClickListener(this);
		inviteFromBook.setOnClickListener(this);
		inviteFromWeixin.setOnClickListener(this);
		inviteFromRadar.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		
		// Returns true for every editor action, so each one is consumed, and only the search
		// action starts a search.
		searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	searchFriend();
                }

                return true;
			};
		});
	}

	@Override
	public void onClick(View v) {
		if(v==backBtn){
			finish();
			overridePendingTransition(R.anim.translate_scale_in,
					R.anim.slide_right_out);
		}else if(v==inviteFromRenren){
		}else if(v==inviteFromBook){
			Intent intent = new Intent();
			intent.setClass(context, InviteFriendFromBookActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.translate_scale_out);
		}else if(v==searchBtn){
			searchFriend();
		}else if(v==inviteFromWeixin){
			ShareUtils.getInstance(context,ShareUtils.SnsType.Weixin,null).invite();
		}else if(v==inviteFromRadar){
			Intent intent = new Intent();
			intent.setClass(context, RadarActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.translate_scale_out);
		}
	}
	/**
	 * 发起好友查找(手机号/侃侃号/用户名）
	 */
	public void searchFriend(){
		String key = searchET.getText().toString();
		// findType tells the result screen how to search: FROMNAME by user name, FROMPHONE by
		// phone, FROM_KANKANID by an all-digit account number.
		int findType = InviteFriendResultActivity.FROMNAME;
		Intent intent = new Intent();
		intent.setClass(context, InviteFriendResultActivity.class);
		// An empty key only shows a toast, and nothing is launched.
		if (key.equals("")) {
			Toast.makeText(context, "请输入要搜索的用户名/手机号/侃侃号", Toast.LENGTH_SHORT).show();
		} else {
			// 电话号码 11位或13位
			Pattern pat = Pattern.compile("^\\d{11}$|^\\d{13}$");
			Matcher mat = pat.matcher(key);
			boolean rs = mat.find();
			if (rs) {
				findType = InviteFriendResultActivity.FROMPHONE;
				intent.putExtra("phone", key);
			} else {
				// 侃侃号
				Matcher isNum = Pattern.compile("^[0-9]*$").matcher(key);
				if (isNum.find()) {
					findType = InviteFriendResultActivity.FROM_KANKANID;
					// Both numeric types also send the key as "phone".
					intent.putExtra("phone", key);
				}
			}

			intent.putExtra("findType",findType);
			// userName carries the key for every findType, so a FROMNAME search has only this
			// extra to go on.
			intent.putExtra("userName", key);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.translate_scale_out);
		}
	}
}
