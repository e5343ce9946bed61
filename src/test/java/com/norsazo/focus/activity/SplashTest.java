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
	public void setUp() {
		Backend.start();
	}

	/** 启动 Splash,走过 1200 ms 的等待,返回它启动的第一个 Activity */
	private Intent started(Intent launch) {
		Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		return shadowOf(splash).getNextStartedActivity();
	}

	private void saveLogin(String xmppUser) {
		Constant.updateUserInfo("token3", 3, "小林", "", 1, "", true, xmppUser, "pw");
	}

	@Test
	public void newUserGoesToWelcome() {
		assertEquals(WelcomeStepActivity.class.getName(), started(null).getComponent().getClassName());
	}

	@Test
	public void loggedInWithXmppUserGoesToMain() {
		saveLogin("u3");
		assertEquals(MainActivity.class.getName(), started(null).getComponent().getClassName());
	}

	@Test
	public void loggedInWithoutXmppUserGoesToJoin() {
		saveLogin("");
		assertEquals(JoinMainActivity.class.getName(), started(null).getComponent().getClassName());
	}

	@Test
	public void digufocusLinkOpensDetail() {
		saveLogin("u3");
		Intent detail = started(new Intent(Intent.ACTION_VIEW, Uri.parse("digufocus://detail?contentId=7")));
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(7, detail.getIntExtra("contentId", 0));
	}
}
