package com.norsazo.focus.activity.group;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.norsazo.focus.R;
import com.norsazo.focus.adapter.FriendsBookAdapter;
import com.norsazo.focus.testing.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class addMemberActivityTest {

	/** 在和 bob 的聊天里选好友 carol 加入:替身上多了一个有我们三人的聊天 */
	@Test
	public void friendPickedIsAddedToGroup() throws Exception {
		Backend.fresh();
		JSONObject bob = Backend.join("bob"), carol = Backend.join("carol");
		JSONObject me = Backend.signIn("me");
		int chat = Backend.befriend(bob, me);
		Backend.befriend(carol, me);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), addMemberActivity.class);
		intent.putExtra("groupId", chat);
		final addMemberActivity activity = Robolectric.buildActivity(addMemberActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.friends_listview);
		Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		FriendsBookAdapter adapter = (FriendsBookAdapter) list.getAdapter();
		int row = adapter.getList().get(0).getUserId() == carol.getInt("userId") ? 0 : 1;
		adapter.getView(row, null, list).findViewById(R.id.user_row).performClick();
		activity.findViewById(R.id.confirm_btn).performClick();
		Backend.await(() -> activity.isFinishing());

		JSONArray groups = Backend.call("GET", "/focus/group", "method", "groupList", "access_token",
				me.getString("access_token")).getJSONArray("list");
		assertEquals(1, groups.length());
		assertEquals(3, groups.getJSONObject(0).getInt("userCount"));
	}
}
