package com.norsazo.focus.activity.scan;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.testing.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TimelineV2ActivityTest {

	/** 第一行是替身给的第一条;行里的分享按钮打开页面上的分享面板 */
	@Test
	public void rowsShowTheStandInsItemsAndShareOpensThePanel() throws Exception {
		Backend.fresh();
		JSONObject me = Backend.signIn("时间线读者");
		TimelineV2Activity activity = Robolectric.buildActivity(TimelineV2Activity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list_view);
		Backend.await(() -> list.getAdapter().getCount() > 2);
		ShadowLooper.idleMainLooper();
		View row = list.getAdapter().getView(1, null, list);
		String first = Backend.call("GET", "/focus/friendsScan", "method", "getFriendsComment", "access_token",
				me.getString("access_token")).getJSONArray("list").getJSONObject(0).getString("title");
		assertEquals(first, ((TextView) row.findViewById(R.id.content_title)).getText().toString());
		row.findViewById(R.id.share_btn).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.share_pop).getVisibility());
	}
}
