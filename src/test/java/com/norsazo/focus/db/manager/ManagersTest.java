/*
 * Drives managers and the focus click handlers through the Backend test server, with results
 * delivered to a main-looper Handler that copies each Message into got. next() clears got and
 * waits for the first new message, so every call followed by next() is expected to post one.
 * page() polls on its own, because local reads post nothing until rows have been saved.
 */
package com.norsazo.focus.db.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norsazo.focus.clickEvent.AddFocusClick;
import com.norsazo.focus.clickEvent.DeleteFocusClick;
import com.norsazo.focus.commom.AddFocusPlace;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.db.model.FocusTagInfo;
import com.norsazo.focus.db.model.ResultDTO;
import com.norsazo.focus.db.model.WebsiteInfo;
import com.norsazo.focus.testing.Backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 管理类经由后端替身:关注与退订、我的关注、一个标签的文章 */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain makes a copy, because the looper recycles the original after
			// handleMessage returns.
			got.add(Message.obtain(msg));
		}
	};

	/** 订阅一个网站和一个标签后,我的关注就是这两项(各带最新一篇的封面);退订网站后只剩标签 */
	@Test
	public void myFocusListsWhatIFollow() throws Exception {
		Backend.fresh();
		Backend.signIn("follower");
		WebsiteInfo site = new WebsiteInfo();
		site.setWebsiteId(4);
		site.setWebsitename("体坛快讯");
		WebsiteInfo tag = new WebsiteInfo();
		tag.setWebsitename("美食");
		// Following a website by id from the select screen and a tag by name from search each
		// reply 200, and each click stores the new focus id in its WebsiteInfo, which is compared
		// below.
		new AddFocusClick(context, handler, site, 0, AddFocusPlace.select).onClick(null);
		assertEquals(200, next().what);
		new AddFocusClick(context, handler, tag, 0, AddFocusPlace.search).onClick(null);
		assertEquals(200, next().what);

		List<FocusTagInfo> list = myFocus();
		assertEquals(2, list.size());
		assertEquals(site.getFocusId(), list.get(0).getId());
		assertEquals("体坛快讯", list.get(0).getFocusTagName());
		assertEquals("website", list.get(0).getType());
		// Each entry carries its newest article's id and cover URL; the website comes first,
		// followed by the tag.
		assertEquals(105, list.get(0).getLastContentId());
		assertTrue(list.get(0).getFrontCoverUrl().endsWith("/p_green.png"));
		assertEquals(tag.getFocusId(), list.get(1).getId());
		assertEquals("tag", list.get(1).getType());
		assertEquals(106, list.get(1).getLastContentId());

		// Unfollowing by focus id replies 201 and leaves only the tag.
		new DeleteFocusClick(context, handler, site.getFocusId(), 0).onClick(null);
		assertEquals(201, next().what);
		list = myFocus();
		assertEquals(1, list.size());
		assertEquals("美食", list.get(0).getFocusTagName());
	}

	@SuppressWarnings("unchecked")
	private List<FocusTagInfo> myFocus() throws Exception {
		// NET asks for the server list; the reply's what repeats NET and its obj is the list.
		FocusTagInfoManager.getInstance(context).getMyFocus(handler, FocusTagInfoManager.NET);
		Message m = next();
		assertEquals(FocusTagInfoManager.NET, m.what);
		return (List<FocusTagInfo>) m.obj;
	}

	/** 一个标签的文章:网上取第一页(替身给的这个标签最新的几篇),存进本地后本地也读得到,第二页接着第一页 */
	@Test
	public void tagPagesComeNewestFirstAndAreCached() throws Exception {
		Backend.fresh();
		Backend.signIn("reader");
		ContentInfoManager m = ContentInfoManager.getInstance(context);
		// The expected order comes from the backend's own search for the tag with page size 6, so
		// pages of 3 must match its first and second halves.
		JSONArray six = Backend.call("GET", "/focus/content", "method", "searchContent", "tag", "科技", "pageSize", "6")
				.getJSONArray("list");
		List<Integer> expected = new ArrayList<Integer>();
		for (int i = 0; i < six.length(); i++) {
			expected.add(six.getJSONObject(i).getInt("id"));
		}

		assertEquals(expected.subList(0, 3), ids(page(m, 1, ContentInfoManager.FROM_WEB, ContentInfoManager.REQUEST_OK_WEB)));
		// 存库在另一条线程上,本地没有时不回消息,所以等到有为止
		assertEquals(expected.subList(0, 3), ids(page(m, 1, ContentInfoManager.FROM_LOCAL, ContentInfoManager.REQUEST_OK_LOCAL)));
		assertEquals(expected.subList(3, 6), ids(page(m, 2, ContentInfoManager.FROM_WEB, ContentInfoManager.REQUEST_OK_WEB)));
	}

	@SuppressWarnings("unchecked")
	private List<ContentInfo> page(ContentInfoManager m, int pageId, int from, int what) throws Exception {
		got.clear();
		// Polls up to 200 times, 50 ms apart: the web request is sent only once, but a local read
		// is repeated each round because it posts nothing until the rows have been saved.
		for (int i = 0; i < 200 && got.isEmpty(); i++) {
			if (i == 0 || from == ContentInfoManager.FROM_LOCAL) {
				m.getTagDetailContent(pageId, 3, 1, "tag", "科技", 0, 0, handler, from, null, null);
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals(what, got.get(0).what);
		assertEquals(1, got.get(0).arg1);
		return (List<ContentInfo>) got.get(0).obj;
	}

	/** 没网时的每日精选:还没存过哪一天,或存的那天没有文章,都不回消息也不出错 */
	@Test
	public void offlineDailyListWithNothingSavedSendsNothing() throws Exception {
		Backend.fresh();
		// With no active network only the stored daily list is used; neither the call with no day
		// saved nor the call after saving a day with no articles posts a message.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		RecommentInfoManager m = RecommentInfoManager.getInstance(context);
		m.getRecommentList(null, 0, handler);
		m.getRecommentInfoService().inserToDay("2014-01-01", 1, "", "");
		m.getRecommentList(null, 0, handler);
		ShadowLooper.idleMainLooper();
		assertTrue(got.isEmpty());
	}

	/** 连不上后端:推荐分类提示"请求出错!",好友动态告诉界面(没有列表) */
	@Test
	public void failedRequestsAreReported() throws Exception {
		Backend.fresh();
		String port = String.valueOf(Backend.start());
		// Setting http.proxyPort to 1 makes requests fail to connect; the port returned by
		// Backend.start() is restored in finally so later tests reach the backend again.
		System.setProperty("http.proxyPort", "1");
		try {
			CategoryInfoManager.getInstance(context).getCategory(handler);
			Backend.await(() -> ShadowToast.getLatestToast() != null);
			assertEquals("请求出错!", ShadowToast.getTextOfLatestToast());
			// The dynamics request reports failure as a message whose what is the 11 passed in,
			// carrying a ResultDTO with no object.
			DynamicInfoManager.getInstance(context).getDynamic(handler, 11, "", 20);
			Message m = next();
			assertEquals(11, m.what);
			assertNull(((ResultDTO<?>) m.obj).getObj());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	private static List<Integer> ids(List<ContentInfo> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (ContentInfo c : list) {
			ids.add(c.getContentId());
		}
		return ids;
	}

	private Message next() throws Exception {
		got.clear();
		Backend.await(() -> !got.isEmpty());
		return got.get(0);
	}
}
