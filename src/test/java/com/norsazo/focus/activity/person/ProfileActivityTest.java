package com.norsazo.focus.activity.person;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.adapter.PersonalEventAdapter;
import com.norsazo.focus.testing.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

	/** 别人的主页显示 TA 的动态:TA 分享到聊天里的文章 */
	@Test
	public void profileShowsThatUsersEvents() throws Exception {
		Backend.fresh();
		JSONObject ann = Backend.join("ann"), carol = Backend.join("carol");
		JSONObject me = Backend.signIn("me");
		JSONObject group = Backend.chatOfThree(ann, Backend.befriend(me, ann), carol);
		Backend.call("POST", "/focus/chat", "method", "sendMsg", "groupId", group.getString("groupId"), "msgType", "2",
				"contentId", "102", "access_token", ann.getString("access_token"));
		String title = Backend.call("GET", "/focus/content", "method", "getDetailContent", "contentId", "102").getString("title");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class);
		intent.putExtra("uid", ann.getInt("userId"));
		ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list_view);
		Backend.await(() -> list.getAdapter().getCount() > 0);

		PersonalEventAdapter adapter = (PersonalEventAdapter) list.getAdapter();
		assertEquals(1, adapter.getCount());
		TextView titleTV = (TextView) adapter.getView(0, null, list).findViewById(R.id.title);
		assertEquals(title, titleTV.getText().toString());
	}
}
