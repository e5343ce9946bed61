/*
 * Tests the daily picks list and its detail pager under Robolectric against Backend. The first
 * test opens the first item of RecommentListActivity and builds the detail activity from the
 * recorded intent. It then checks that the first cached detail page is bound to that news id and
 * shows its title, and that the item is recorded as read both in shared preferences and in
 * RecommentListActivity.CLICK_NEWS_IDS. The second test moves the main looper a day ahead to run
 * the countdown out, then checks that clicking the prompt shows exactly one new round.
 */
package com.norsazo.focus.activity.recommentNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.testing.Backend;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RecommentDetailPagersActivityTest {

	/** 在每日精选列表点第一条：详情页绑定这条，记为已读，回到列表时重画 */
	@Test
	public void bindsTheAskedNewsAndMarksItRead() throws Exception {
		Backend.fresh();
		Backend.start();
		// detailViewList is a static list that the list and detail screens share; a new list is
		// set so views left by another test are not read here.
		RecommentListActivity.detailViewList = new ArrayList<View>();
		final RecommentListActivity list = Robolectric.buildActivity(RecommentListActivity.class).setup().get();
		final LinearLayout items = (LinearLayout) list.findViewById(R.id.item_list);
		// Both conditions are needed: items must be drawn to be clicked, and page 0 is read from
		// detailViewList later.
		Backend.await(() -> items.getChildCount() > 0 && !RecommentListActivity.detailViewList.isEmpty());
		items.getChildAt(0).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		int newsId = intent.getIntExtra("newsId", 0);
		String date = intent.getStringExtra("date");

		Robolectric.buildActivity(RecommentDetailPagersActivity.class, intent).setup();
		// Runs queued main-thread tasks so the detail screen's pending work is done before page 0
		// is read.
		ShadowLooper.idleMainLooper();
		final View page = RecommentListActivity.detailViewList.get(0);
		Backend.await(() -> page.findViewById(R.id.loading_ll).getVisibility() == View.GONE);

		JSONObject news = Backend.call("GET", "/focus/recommentNews", "method", "getDetailNews", "newsId", String.valueOf(newsId))
				.getJSONObject("content");
		// The page's tag holds the news id it was bound to, and that id must be the one from the
		// clicked item's intent.
		assertEquals(newsId, page.getTag());
		assertTrue(shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data
				.contains(news.getString("title")));
		// The read record is kept as date=newsId inside the recomment_readed_data string of the
		// digufocus preferences.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("digufocus", Context.MODE_PRIVATE)
				.getString("recomment_readed_data", "").contains(date + "=" + newsId));
		assertTrue(RecommentListActivity.CLICK_NEWS_IDS.contains(newsId));
	}

	private String text(RecommentListActivity list, int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	/** 倒计时走过下一轮的时间:停在 0:0:0 并给出刷新;点了只显示新的一轮 */
	@Test
	public void countdownStopsAtZeroAndRefreshShowsJustTheNewRound() throws Exception {
		Backend.fresh();
		Backend.start();
		final RecommentListActivity list = Robolectric.buildActivity(RecommentListActivity.class).setup().get();
		Backend.await(() -> text(list, R.id.left_time_title).equals("距离下轮更新还有"));
		// Moving the main looper a full day ahead runs every delayed countdown tick in that span,
		// taking the clock past any next-round time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
		assertEquals("0:0:0", text(list, R.id.hour) + ":" + text(list, R.id.min) + ":" + text(list, R.id.second));
		assertEquals("点击此处刷新加载新一轮内容", text(list, R.id.left_time_title));

		list.findViewById(R.id.left_time_title).performClick();
		Backend.await(() -> text(list, R.id.left_time_title).equals("距离下轮更新还有"));
		int round = Backend.call("GET", "/focus/recommentNews", "method", "getRecommentNews").getJSONArray("list").length();
		// The item column and the number column must each hold exactly one round, so the earlier
		// round's views were replaced rather than added to.
		assertEquals(round, ((ViewGroup) list.findViewById(R.id.item_list)).getChildCount());
		assertEquals(round, ((ViewGroup) list.findViewById(R.id.num_list)).getChildCount());
	}
}
