package com.norsazo.focus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norsazo.focus.commom.Constant;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

	/** 没有微信时:记下这次分享(WXEntryActivity 读取),并告诉 handler 原因 */
	@Test
	public void timelineShareWithoutWeChatIsRememberedAndReported() {
		final List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		};
		Constant.isTimelines = false;
		ShareUtils.getInstance(RuntimeEnvironment.getApplication(), ShareUtils.SnsType.Timelines,
				handler).shareImage(42, "标题", "<p>正文</p>", "");
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(Constant.isTimelines);
		assertEquals(42, Constant.weChatShareContentId);
		assertEquals(1, got.size());
		assertEquals(ShareUtils.SHARE_FAIL, got.get(0).what);
		assertEquals("您还没有安装微信", got.get(0).obj);
	}
}
