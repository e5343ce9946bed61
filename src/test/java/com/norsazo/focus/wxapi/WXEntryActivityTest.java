package com.norsazo.focus.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.focus.DetailActivity;
import com.norsazo.focus.testing.Backend;
import com.norsazo.focus.view.BTWebView;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 微信交回的分享结果和要展示的消息(经由微信替身的 intent) */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Before
	public void setUp() throws Exception {
		Backend.fresh();
		Backend.signIn("wx");
	}

	private WXEntryActivity start(Intent intent) {
		// The intent gets its component here, so the built activity receives it from getIntent().
		intent.setClass(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
	}

	@Test
	public void shareResultShowsItsMessageAndCloses() {
		// ERR_OK shows the success toast; the second case shows ERR_AUTH_DENIED gives the
		// authentication-failed toast. Both finish the activity.
		WXEntryActivity ok = start(new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK));
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ok.isFinishing());
		WXEntryActivity denied = start(new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED));
		assertEquals("验证失败", ShadowToast.getTextOfLatestToast());
		assertTrue(denied.isFinishing());
	}

	@Test
	public void messageOpensItsArticle() throws Exception {
		// The extra carries article id 108 as JSON.
		WXEntryActivity entry = start(new Intent().putExtra(WXAPIFactory.EXTRA_EXT_INFO, "{\"cid\":108}"));
		// Reads the intent the entry activity started, without launching it.
		Intent next = shadowOf(entry).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(entry.isFinishing());

		final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
		// Waits until the detail screen hides its loading view, meaning its content request has
		// been answered.
		Backend.await(() -> detail.findViewById(R.id.loading_ll).getVisibility() == View.GONE);
		JSONObject item = Backend.call("GET", "/focus/content", "method", "getDetailContent", "contentId", "108");
		// The HTML that DetailActivity last passed to loadDataWithBaseURL on its web view.
		String html = shadowOf((BTWebView) detail.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h6 id='contentTitle'>" + item.getString("title") + "</h6>"));
	}
}
