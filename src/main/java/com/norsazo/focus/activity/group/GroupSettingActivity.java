/*
 * Shows one group's settings. onCreate requests the group by the groupId extra, and the handler
 * fills in the name, cover, member count and member string from the first result. The member
 * button passes that string and the group id to GroupMemberActivity. The add button opens
 * addMemberActivity for the group, and the clear button deletes the group's stored messages.
 */
package com.norsazo.focus.activity.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.db.manager.GroupChatManager;
import com.norsazo.focus.db.manager.GroupInfoManager;
import com.norsazo.focus.db.model.GroupInfo;
import com.norsazo.focus.db.model.ResultDTO;

import java.util.List;

/**
 * 群设置:查看成员,添加成员,清空聊天记录
 */
public class GroupSettingActivity extends BaseActivity implements View.OnClickListener {
	Context context;
	private int groupId;
	private View backBtn, memberBtn, addMemberBtn, clearMsgBtn;
	private TextView groupNameTV, memberCountTV;
	private ImageView coverImgIV;
	/**
	 * Null until the group details arrive, so opening the member list before then passes a null
	 * memberListStr extra.
	 */
	private String memberListStr;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any code other than RESULT_OK is ignored.
			if (msg.what == GroupInfoManager.RESULT_OK) {
				List<GroupInfo> groupInfos = ((ResultDTO<List<GroupInfo>>) msg.obj).getObj();
				// An empty result leaves the screen unchanged.
				if (groupInfos.size() > 0) {
					GroupInfo info = groupInfos.get(0);
					groupNameTV.setText(info.getGroupName());
					imageFetcher.loadImage(info.getCoverImg(), coverImgIV);
					memberListStr = info.getMemberString();
					// The group_member string is followed by the count in brackets, so a count of
					// 5 appends "(5)".
					memberCountTV.setText(getString(R.string.group_member) + "(" + info.getUserCount() + ")");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_setting);
		context = this;
		groupId = getIntent().getIntExtra("groupId", 0);
		backBtn = findViewById(R.id.back_btn);
		memberBtn = findViewById(R.id.member_btn);
		addMemberBtn = findViewById(R.id.add_member_btn);
		clearMsgBtn = findViewById(R.id.clear_msg_btn);
		groupNameTV = (TextView) findViewById(R.id.group_name);
		memberCountTV = (TextView) findViewById(R.id.member_count);
		coverImgIV = (ImageView) findViewById(R.id.cover_img);
		backBtn.setOnClickListener(this);
		memberBtn.setOnClickListener(this);
		addMemberBtn.setOnClickListener(this);
		clearMsgBtn.setOnClickListener(this);
		// The answer arrives later on the handler, so the name, cover and count views stay as laid
		// out until then.
		GroupInfoManager.getInstance(context).getGroupById(handler, groupId);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
			overridePendingTransition(R.anim.translate_scale_in, R.anim.slide_right_out);
		} else if (v == memberBtn) {
			Intent intent = new Intent(context, GroupMemberActivity.class);
			intent.putExtra("groupId", groupId);
			intent.putExtra("memberListStr", memberListStr);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.translate_scale_out);
		} else if (v == addMemberBtn) {
			Intent intent = new Intent(context, addMemberActivity.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.translate_scale_out);
		} else if (v == clearMsgBtn) {
			GroupChatManager.getInstance(context).clearChatMsgByUserId(groupId);
			// The toast is shown straight after the call, without checking any result.
			Toast.makeText(context, "聊天记录已清空", Toast.LENGTH_SHORT).show();
		}
	}
}
