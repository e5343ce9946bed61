/*
 * Robolectric tests that drive MainActivity, Splash and the focus tab activities against a Backend
 * helper; each test resets it with Backend.fresh and then starts it or signs in. The tests act by
 * sending broadcasts, clicking views and feeding motion events, then idle the main looper or poll
 * with Backend.await until asynchronous work finishes. Helpers open the focus tab under a
 * MainActivity parent, read tile text from each page's grid, long-press a DragGrid tile, and
 * replace Geocoder results through the FixedGeocoder shadow. Several checks rely on static state
 * in MyFocusActivity, namely gridviews and isUpadteFocus.
 */
package com.norsazo.focus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.focus.MyFocusActivity;
import com.norsazo.focus.activity.join.JoinMainActivity;
import com.norsazo.focus.activity.join.WelcomeStepActivity;
import com.norsazo.focus.activity.person.modify.CompleteTagsActivity;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.db.manager.FocusTagInfoManager;
import com.norsazo.focus.db.model.FocusTagInfo;
import com.norsazo.focus.db.service.FocusTagInfoService;
import com.norsazo.focus.testing.Backend;
import com.norsazo.focus.view.drag.DragGrid;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Idles the main looper after sending, so the receiver has run before the caller asserts.
	 */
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
		// 2 as the total, then +1 gives 3; the later -3 brings the count to 0, which hides the
		// badge.
		send(main, 2, true);
		send(main, 1, false);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
		// The personal tab count follows the visibility of the message badge.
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
		// Stores a signed-in user with id 3, the same userId the push carries.
		Constant.updateUserInfo("token3", 3, "小林", "", 1, "", true, "u3", "pw");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = new Intent("logout");
		intent.putExtra("logout.key", new JSONObject().put("pushType", "logout").put("userId", 3)
				.put("title", "下线通知").put("desc", "你的账号已在另一台设备上登录").toString());
		main.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
		// The dialog's message is the push's desc field.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("你的账号已在另一台设备上登录", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(JoinMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());

		// A new Splash after the logout goes to the welcome step; 1300 ms of looper time lets
		// anything it posts within that time run.
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		assertEquals(WelcomeStepActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	/** 关注 Tab:Robolectric 不在 TabHost 里启动界面,所以单独启动,父界面是主界面(转场在它上面) */
	private ActivityController<MyFocusActivity> focusTab() {
		ActivityController<MyFocusActivity> tab = Robolectric.buildActivity(MyFocusActivity.class);
		// The parent has to be attached before setup, because the activity is created during
		// setup.
		shadowOf(tab.get()).setParent(Robolectric.buildActivity(MainActivity.class).setup().get());
		return tab.setup();
	}

	/** 关注 Tab 各页格子上的标签名;末尾添加的那格没有名字 */
	private List<String> shownTags(MyFocusActivity tab) {
		List<String> names = new ArrayList<String>();
		ViewGroup pages = (ViewGroup) tab.findViewById(R.id.views);
		for (int i = 0; i < pages.getChildCount(); i++) {
			// Each page's grid is found by an id equal to its page index.
			GridView grid = (GridView) pages.getChildAt(i).findViewById(i);
			for (int j = 0; j < grid.getAdapter().getCount(); j++) {
				// Builds a new tile view for each adapter position instead of reading laid-out
				// children, so tiles not on screen are counted too.
				names.add(((TextView) grid.getAdapter().getView(j, null, grid).findViewById(R.id.tag_name)).getText().toString());
			}
		}
		return names;
	}

	/** 编辑打开标签页,输入"篮球"点完成:订阅了这个标签,回到关注 Tab 就显示它 */
	@Test
	public void editFollowsTheTypedTag() throws Exception {
		Backend.fresh();
		Backend.signIn("编辑");
		ActivityController<MyFocusActivity> tab = focusTab();
		tab.get().findViewById(R.id.edit_tag_btn).performClick();
		Intent intent = shadowOf(tab.get()).getNextStartedActivity();
		assertEquals(CompleteTagsActivity.class.getName(), intent.getComponent().getClassName());
		CompleteTagsActivity tags = Robolectric.buildActivity(CompleteTagsActivity.class, intent).setup().get();
		((EditText) tags.findViewById(R.id.tag_edit)).setText("篮球");
		tags.findViewById(R.id.done_btn).performClick();
		// Polls until the tags screen finishes after its request.
		Backend.await(tags::isFinishing);

		// Pausing and resuming makes the tab reload its tags.
		tab.pause().resume();
		Backend.await(() -> shownTags(tab.get()).contains("篮球"));
		// The typed tag, followed by the add tile.
		assertEquals(Arrays.asList("篮球", ""), shownTags(tab.get()));
	}

	/** 长按格子拖起它的浮动镜像;Robolectric 跑不了窗口根视图上的动画(把父亲当 View),镜像不做入场动画 */
	private static void longPress(DragGrid grid, int position) {
		long now = SystemClock.uptimeMillis();
		// The down event gives the grid its touch point before the long-click handler starts the
		// drag.
		grid.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, 0);
		// The floating drag views are held by the window manager; clearing their animation skips
		// the entrance animation.
		for (View floating : ((ShadowWindowManagerImpl) Shadow.extract(grid.getContext().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			floating.clearAnimation();
		}
	}

	/** 长按进删除模式,删掉唯一的订阅,回到关注 Tab:只剩添加的那格,不崩 */
	@Test
	public void unfollowingEveryTagLeavesTheTabEmpty() throws Exception {
		Backend.fresh();
		JSONObject me = Backend.signIn("取消");
		// Follows a tag directly through the Backend before the tab opens.
		Backend.call("POST", "/focus/myFocus", "method", "addFocus", "websiteId", "0", "tagName", "篮球",
				"access_token", me.getString("access_token"));
		ActivityController<MyFocusActivity> tab = focusTab();
		Backend.await(() -> shownTags(tab.get()).contains("篮球"));
		ShadowLooper.idleMainLooper();
		// The first page's grid has id 0.
		DragGrid grid = (DragGrid) tab.get().findViewById(0);
		longPress(grid, 0);
		// Cleared first, so the await below waits for the delete to finish and set it again.
		MyFocusActivity.isUpadteFocus = false;
		grid.getChildAt(0).findViewById(R.id.delete_icon).performClick();
		Backend.await(() -> MyFocusActivity.isUpadteFocus);

		tab.pause().resume();
		Backend.await(() -> !shownTags(tab.get()).contains("篮球"));
		assertEquals(Arrays.asList(""), shownTags(tab.get()));
		// With no followed tags the tab still shows one page, 1/1.
		assertEquals("1/1", ((TextView) tab.get().findViewById(R.id.page_status)).getText().toString());
	}

	/** 打开关注 Tab,等它铺好格子;返回第一页各格的"标签名|内容标题"(最后一格是"添加") */
	private List<String> followedTab() throws Exception {
		// Keeps the current grid list, so the await can tell when a new activity has replaced it.
		final List<DragGrid> before = MyFocusActivity.gridviews;
		Robolectric.buildActivity(MyFocusActivity.class).setup();
		// Waits for a new, non-empty grid list rather than the one left by an earlier activity.
		Backend.await(() -> MyFocusActivity.gridviews != before && !MyFocusActivity.gridviews.isEmpty());
		DragGrid grid = MyFocusActivity.gridviews.get(0);
		List<String> tiles = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			// Tag name and content text joined by |; an empty part leaves nothing on that side of
			// the bar.
			tiles.add(((TextView) tile.findViewById(R.id.tag_name)).getText() + "|"
					+ ((TextView) tile.findViewById(R.id.content_text)).getText());
		}
		return tiles;
	}

	/** Robolectric 的 Geocoder 什么地址也找不到;这里它回测试给的 found(可以是 null) */
	@Implements(Geocoder.class)
	public static class FixedGeocoder {
		static List<Address> found;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			// Returns the same list for any coordinates; null stands for a lookup that found
			// nothing.
			return found;
		}
	}

	private static Address address(String province, String city) {
		Address a = new Address(Locale.CHINA);
		a.setAdminArea(province);
		a.setLocality(city);
		return a;
	}

	/** 手机报告在广州的定位 */
	private static Context locate() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.13);
		fix.setLongitude(113.26);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		return app;
	}

	/** Splash 定位到的城市:关注 Tab 的本地格子显示这个城市和替身给它(city.sql 里的编号)的天气 */
	@Test
	@Config(shadows = FixedGeocoder.class)
	public void localTileShowsTheWeatherOfTheCityFound() throws Exception {
		Backend.fresh();
		Backend.start();
		// Set before Splash starts, so its location lookup resolves to this address.
		FixedGeocoder.found = Collections.singletonList(address("广东省", "广州市"));
		Context app = locate();
		Robolectric.buildActivity(Splash.class).setup();
		SharedPreferences sp = app.getSharedPreferences("digufocus", 0);
		// Waits until Splash has stored weather in the digufocus preferences.
		Backend.await(() -> sp.contains("weather"));
		JSONObject me = Backend.signIn("本地");
		Backend.call("POST", "/focus/myFocus", "method", "addFocus", "tagName", "北京", "access_token", me.getString("access_token"));

		JSONObject weather = Backend.call("GET", "/data/101280101.html").getJSONObject("weatherinfo");
		// The local tile comes first on page one, ahead of the followed tag; it shows the province
		// and city, then weather1 and temp1 joined by a space.
		assertEquals("广东省 广州市|" + weather.getString("weather1") + " " + weather.getString("temp1"), followedTab().get(0));
	}

	/** 定位找不到地址,或地址里只有省:Splash 照常进欢迎页,记下找到的省 */
	@Test
	@Config(shadows = FixedGeocoder.class)
	public void splashGoesOnWhenTheFixHasNoCity() throws Exception {
		Backend.fresh();
		Backend.start();
		Context app = locate();
		// Two cases in one loop: no address at all, and an address with a province but no city.
		for (List<Address> found : Arrays.<List<Address>>asList(null, Collections.singletonList(address("广东省", null)))) {
			FixedGeocoder.found = found;
			Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
			assertEquals(WelcomeStepActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		}
		// The province stored by the second case is the one checked.
		assertEquals("广东省", app.getSharedPreferences("digufocus", 0).getString("province", null));
	}

	/** 长按第一格拖到第二格松手:两格换位;拖动中手势被拿走:镜像收起,格子还在 */
	@Test
	public void draggingATileSwapsItAndACancelPutsItBack() throws Exception {
		Backend.fresh();
		JSONObject me = Backend.signIn("拖动");
		for (String tag : new String[] { "科技", "美食" }) {
			Backend.call("POST", "/focus/myFocus", "method", "addFocus", "tagName", tag, "access_token", me.getString("access_token"));
		}
		ActivityController<MyFocusActivity> tab = focusTab();
		Backend.await(() -> shownTags(tab.get()).contains("美食"));
		ShadowLooper.idleMainLooper();
		DragGrid grid = (DragGrid) tab.get().findViewById(0);
		// The drop point is the centre of the second tile.
		View to = grid.getChildAt(1);
		int x = to.getLeft() + to.getWidth() / 2, y = to.getTop() + to.getHeight() / 2;
		// Drags twice: ACTION_UP drops onto the second tile and swaps the two, and ACTION_CANCEL
		// during the second drag leaves the order the first drag produced.
		for (int action : new int[] { MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL }) {
			longPress(grid, 0);
			// The lifted tile is hidden in the grid while its floating copy follows the finger.
			assertEquals(View.GONE, grid.getChildAt(0).getVisibility());
			long now = SystemClock.uptimeMillis();
			grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
			grid.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
			// 600 ms of looper time lets the drop and return animations finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		}
		assertEquals(Arrays.asList("美食", "科技", ""), shownTags(tab.get()));
		assertEquals(View.VISIBLE, grid.getChildAt(0).getVisibility());
	}

	/** 关注 Tab 再打开时先显示本地存下的,次序和第一次从替身取到的一样 */
	@Test
	public void followedTabKeepsItsOrderAcrossReloads() throws Exception {
		Backend.fresh();
		JSONObject me = Backend.signIn("排序");
		for (String tag : new String[] { "科技", "美食", "足球" }) {
			Backend.call("POST", "/focus/myFocus", "method", "addFocus", "tagName", tag, "access_token", me.getString("access_token"));
		}
		List<String> first = followedTab();
		// The three followed tags in the order the Backend returned them, each with empty content,
		// then the add tile.
		assertEquals(Arrays.asList("科技|", "美食|", "足球|", "|"), first);
		// Waits until the three tags are saved locally, so the second open reads them from the
		// store.
		Backend.await(() -> FocusTagInfoManager.getInstance(RuntimeEnvironment.getApplication()).getFocusTagInfoService()
				.getMyFocus().size() == 3);
		// The reopened tab must show exactly the same order.
		assertEquals(first, followedTab());
	}

	/** 本地存的第一个标签内容旧了(替身的列表一样长):回到关注 Tab 再取一次,它的格子就地换上替身给的新封面 */
	@Test
	public void followedTabRefreshesTheFirstTagInPlace() throws Exception {
		Backend.fresh();
		JSONObject me = Backend.signIn("更新");
		Backend.call("POST", "/focus/myFocus", "method", "addFocus", "tagName", "篮球", "access_token", me.getString("access_token"));
		followedTab();
		FocusTagInfoService store = FocusTagInfoManager.getInstance(RuntimeEnvironment.getApplication()).getFocusTagInfoService();
		Backend.await(() -> store.getMyFocus().size() == 1);
		List<FocusTagInfo> stale = store.getMyFocus();
		// Changes the stored last content id, so the local copy no longer matches the Backend's.
		stale.get(0).setLastContentId(9);
		store.insert(Constant.USERID, stale);

		ActivityController<MyFocusActivity> tab = focusTab();
		// Waits for the reopened tab to lay out its first grid.
		Backend.await(() -> MyFocusActivity.gridviews.get(0).getChildCount() > 0);
		// Keeps a reference to the cover view itself, so the check sees an update in place rather
		// than a replaced view.
		final View cover = MyFocusActivity.gridviews.get(0).getChildAt(0).findViewById(R.id.content_wait_pic);
		// 从别的画面改了订阅回来:onResume 再向替身要一次
		MyFocusActivity.isUpadteFocus = true;
		tab.pause().resume();
		// The cover becomes visible once the refreshed content arrives.
		Backend.await(() -> cover.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, cover.getVisibility());
	}
}
