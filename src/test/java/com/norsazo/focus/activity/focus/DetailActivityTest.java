/*
 * Tests how DetailActivity shows one content item: the HTML handed to BTWebView, escaping of item
 * text, the image viewer's start page, sharing without WeChat, and an unknown id. The open helper
 * resets and starts Backend, launches DetailActivity with a contentId extra, and waits until
 * loading_ll is hidden. Tests then compare the HTML last passed to loadDataWithBaseURL with the
 * item Backend returns for the same id. Some tests call web.loadContent again with an edited copy
 * of that item, so the check runs against freshly rendered HTML.
 */
package com.norsazo.focus.activity.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.norsazo.focus.R;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.testing.Backend;
import com.norsazo.focus.view.BTWebView;

import java.lang.reflect.Method;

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
		// The wait ends once the loading view is GONE; the unknown-id test passes through here
		// too, so the view must also hide when the request fails.
		Backend.await(() -> activity.findViewById(R.id.loading_ll).getVisibility() == View.GONE);
		return activity;
	}

	@Test
	public void showsTheItemTheStandInHolds() throws Exception {
		// The expected item is fetched directly with the same contentId, so the assertions follow
		// whatever Backend holds for 103 rather than hard-coded text.
		JSONObject item = Backend.call("GET", "/focus/content", "method", "getDetailContent", "contentId", "103");
		DetailActivity activity = open(103);
		String html = shadowOf((BTWebView) activity.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h6 id='contentTitle'>" + item.getString("title") + "</h6>"));
		assertTrue(html.contains(item.getString("content")));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.share_btn).getVisibility());
	}

	/** 标题、来源和原文地址里的引号、尖括号和 & 在页面上是文字,链接照样带着原值 */
	@Test
	public void quotesAndMarkupInTheItemStayText() throws Exception {
		JSONObject item = Backend.call("GET", "/focus/content", "method", "getDetailContent", "contentId", "103");
		BTWebView web = (BTWebView) open(103).findViewById(R.id.web_view);
		// Each replaced field carries a character that HTML or a quoted JavaScript argument would
		// otherwise misread: double quote, angle brackets, ampersand and apostrophe.
		item.put("title", "\"双11\"开卖 <A&B>").put("website", "Tom's Hardware").put("fromUrl", "http://tech.example/it's");
		web.loadContent(ContentInfo.createContentInfoFromJSON(item));
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// Worked example: the quote in "双11" becomes &quot;, < becomes &lt;, & becomes &amp; and >
		// becomes &gt;, so the title is shown as text and not parsed as a tag.
		assertTrue(html.contains("<h6 id='contentTitle'>&quot;双11&quot;开卖 &lt;A&amp;B&gt;</h6>"));
		// The Java literal "\\&#39;" is the text \&#39; in the page: inside the toTagDetail('...')
		// argument the apostrophe is escaped and backslash-prefixed, while the visible font text
		// holds just &#39;.
		assertTrue(html.contains("toTagDetail('Tom\\&#39;s Hardware')\"><font color='#008aff'>Tom&#39;s Hardware</font>"));
		// The URL gets the same treatment, so the apostrophe in it's cannot end the single-quoted
		// openUrl argument early.
		assertTrue(html.contains("openUrl('http://tech.example/it\\&#39;s')"));
	}

	/** 没有封面的文章点正文第一张图:图片浏览从这张图开始,没有空的第0张 */
	@Test
	public void imageViewerWithoutCoverStartsAtTheTappedImage() throws Exception {
		JSONObject item = Backend.call("GET", "/focus/content", "method", "getDetailContent", "contentId", "101");
		DetailActivity activity = open(101);
		BTWebView web = (BTWebView) activity.findViewById(R.id.web_view);
		// An empty picUrl gives the item no cover, so only images from the body can reach the
		// viewer.
		web.loadContent(ContentInfo.createContentInfoFromJSON(item.put("picUrl", "")));
		Object page = shadowOf(web).getJavascriptInterface("focusDetailInterface");
		// openImageViewer is found by reflection on the registered JavaScript interface object;
		// setAccessible lets invoke succeed even if that object's class is not public.
		Method openImageViewer = page.getClass().getMethod("openImageViewer", int.class);
		openImageViewer.setAccessible(true);
		// Index 1 is the tapped first body image; the asserts below expect a one-image array
		// opened at page 0, so with no cover the index shifts down by one.
		openImageViewer.invoke(page, 1);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		String[] images = viewer.getStringArrayExtra("images");
		assertEquals(1, images.length);
		assertTrue(item.getString("content").contains("src=\"" + images[0] + "\""));
		assertEquals(0, viewer.getIntExtra("currentPage", -1));
	}

	/** 分享到朋友圈：记下这次分享(WXEntryActivity 读取)；替身里没有微信，显示 ShareUtils 交回的原因 */
	@Test
	public void sharingWithoutWeixinShowsWhy() throws Exception {
		DetailActivity activity = open(103);
		// The flag is cleared first, so the later assertTrue shows the share click set it.
		Constant.isTimelines = false;
		activity.findViewById(R.id.share_btn).performClick();
		activity.findViewById(R.id.share_timeline).performClick();
		// The toast is posted to the main looper, so it appears only after idling.
		ShadowLooper.idleMainLooper();
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
		assertTrue(Constant.isTimelines);
		assertEquals(103, Constant.weChatShareContentId);
	}

	@Test
	public void unknownContentShowsTheErrorAndNothingElse() throws Exception {
		DetailActivity activity = open(987654);
		assertEquals("请求出错!", ShadowToast.getTextOfLatestToast());
		// A null here means no HTML was loaded at all, not even an empty page.
		assertNull(shadowOf((BTWebView) activity.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL());
		assertEquals(View.GONE, activity.findViewById(R.id.share_btn).getVisibility());
	}
}
