/*
 * Builds the current user's own page: a ListView of the user's groups whose header holds the
 * profile rows and the shortcut buttons. onCreate inflates and wires the header, then asks
 * GroupInfoManager for groups and requests the magazine list. On every return to the page,
 * onResume refreshes the name, avatar, stored profile and new-friend badge. Profile details arrive
 * asynchronously through userHandler, so userInfo stays null until the first message, and editItem
 * does nothing before then. The magazine button hands over the cached list and takes a changed one
 * back from the result.
 */
package com.norsazo.focus.activity.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.activity.group.GroupMsgActivity;
import com.norsazo.focus.activity.message.DynamicActivity;
import com.norsazo.focus.activity.scan.MyLikeActivity;
import com.norsazo.focus.activity.scan.TimelineV2Activity;
import com.norsazo.focus.activity.scan.UsersCommentActivity;
import com.norsazo.focus.activity.scan.WaitingReadActivity;
import com.norsazo.focus.adapter.UserGroupListAdapter;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.db.manager.GroupInfoManager;
import com.norsazo.focus.db.manager.UserInfoManager;
import com.norsazo.focus.db.model.GroupInfo;
import com.norsazo.focus.db.model.MagazineInfo;
import com.norsazo.focus.db.model.ResultDTO;
import com.norsazo.focus.db.model.UserInfo;
import com.norsazo.focus.utils.SharedPreferencesUtils;
import com.norsazo.focus.utils.UrlUtility;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * "我"页:个人资料(点击修改),我的主题,以及好友簿、杂志、动态、群消息和浏览记录的入口
 */
public class PersonActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 新的好友请求数,好友簿显示,NewFriendActivity 清零
	 */
	public static int newFriendCount = 0;
	Context context;
	private View header;
	private ListView groupList;
	private UserGroupListAdapter adapter;
	private UserInfo userInfo;
	/**
	 * Set by loadMagazines and by onActivityResult; null until the load succeeds, and passed as is
	 * to MyMagazineActivity.
	 */
	private List<MagazineInfo> magazineInfos;
	private ImageView headPicIV;
	private TextView userNameTV, newFriendCountTV;
	private TextView nameTV, birthdayTV, sexTV, schoolTV, departmentTV;
	private View nameRow, birthdayRow, sexRow, schoolRow, departmentRow;
	private View friendsBookBtn, magazineBtn, dynamicBtn, groupMsgBtn, timelineBtn, likeBtn, readLaterBtn, commentBtn;

	Handler userHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replaces userInfo, which editItem and onClick read, and fills the header rows; the
			// avatar is not set here but in onResume from Constant.HEADPIC.
			userInfo = ((ResultDTO<UserInfo>) msg.obj).getObj();
			userNameTV.setText(userInfo.getUserName());
			nameTV.setText(userInfo.getUserName());
			birthdayTV.setText(userInfo.getBirthday());
			sexTV.setText(sexName(userInfo.getSex()));
			schoolTV.setText(userInfo.getSchool());
			departmentTV.setText(userInfo.getDepartment());
		}
	};

	Handler groupHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Called each time GroupInfoManager answers; the request itself goes out only once, in
			// onCreate.
			adapter.refresh(((ResultDTO<List<GroupInfo>>) msg.obj).getObj());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person);
		context = this;
		// Inflated with a null parent so it can be added as a list header in initViews; its child
		// views must be looked up on header, not on the activity.
		header = LayoutInflater.from(this).inflate(R.layout.person_head, null);
		initViews();
		GroupInfoManager.getInstance(context).getUserGroup(groupHandler, Constant.USERID);
		loadMagazines();
	}

	public void initViews() {
		headPicIV = (ImageView) header.findViewById(R.id.head_pic);
		userNameTV = (TextView) header.findViewById(R.id.user_name);
		newFriendCountTV = (TextView) header.findViewById(R.id.new_friend_count);
		nameTV = (TextView) header.findViewById(R.id.name_text);
		birthdayTV = (TextView) header.findViewById(R.id.birthday_text);
		sexTV = (TextView) header.findViewById(R.id.sex_text);
		schoolTV = (TextView) header.findViewById(R.id.school_text);
		departmentTV = (TextView) header.findViewById(R.id.department_text);
		nameRow = header.findViewById(R.id.name_row);
		birthdayRow = header.findViewById(R.id.birthday_row);
		sexRow = header.findViewById(R.id.sex_row);
		schoolRow = header.findViewById(R.id.school_row);
		departmentRow = header.findViewById(R.id.department_row);
		friendsBookBtn = header.findViewById(R.id.friends_book_btn);
		magazineBtn = header.findViewById(R.id.magazine_btn);
		dynamicBtn = header.findViewById(R.id.dynamic_btn);
		groupMsgBtn = header.findViewById(R.id.group_msg_btn);
		timelineBtn = header.findViewById(R.id.timeline_btn);
		likeBtn = header.findViewById(R.id.like_btn);
		readLaterBtn = header.findViewById(R.id.read_later_btn);
		commentBtn = header.findViewById(R.id.comment_btn);
		View[] buttons = { nameRow, birthdayRow, sexRow, schoolRow, departmentRow, friendsBookBtn, magazineBtn,
				dynamicBtn, groupMsgBtn, timelineBtn, likeBtn, readLaterBtn, commentBtn };
		for (View button : buttons) {
			button.setOnClickListener(this);
		}
		// The header is added before setAdapter, which older platform versions require for
		// addHeaderView.
		groupList = (ListView) findViewById(R.id.group_listview);
		groupList.addHeaderView(header);
		adapter = new UserGroupListAdapter(context, R.layout.user_group_list_item, true);
		groupList.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The name from Constant shows immediately and is then overwritten by the database value
		// once userHandler runs.
		userNameTV.setText(Constant.USERNAME);
		imageFetcher.loadImage(Constant.HEADPIC, headPicIV);
		// 修改资料后本地保存的用户已更新,每次回到本页重新读
		UserInfoManager.getInstance(context).getUserInfo(userHandler, Constant.USERID);
		// The stored count (default 0) is copied into the static newFriendCount; a count of 0
		// hides the badge, and a count of 3, for example, shows 3.
		newFriendCount = (Integer) SharedPreferencesUtils.getValueOrDefault("newFriendsCount", 0);
		newFriendCountTV.setText(String.valueOf(newFriendCount));
		newFriendCountTV.setVisibility(newFriendCount > 0 ? View.VISIBLE : View.GONE);
	}

	private void loadMagazines() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getMagazineList");
		params.put("uid", String.valueOf(Constant.USERID));
		new DataLoader().getData(UrlUtility.getUrl("http://api.newsapp.example/focus/user", params), context,
				new DataLoader.DataListener() {
					@Override
					public void onFinish(String source) {
						try {
							// Only the list array is read; a parse failure is logged and leaves
							// magazineInfos unchanged, as does a failed request.
							magazineInfos = MagazineInfo.parseJSONArrayToList(new JSONObject(source).optJSONArray("list"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(String source) {
					}
				});
	}

	/**
	 * 0 gives the male label and 1 the female label; any other value, such as 2 or -1, gives an
	 * empty string. ProfileActivity uses it too.
	 */
	static String sexName(int sex) {
		return sex == 0 ? "男" : sex == 1 ? "女" : "";
	}

	/**
	 * 打开修改资料页;生日要有 年-月-日 三段
	 */
	private void editItem(String itemName, int requestCode, String defaultValue) {
		// Nothing opens until userHandler has delivered the profile, because the whole UserInfo is
		// sent along as an extra.
		if (userInfo == null)
			return;
		Intent intent = new Intent(context, EditProfileItemActivity.class);
		intent.putExtra("item_name", itemName);
		intent.putExtra("requestCode", requestCode);
		// A null default becomes an empty string, so the edit page always gets a non-null
		// defaultValue.
		intent.putExtra("defaultValue", defaultValue == null ? "" : defaultValue);
		intent.putExtra("userInfo", userInfo);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.translate_scale_out);
	}

	private void open(Class<?> cls) {
		startActivity(new Intent(context, cls));
		overridePendingTransition(R.anim.slide_right_in, R.anim.translate_scale_out);
	}

	@Override
	public void onClick(View v) {
		if (v == nameRow) {
			// Codes 2 to 6 travel as an extra telling the edit page which field changes; they are
			// not startActivityForResult codes.
			editItem("名字", 2, userInfo == null ? "" : userInfo.getUserName());
		} else if (v == birthdayRow) {
			String birthday = userInfo == null ? "" : userInfo.getBirthday();
			// A null birthday, or one that splitting on '-' does not cut into exactly three parts,
			// falls back to 1990-01-01; for example 1995-3 falls back and 1995-03-07 is kept.
			editItem("生日", 3, birthday == null || birthday.split("-").length != 3 ? "1990-01-01" : birthday);
		} else if (v == sexRow) {
			editItem("性别", 4, userInfo == null ? "" : sexName(userInfo.getSex()));
		} else if (v == schoolRow) {
			editItem("学校", 5, userInfo == null ? "" : userInfo.getSchool());
		} else if (v == departmentRow) {
			editItem("院系", 6, userInfo == null ? "" : userInfo.getDepartment());
		} else if (v == friendsBookBtn) {
			open(FriendsBookActivity.class);
		} else if (v == magazineBtn) {
			Intent intent = new Intent(context, MyMagazineActivity.class);
			intent.putExtra("list", (Serializable) magazineInfos);
			intent.putExtra("userId", Constant.USERID);
			// Only this button waits for a result, so the edited magazine list can come back
			// through onActivityResult.
			startActivityForResult(intent, 100);
			overridePendingTransition(R.anim.slide_right_in, R.anim.translate_scale_out);
		} else if (v == dynamicBtn) {
			open(DynamicActivity.class);
		} else if (v == groupMsgBtn) {
			open(GroupMsgActivity.class);
		} else if (v == timelineBtn) {
			open(TimelineV2Activity.class);
		} else if (v == likeBtn) {
			open(MyLikeActivity.class);
		} else if (v == readLaterBtn) {
			open(WaitingReadActivity.class);
		} else if (v == commentBtn) {
			open(UsersCommentActivity.class);
		}
	}

	/**
	 * MyMagazineActivity 返回 100 和改过的杂志列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checked against resultCode rather than requestCode; a cancelled return has resultCode 0
		// and leaves the list as it was.
		if (resultCode == 100) {
			magazineInfos = (List<MagazineInfo>) data.getSerializableExtra("infos");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
