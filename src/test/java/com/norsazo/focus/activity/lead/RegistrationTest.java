/*
 * Tests the registration lead screens: skipping Weibo, choosing a role, choosing recommended
 * sites, and arriving on the focus tab. Two more tests check that progress dialogs close when
 * requests fail, either offline or when the Weibo profile fetch fails. pickFirst waits for the
 * GridView to fill, clicks the first cell and returns that cell's adapter item. next clicks next,
 * waits for a started activity and consumes its intent, so each step's screen is built from the
 * intent the step before produced.
 */
package com.norsazo.focus.activity.lead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.MainActivity;
import com.norsazo.focus.activity.focus.MyFocusActivity;
import com.norsazo.focus.activity.sns.SinaWeiboOauthActivity;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.bean.RolesInfo;
import com.norsazo.focus.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	/** 等表格有了内容,点第一格的图片(选中) */
	private Object pickFirst(Activity activity) throws Exception {
		final GridView grid = (GridView) activity.findViewById(R.id.job_list);
		Backend.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item).performClick();
		// Idling runs any UI updates the click posted before the item is read back.
		ShadowLooper.idleMainLooper();
		return grid.getAdapter().getItem(0);
	}

	private Intent next(final Activity activity) throws Exception {
		activity.findViewById(R.id.next).performClick();
		Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** 跳过微博,选身份,选推荐内容,进主界面的关注 Tab */
	@Test
	public void registrationStepsReachTheFocusTab() throws Exception {
		Backend.fresh();
		Backend.signIn("注册");
		SinaWeiboOauthActivity sina = Robolectric.buildActivity(SinaWeiboOauthActivity.class).setup().get();
		sina.findViewById(R.id.pass).performClick();
		Intent toJob = shadowOf(sina).getNextStartedActivity();
		assertEquals(RegisterChooseJobActivity.class.getName(), toJob.getComponent().getClassName());

		RegisterChooseJobActivity job = Robolectric.buildActivity(RegisterChooseJobActivity.class, toJob).setup().get();
		RolesInfo role = (RolesInfo) pickFirst(job);
		Intent toSites = next(job);
		assertEquals(RegisterWebsiteActivity.class.getName(), toSites.getComponent().getClassName());
		// With one role picked, roleIdList is just that role's questionId as a string.
		assertEquals(String.valueOf(role.getQuestionId()), toSites.getStringExtra("roleIdList"));

		RegisterWebsiteActivity sites = Robolectric.buildActivity(RegisterWebsiteActivity.class, toSites).setup().get();
		pickFirst(sites);
		Intent toMain = next(sites);
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		// fromRegister is what MainActivity reads to land on the focus tab checked below.
		assertTrue(toMain.getBooleanExtra("fromRegister", false));

		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		// Tab index 1 is the focus tab, matching CUR_TAB_CLASS and the selected tab_focus view.
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertEquals(MyFocusActivity.class, Constant.CUR_TAB_CLASS);
		assertTrue(main.findViewById(R.id.tab_focus).isSelected());
	}

	/** 断网时:推荐内容加载不了、提交不了,"加载中"/"提交中"都收起来,可以再试 */
	@Test
	public void failedRequestsCloseTheLoadingDialog() throws Exception {
		Backend.fresh();
		Backend.signIn("断网");
		// roleIdList "1" is supplied directly, so the test starts at the site screen without going
		// through the job screen.
		Intent toSites = new Intent(RuntimeEnvironment.getApplication(), RegisterWebsiteActivity.class).putExtra("roleIdList", "1");
		RegisterWebsiteActivity sites = Robolectric.buildActivity(RegisterWebsiteActivity.class, toSites).setup().get();
		pickFirst(sites);
		// Going offline only after the grid has loaded makes the submit the request that fails.
		Backend.offline();
		sites.findViewById(R.id.next).performClick();
		Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A second site screen built while offline makes the first content load fail; its loading
		// dialog must close too.
		Robolectric.buildActivity(RegisterWebsiteActivity.class, toSites).setup();
		Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Backend is started again before the test ends.
		Backend.start();
	}

	/** 微博授权成功后取不到微博资料:"上传中"收起,提示失败 */
	@Test
	public void weiboProfileFailureClosesTheDialog() throws Exception {
		Backend.fresh();
		Backend.signIn("微博");
		SinaWeiboOauthActivity sina = Robolectric.buildActivity(SinaWeiboOauthActivity.class).setup().get();
		sina.findViewById(R.id.sina_oauth).performClick();
		Bundle values = new Bundle();
		values.putString("uid", "1001");
		values.putString("access_token", "t");
		values.putString("expires_in", "3600");
		// The authorization callback is called directly with uid, access_token and expires_in,
		// standing in for a successful Weibo login.
		sina.onComplete(values);
		ShadowLooper.idleMainLooper();
		// After the profile request fails, the upload dialog is closed and the failure toast
		// shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("获取微博资料失败!", ShadowToast.getTextOfLatestToast());
	}
}
