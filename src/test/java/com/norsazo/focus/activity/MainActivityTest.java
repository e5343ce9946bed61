package com.norsazo.focus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.join.JoinMainActivity;
import com.norsazo.focus.activity.join.WelcomeStepActivity;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.testing.Backend;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private void send(MainActivity main, int count, boolean fromMsg) {
		Intent intent = new Intent("MessageTabCountAction");
		intent.putExtra("MessageTabCountAction", count);
		intent.putExtra("fromMsg", fromMsg);
		main.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
	}

	/** 消息 Tab 的数字:fromMsg 带总数,新消息 +1,读过 -n,到 0 就收起来 */
	@Test
	public void messageBadgeCountsUnread() throws Exception {
		// 未登录:onStart 的网络请求不会回来改数字
		Backend.fresh();
		Backend.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView badge = (TextView) main.findViewById(R.id.message_tab_count);
		send(main, 2, true);
		send(main, 1, false);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.personal_tab_count).getVisibility());
		send(main, -3, false);
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.personal_tab_count).getVisibility());
	}

	/** 被挤下线的推送:提示推送的标题和说明,确定后回到加入页;保存的登录作废,下次启动走欢迎页 */
	@Test
	public void logoutBroadcastLeadsToJoin() throws Exception {
		Backend.fresh();
		Backend.start();
		Constant.updateUserInfo("token3", 3, "小林", "", 1, "", true, "u3", "pw");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = new Intent("logout");
		intent.putExtra("logout.key", new JSONObject().put("pushType", "logout").put("userId", 3)
				.put("title", "下线通知").put("desc", "你的账号已在另一台设备上登录").toString());
		main.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("你的账号已在另一台设备上登录", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(JoinMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());

		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		assertEquals(WelcomeStepActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
