package com.norsazo.focus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
		// setup() drives Splash through create, start and resume; its navigation is posted to the
		// main looper and has not run yet when this returns.
		Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
		// Advancing the paused looper clock by ms runs every task due within that window; 1300 ms
		// is past the 1200 ms the link test names, so a shorter wait could leave no started
		// activity and the caller would fail on a null intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		return shadowOf(splash).getNextStartedActivity();
	}

	/**
	 * Every login field is fixed except the XMPP user name, which is the value the routing tests
	 * vary.
	 */
	private void saveLogin(String xmppUser) {
		Constant.updateUserInfo("token3", 3, "小林", "", 1, "", true, xmppUser, "pw");
	}

	@Test
	public void newUserGoesToWelcome() {
		// With nothing saved beforehand, Splash is expected to route to the first welcome step.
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

	/** 链接带 contentId(后面还有别的参数):主界面先开,详情开在它上面,1200 ms 后不再开别的;没有 contentId 照常进主界面 */
	@Test
	public void digufocusLinkOpensDetailOverMain() {
		saveLogin("u3");
		Splash splash = Robolectric.buildActivity(Splash.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("digufocus://detail?contentId=7&from=weixin"))).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		Intent detail = shadowOf(splash).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(7, detail.getIntExtra("contentId", 0));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// Null here proves nothing else was started during the whole 1300 ms, beyond main and the
		// detail screen.
		assertNull(shadowOf(splash).getNextStartedActivity());

		// Same scheme and host but no contentId, so Splash falls back to opening only the main
		// screen.
		Intent noId = new Intent(Intent.ACTION_VIEW, Uri.parse("digufocus://detail?from=weixin"));
		assertEquals(MainActivity.class.getName(), started(noId, 1300).getComponent().getClassName());
	}
}
