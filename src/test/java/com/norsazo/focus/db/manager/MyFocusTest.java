package com.norsazo.focus.db.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norsazo.focus.clickEvent.AddFocusClick;
import com.norsazo.focus.clickEvent.DeleteFocusClick;
import com.norsazo.focus.commom.AddFocusPlace;
import com.norsazo.focus.db.model.FocusTagInfo;
import com.norsazo.focus.db.model.WebsiteInfo;
import com.norsazo.focus.testing.Backend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFocusTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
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
		new AddFocusClick(context, handler, site, 0, AddFocusPlace.select).onClick(null);
		assertEquals(200, next().what);
		new AddFocusClick(context, handler, tag, 0, AddFocusPlace.search).onClick(null);
		assertEquals(200, next().what);

		List<FocusTagInfo> list = myFocus();
		assertEquals(2, list.size());
		assertEquals(site.getFocusId(), list.get(0).getId());
		assertEquals("体坛快讯", list.get(0).getFocusTagName());
		assertEquals("website", list.get(0).getType());
		assertEquals(105, list.get(0).getLastContentId());
		assertTrue(list.get(0).getFrontCoverUrl().endsWith("/p_green.png"));
		assertEquals(tag.getFocusId(), list.get(1).getId());
		assertEquals("tag", list.get(1).getType());
		assertEquals(106, list.get(1).getLastContentId());

		new DeleteFocusClick(context, handler, site.getFocusId(), 0).onClick(null);
		assertEquals(201, next().what);
		list = myFocus();
		assertEquals(1, list.size());
		assertEquals("美食", list.get(0).getFocusTagName());
	}

	@SuppressWarnings("unchecked")
	private List<FocusTagInfo> myFocus() throws Exception {
		FocusTagInfoManager.getInstance(context).getMyFocus(handler, FocusTagInfoManager.NET);
		Message m = next();
		assertEquals(FocusTagInfoManager.NET, m.what);
		return (List<FocusTagInfo>) m.obj;
	}

	private Message next() throws Exception {
		got.clear();
		Backend.await(() -> !got.isEmpty());
		return got.get(0);
	}
}
