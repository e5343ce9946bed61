/*
 * Drives the name editor under Robolectric. setUp signs in through Backend and launches
 * EditProfileItemActivity with an intent carrying the item label, request code 2, the current name
 * and a UserInfo built from Constant's user id and name. One test saves a new name and then finds
 * that value in three places: the backend user record, the local user table and Constant.USERNAME.
 * The other test checks that a Latin name is refused with a toast and that the screen stays open.
 */
package com.norsazo.focus.activity.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.norsazo.focus.R;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.db.manager.UserInfoManager;
import com.norsazo.focus.db.model.UserInfo;
import com.norsazo.focus.testing.Backend;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditProfileItemActivityTest {

	/**
	 * The signed-in user returned by Backend.signIn; its userId is the uid that nameOnStandIn asks
	 * Backend for.
	 */
	private JSONObject me;
	private EditProfileItemActivity activity;

	@Before
	public void setUp() throws Exception {
		Backend.fresh();
		me = Backend.signIn("me");
		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(Constant.USERID);
		userInfo.setUserName(Constant.USERNAME);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditProfileItemActivity.class);
		intent.putExtra("item_name", "名字");
		intent.putExtra("requestCode", 2);
		intent.putExtra("defaultValue", Constant.USERNAME);
		intent.putExtra("userInfo", userInfo);
		activity = Robolectric.buildActivity(EditProfileItemActivity.class, intent).setup().get();
	}

	private String nameOnStandIn() throws Exception {
		return Backend.call("GET", "/focus/user", "uid", me.getString("userId")).getJSONObject("user").getString("userName");
	}

	/** 改名:提交到替身,本地保存的用户和登录信息跟着改,编辑页关闭 */
	@Test
	public void nameEditReachesStandInAndStoredUser() throws Exception {
		// The middle character is picked by the clock from the CJK ideograph block that starts at
		// U+4E00, so the name has three Chinese characters and differs from run to run.
		final String name = "王" + (char) (0x4e00 + (int) (System.nanoTime() % 20000)) + "明";
		((EditText) activity.findViewById(R.id.edit_ET)).setText(name);
		activity.findViewById(R.id.save_btn).performClick();
		// Saving is asynchronous, and the assertions below only hold once the activity has
		// finished itself.
		Backend.await(() -> activity.isFinishing());

		assertEquals(name, nameOnStandIn());
		assertEquals(name, UserInfoManager.getInstance(activity).getUserInfoService()
				.getUserInfoByIds(Arrays.asList(Constant.USERID)).get(0).getUserName());
		// Constant.USERNAME is read after the save, so this checks that the in-memory login now
		// holds the new name rather than the defaultValue passed in setUp.
		assertEquals(name, Constant.USERNAME);
	}

	/** 不是 2 到 4 个汉字的名字不提交 */
	@Test
	public void latinNameRefused() throws Exception {
		((EditText) activity.findViewById(R.id.edit_ET)).setText("bob");
		activity.findViewById(R.id.save_btn).performClick();

		assertEquals("请输入合法的名字", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
