/*
 * Tests the JoinMainActivity name form: a blank name is refused, a new name registers and is
 * saved, and an existing name signs in. Every test gets a fresh Backend and a new activity. submit
 * types the name, clicks join, and waits until either an activity has started or a toast has
 * appeared. It returns the started class name, or null when only a toast came.
 */
package com.norsazo.focus.activity.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.MainActivity;
import com.norsazo.focus.activity.sns.SinaWeiboOauthActivity;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.testing.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JoinMainActivityTest {

	private JoinMainActivity activity;

	@Before
	public void setUp() throws Exception {
		Backend.fresh();
		Backend.start();
		activity = Robolectric.buildActivity(JoinMainActivity.class).setup().get();
	}

	private String submit(String name) throws Exception {
		((EditText) activity.findViewById(R.id.name_et)).setText(name);
		activity.findViewById(R.id.join_btn).performClick();
		Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		// peek leaves the intent queued for the null test; getNextStartedActivity then consumes it
		// to read its class.
		return shadowOf(activity).peekNextStartedActivity() == null ? null
				: shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void emptyNameIsRefused() throws Exception {
		// A name of only spaces counts as empty, so nothing starts and no login is saved.
		assertNull(submit("  "));
		assertEquals("请输入你的名字", ShadowToast.getTextOfLatestToast());
		assertFalse(Constant.checkLogin(activity));
	}

	/** 注册保存账号和它的 XMPP 用户,下次启动 checkLogin 读回来,然后是注册引导(名字以 fail 开头也一样) */
	@Test
	public void joiningSavesTheAccount() throws Exception {
		// The nanoTime suffix, 0 to 99999, makes repeat names unlikely; the fail prefix checks
		// such names register normally.
		String name = "fail" + System.nanoTime() % 100000;
		assertEquals(SinaWeiboOauthActivity.class.getName(), submit(name));
		// The in-memory fields are cleared first so checkLogin must read them back from saved
		// storage.
		Constant.USERNAME = "";
		Constant.XMPP_USERNAME = "";
		assertTrue(Constant.checkLogin(activity));
		assertEquals(name, Constant.USERNAME);
		assertFalse(Constant.XMPP_USERNAME.isEmpty());
	}

	/** 已有的名字是登录:直接进主界面,用他原来的 XMPP 账号 */
	@Test
	public void knownNameSignsInToMain() throws Exception {
		String name = "老王" + System.nanoTime() % 100000;
		// The name is registered through Backend first, so submitting it from the form is a
		// sign-in and not a new join.
		JSONObject user = Backend.call("POST", "/focus/user", "method", "join", "userName", name);
		assertEquals(MainActivity.class.getName(), submit(name));
		assertEquals(user.getString("xmppUserName"), Constant.XMPP_USERNAME);
	}
}
