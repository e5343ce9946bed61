package com.norsazo.focus.activity.focus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;

import com.norsazo.focus.R;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.testing.Backend;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FocusTagDetailActivityTest {

	/** 目录里"科技"的文章分布在几天里(1 到 40 小时前)，取替身给最旧那篇(117)的那天，不看测试时的钟点 */
	@Test
	public void listsOnlyThatDaysItemsOfTheTag() throws Exception {
		Backend.fresh();
		String day = Backend.call("GET", "/focus/content", "method", "getDetailContent", "contentId", "117")
				.getString("contentTime").substring(0, 10);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FocusTagDetailActivity.class);
		intent.putExtra("tagName", "科技");
		intent.putExtra("startTime", day + " 00:00:00");
		intent.putExtra("endTime", day + " 23:59:59");
		FocusTagDetailActivity activity = Robolectric.buildActivity(FocusTagDetailActivity.class, intent).setup().get();
		@SuppressWarnings("unchecked")
		final List<ContentInfo> list = ((DiguBaseAdapter<ContentInfo>) ((HeaderViewListAdapter) ((android.widget.ListView) activity
				.findViewById(R.id.list_view)).getAdapter()).getWrappedAdapter()).getList();
		Backend.await(() -> !list.isEmpty());

		assertFalse(list.isEmpty());
		for (ContentInfo info : list) {
			assertTrue(info.getTitle(), new SimpleDateFormat("yyyy-MM-dd").format(info.getContentTime()).equals(day));
		}
	}
}
