/*
 * Tests TimelineV2Activity, the friends' comment timeline, as a newly signed-in user. The first
 * test compares the first data row's title with the first item of Backend's getFriendsComment
 * answer, then checks that the row's share button shows the page's share panel. The second test
 * befriends the seeded user and checks that the row shows that user's name, the praise names and a
 * reply line. It also checks that tapping the replier's name, a clickable span, brings up
 * NotFriendDialog.
 */
package com.norsazo.focus.activity.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.person.NotFriendDialog;
import com.norsazo.focus.testing.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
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
		// Runs queued main-thread tasks so the row content is in place before it is read.
		ShadowLooper.idleMainLooper();
		// Position 1 is read as the first item, since position 0 is taken by the header.
		View row = list.getAdapter().getView(1, null, list);
		String first = Backend.call("GET", "/focus/friendsScan", "method", "getFriendsComment", "access_token",
				me.getString("access_token")).getJSONArray("list").getJSONObject(0).getString("title");
		assertEquals(first, ((TextView) row.findViewById(R.id.content_title)).getText().toString());
		row.findViewById(R.id.share_btn).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.share_pop).getVisibility());
	}

	/** 加了种子用户为好友:TA 评论过的文章排在前面,行里有 TA 的评论、别人的回复和赞;点不是好友的回复人只弹出 NotFriendDialog */
	@Test
	public void friendsCommentShowsRepliesAndPraises() throws Exception {
		Backend.fresh();
		JSONObject me = Backend.signIn("时间线读者"), lin = Backend.seed("林小雨");
		Backend.befriend(me, lin);
		// The first comment on the first article gives the expected praise name and, through its
		// first child comment, the replier.
		JSONObject comment = Backend.call("GET", "/focus/friendsScan", "method", "getFriendsComment", "access_token",
				me.getString("access_token")).getJSONArray("list").getJSONObject(0).getJSONArray("commentList").getJSONObject(0);
		String replier = comment.getJSONArray("childComment").getJSONObject(0).getString("userName");

		TimelineV2Activity activity = Robolectric.buildActivity(TimelineV2Activity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list_view);
		Backend.await(() -> list.getAdapter().getCount() > 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(lin.getString("userName"), ((TextView) row.findViewById(R.id.user_name)).getText().toString());
		TextView praise = (TextView) row.findViewById(R.id.praise_users_tv);
		assertTrue(praise.getText().toString().contains(comment.getJSONArray("praiseUser").getJSONObject(0).getString("userName")));
		TextView reply = (TextView) row.findViewById(R.id.reply_cotnent);
		// The reply line starts with the replier's name, then "回复 ", then the commented user, so
		// the replier's name covers characters 0 to replier.length().
		assertTrue(reply.getText().toString().startsWith(replier + "回复 " + lin.getString("userName")));
		Spanned text = (Spanned) reply.getText();
		// Calling onClick on the first ClickableSpan in that range stands for a tap on the
		// replier's name.
		text.getSpans(0, replier.length(), ClickableSpan.class)[0].onClick(reply);
		assertTrue(ShadowDialog.getLatestDialog() instanceof NotFriendDialog);
	}
}
