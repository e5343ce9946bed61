package com.norsazo.focus.db.manager;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.testing.Backend;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TagContentTest {

	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			got.add(Message.obtain(msg));
		}
	};

	/** 一个标签的文章:网上取第一页(目录里这个标签最新的几篇),存进本地后本地也读得到,第二页接着第一页 */
	@Test
	public void tagPagesComeNewestFirstAndAreCached() throws Exception {
		Backend.fresh();
		Backend.signIn("reader");
		ContentInfoManager m = ContentInfoManager.getInstance(RuntimeEnvironment.getApplication());
		List<Integer> expected = catalogueIds("科技");

		assertEquals(expected.subList(0, 3), ids(page(m, 1, ContentInfoManager.FROM_WEB, ContentInfoManager.REQUEST_OK_WEB)));
		// 存库在另一条线程上,本地没有时不回消息,所以等到有为止
		assertEquals(expected.subList(0, 3), ids(page(m, 1, ContentInfoManager.FROM_LOCAL, ContentInfoManager.REQUEST_OK_LOCAL)));
		assertEquals(expected.subList(3, 6), ids(page(m, 2, ContentInfoManager.FROM_WEB, ContentInfoManager.REQUEST_OK_WEB)));
	}

	@SuppressWarnings("unchecked")
	private List<ContentInfo> page(ContentInfoManager m, int pageId, int from, int what) throws Exception {
		got.clear();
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

	private static List<Integer> ids(List<ContentInfo> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (ContentInfo c : list) {
			ids.add(c.getContentId());
		}
		return ids;
	}

	/** 目录里带这个标签的文章,从新到旧(hours 是几小时前) */
	private static List<Integer> catalogueIds(String tag) throws Exception {
		JSONArray arts = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/catalogue.json")), "UTF-8"))
				.getJSONArray("articles");
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (int i = 0; i < arts.length(); i++) {
			if (arts.getJSONObject(i).getJSONArray("tags").toString().contains("\"" + tag + "\"")) {
				hits.add(arts.getJSONObject(i));
			}
		}
		hits.sort((a, b) -> a.optInt("hours") - b.optInt("hours"));
		List<Integer> ids = new ArrayList<Integer>();
		for (JSONObject a : hits) {
			ids.add(a.optInt("id"));
		}
		return ids;
	}
}
