/*
 * Checks three reading lists as the seeded user 林小雨: liked articles, comments and praises, and
 * read later. rows returns a list only once it shows more than its header and footer. answer
 * fetches Backend's list with the seeded user's token. listsAndOpens checks that the row count
 * equals that answer plus two, and that clicking the first data row opens the answer's first item.
 */
package com.norsazo.focus.activity.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.testing.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 以种子用户登录时的我喜欢的、评论和赞、稍后阅读(列表有一个头和一个脚) */
@RunWith(RobolectricTestRunner.class)
public class ReadingListsTest {

	private JSONObject lin;

	@Before
	public void setUp() throws Exception {
		Backend.fresh();
		lin = Backend.use(Backend.seed("林小雨"));
	}

	private static ListView rows(Activity activity) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.list_view);
		// The count includes one header and one footer, so more than 2 means at least one data
		// row.
		Backend.await(() -> list.getAdapter().getCount() > 2);
		return list;
	}

	private JSONArray answer(String path, String method) throws Exception {
		return Backend.call("GET", path, "method", method, "access_token", lin.getString("access_token")).getJSONArray("list");
	}

	/** 我喜欢的:加载更多接上第二页,到头后显示没有更多;点一行打开那篇文章 */
	@Test
	public void myLikeLoadsASecondPage() throws Exception {
		MyLikeActivity activity = Robolectric.buildActivity(MyLikeActivity.class).setup().get();
		final ListView list = rows(activity);
		int firstPage = list.getAdapter().getCount();
		activity.findViewById(R.id.xlistview_footer_content).performClick();
		Backend.await(() -> list.getAdapter().getCount() > firstPage);
		assertTrue(list.getAdapter().getCount() > firstPage);
		// Once the second page is in, the footer hint shows the "no more" string.
		assertEquals(activity.getString(R.string.xlistview_more_none),
				((TextView) activity.findViewById(R.id.xlistview_footer_hint)).getText().toString());
		// The last data row sits just before the footer, so its position is count - 2; with 22
		// adapter rows, the footer is at 21 and the last data row at 20.
		int last = list.getAdapter().getCount() - 2;
		list.performItemClick(list.getAdapter().getView(last, null, list), last, 0);
		assertTrue(shadowOf(activity).getNextStartedActivity().getIntExtra("contentId", 0) > 0);
	}

	/** 评论和赞:别人对我的评论的回复和赞,一行一条;点一行打开那篇文章 */
	@Test
	public void usersCommentListsRepliesAndPraises() throws Exception {
		listsAndOpens(UsersCommentActivity.class, answer("/focus/friendsScan", "getUsersComment"), "contentId", R.id.item);
	}

	/** 稍后阅读:我放着稍后读的文章;点一行打开那篇文章 */
	@Test
	public void waitingReadListsMyItems() throws Exception {
		listsAndOpens(WaitingReadActivity.class, answer("/focus/friendsCircle", "queryList"), "id", R.id.content_ll);
	}

	/** 每项答复一行;点第一行的 click 打开它的文章 */
	private static void listsAndOpens(Class<? extends Activity> screen, JSONArray answer, String idKey, int click) throws Exception {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		ListView list = rows(activity);
		assertEquals(answer.length() + 2, list.getAdapter().getCount());
		// Position 1 is the first data row after the header, and the click goes to the child view
		// given as click rather than to the row itself.
		list.getAdapter().getView(1, null, list).findViewById(click).performClick();
		// The answer's id field differs by list (contentId or id), but the started intent carries
		// it as contentId either way.
		assertEquals(answer.getJSONObject(0).getInt(idKey), shadowOf(activity).getNextStartedActivity().getIntExtra("contentId", 0));
	}
}
