package com.norsazo.focus.activity.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.norsazo.focus.R;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.testing.Backend;
import com.norsazo.focus.view.BTWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	private DetailActivity open(int contentId) throws Exception {
		Backend.fresh();
		Backend.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
		intent.putExtra("contentId", contentId);
		final DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		Backend.await(() -> activity.findViewById(R.id.loading_ll).getVisibility() == View.GONE);
		return activity;
	}

	@Test
	public void showsTheItemTheStandInHolds() throws Exception {
		JSONObject item = Backend.call("GET", "/focus/content", "method", "getDetailContent", "contentId", "103");
		DetailActivity activity = open(103);
		String html = shadowOf((BTWebView) activity.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h6 id='contentTitle'>" + item.getString("title") + "</h6>"));
		assertTrue(html.contains(item.getString("content")));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.share_btn).getVisibility());
	}

	/** 分享到朋友圈：记下这次分享(WXEntryActivity 读取)；替身里没有微信，显示 ShareUtils 交回的原因 */
	@Test
	public void sharingWithoutWeixinShowsWhy() throws Exception {
		DetailActivity activity = open(103);
		Constant.isTimelines = false;
		activity.findViewById(R.id.share_btn).performClick();
		activity.findViewById(R.id.share_timeline).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
		assertTrue(Constant.isTimelines);
		assertEquals(103, Constant.weChatShareContentId);
	}

	@Test
	public void unknownContentShowsTheErrorAndNothingElse() throws Exception {
		DetailActivity activity = open(987654);
		assertEquals("请求出错!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((BTWebView) activity.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL());
		assertEquals(View.GONE, activity.findViewById(R.id.share_btn).getVisibility());
	}
}
