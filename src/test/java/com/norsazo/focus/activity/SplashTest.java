package com.norsazo.focus.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.norsazo.focus.activity.focus.DetailActivity;
import com.norsazo.focus.activity.join.JoinMainActivity;
import com.norsazo.focus.activity.join.WelcomeStepActivity;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.testing.Backend;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/** Splash 的统计请求发给替身 */
	@Before
	public void setUp() throws Exception {
		Backend.fresh();
		Backend.start();
	}

	/** 启动 Splash,走过 ms 毫秒,返回它最后启动的 Activity */
	private Intent started(Intent launch, long ms) {
		Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		return shadowOf(splash).getNextStartedActivity();
	}

	private void saveLogin(String xmppUser) {
		Constant.updateUserInfo("token3", 3, "小林", "", 1, "", true, xmppUser, "pw");
	}

	@Test
	public void newUserGoesToWelcome() {
		assertEquals(WelcomeStepActivity.class.getName(), started(null, 1300).getComponent().getClassName());
	}

	@Test
	public void loggedInWithXmppUserGoesToMain() {
		saveLogin("u3");
		assertEquals(MainActivity.class.getName(), started(null, 1300).getComponent().getClassName());
	}

	@Test
	public void loggedInWithoutXmppUserGoesToJoin() {
		saveLogin("");
		assertEquals(JoinMainActivity.class.getName(), started(null, 1300).getComponent().getClassName());
	}

	@Test
	public void digufocusLinkOpensDetail() {
		saveLogin("u3");
		// 链接在 onCreate 里就打开详情,比 1200 ms 后的 MainActivity 早
		Intent detail = started(new Intent(Intent.ACTION_VIEW, Uri.parse("digufocus://detail?contentId=7")), 0);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(7, detail.getIntExtra("contentId", 0));
	}
}
