package com.norsazo.focus.activity.person;

import static org.junit.Assert.assertEquals;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.adapter.UserGroupListAdapter;
import com.norsazo.focus.testing.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest {

	/** "我"页列出我在的主题(这里是我在单聊里加人开的多人聊天) */
	@Test
	public void myGroupsListed() throws Exception {
		Backend.fresh();
		JSONObject bob = Backend.join("bob"), carol = Backend.join("carol");
		JSONObject me = Backend.signIn("me");
		JSONObject group = Backend.chatOfThree(me, Backend.befriend(bob, me), carol);

		PersonActivity activity = Robolectric.buildActivity(PersonActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.group_listview);
		final UserGroupListAdapter adapter = (UserGroupListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Backend.await(() -> adapter.getCount() > 0);

		assertEquals(1, adapter.getCount());
		TextView name = (TextView) adapter.getView(0, null, list).findViewById(R.id.name);
		assertEquals(group.getString("name"), name.getText().toString());
	}
}
