package com.norsazo.focus.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.db.model.UserInfo;
import com.norsazo.focus.testing.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

	/** 新朋友列表里点"接受", 后端把两人记为好友, 按钮变成"已添加" */
	@Test
	public void acceptingARequestMakesFriends() throws Exception {
		Backend.fresh();
		JSONObject asker = Backend.join("asker");
		Backend.signIn("me");
		Backend.call("POST", "/focus/friendsMsg", "method", "addFriend", "friendId", String.valueOf(Constant.USERID),
				"access_token", asker.getString("access_token"));
		JSONObject msgs = Backend.call("GET", "/focus/friendsMsg", "access_token", Constant.ACCESS_TOKEN);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UserListAdapter adapter = new UserListAdapter(activity, -1);
		adapter.addItemLast(UserInfo.parseJSONArrayToList(msgs.getJSONArray("msgList")));
		ListView parent = new ListView(activity);
		final TextView btn = (TextView) adapter.getView(0, null, parent).findViewById(R.id.add_btn);
		assertEquals("接受", btn.getText().toString());
		btn.performClick();
		Backend.await(() -> ((UserInfo) adapter.getItem(0)).getIsMyFriend());

		TextView after = (TextView) adapter.getView(0, null, parent).findViewById(R.id.add_btn);
		assertEquals("已添加", after.getText().toString());
		assertFalse(after.isEnabled());
		String friends = Backend.call("GET", "/focus/friendsList", "access_token", Constant.ACCESS_TOKEN).toString();
		assertTrue(friends.contains("\"userId\":" + asker.getInt("uid")));
	}
}
