/*
 * Tests the tag article lists: FocusTagDetailActivity limited to a one-day window, and
 * TagDetailActivity loading a second page. The day is taken from the time Backend reports for item
 * 117, so the test does not depend on the clock at run time. Both tests read the adapter's live
 * list and wait on it, because loading happens asynchronously after setup.
 */
package com.norsazo.focus.activity.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.norsazo.focus.R;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.testing.Backend;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FocusTagDetailActivityTest {

	/** 目录里"科技"的文章分布在几天里(1 到 89 小时前)，取替身给 117(40 小时前)的那天，不看测试时的钟点 */
	@Test
	public void listsOnlyThatDaysItemsOfTheTag() throws Exception {
		Backend.fresh();
		// substring(0, 10) keeps the leading 10 characters of contentTime, the yyyy-MM-dd part
		// when the value begins in that form.
		String day = Backend.call("GET", "/focus/content", "method", "getDetailContent", "contentId", "117")
				.getString("contentTime").substring(0, 10);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FocusTagDetailActivity.class);
		intent.putExtra("tagName", "科技");
		// Start and end span the full day, from 00:00:00 through 23:59:59.
		intent.putExtra("startTime", day + " 00:00:00");
		intent.putExtra("endTime", day + " 23:59:59");
		FocusTagDetailActivity activity = Robolectric.buildActivity(FocusTagDetailActivity.class, intent).setup().get();
		@SuppressWarnings("unchecked")
		final List<ContentInfo> list = ((DiguBaseAdapter<ContentInfo>) ((HeaderViewListAdapter) ((android.widget.ListView) activity
				.findViewById(R.id.list_view)).getAdapter()).getWrappedAdapter()).getList();
		Backend.await(() -> !list.isEmpty());

		assertFalse(list.isEmpty());
		for (ContentInfo info : list) {
			// Each row's time is formatted with the same yyyy-MM-dd pattern and must equal the
			// chosen day; the title is the failure message, naming the stray item.
			assertTrue(info.getTitle(), new SimpleDateFormat("yyyy-MM-dd").format(info.getContentTime()).equals(day));
		}
	}

	/** 一个标签的文章超过一页(20 篇):"查看更多"接着列出第二页,每篇一次 */
	@Test
	public void tagLoadsItsSecondPage() throws Exception {
		Backend.fresh();
		// A page size of 100 returns the tag's whole set in one call, as long as it holds fewer
		// than 100 items; its length is the count the paged list must reach.
		int all = Backend.call("GET", "/focus/content", "method", "searchContent", "tag", "科技", "pageSize", "100")
				.getJSONArray("list").length();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagDetailActivity.class);
		intent.putExtra("tagName", "科技");
		TagDetailActivity activity = Robolectric.buildActivity(TagDetailActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list_view);
		// The first page holds 20 rows, so waiting for at least 20 means the first load is done.
		Backend.await(() -> Backend.rows(list, ContentInfo.class).size() >= 20);
		// Clicking the list footer asks for the next page.
		activity.findViewById(R.id.xlistview_footer_content).performClick();
		Backend.await(() -> Backend.rows(list, ContentInfo.class).size() > 20);

		Set<Integer> ids = new HashSet<Integer>();
		for (ContentInfo row : Backend.rows(list, ContentInfo.class)) {
			ids.add(row.getContentId());
		}
		assertTrue(all > 20);
		assertEquals(all, Backend.rows(list, ContentInfo.class).size());
		// A set size equal to the row count proves no item appears twice across the two pages; a
		// row repeated from page 1 would leave the set smaller than all.
		assertEquals(all, ids.size());
	}
}
