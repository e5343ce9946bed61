/*
 * Robolectric tests for the app's custom views: ABCbar, XListView, ScrollLayout and BTWebView.
 * setUp gives every test an activity whose content is a LinearLayout root, and each test adds its
 * views there with fixed sizes so layout yields real coordinates. idle() runs the main looper so
 * layout and posted work finish before asserting. touch() dispatches single MotionEvents at
 * view-local coordinates. The calls list records listener callbacks in order, so one string
 * comparison checks both which callbacks ran and in what sequence.
 */
package com.norsazo.focus.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.adapter.UserListAdapterWithABCsort;
import com.norsazo.focus.db.model.UserInfo;
import com.norsazo.focus.view.drag.Configure;
import com.norsazo.focus.view.drag.ScrollLayout;
import com.norsazo.focus.view.pullAndLoad.XListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	private Activity activity;
	private LinearLayout root;
	/**
	 * Filled by the listeners of each test; JUnit makes a new instance per test, so it starts
	 * empty every time.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		root = new LinearLayout(activity);
		activity.setContentView(root);
	}

	/**
	 * 48 names, 8 per letter A to F in order, so letter n (A = 0) starts at data row n x 8.
	 */
	private static List<String> names() {
		List<String> names = new ArrayList<String>();
		for (char c = 'A'; c <= 'F'; c++) {
			for (int i = 0; i < 8; i++) names.add(c + "name" + i);
		}
		return names;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Metastate 0; the event is recycled once it has been dispatched.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** 按住 D:带头的列表跳到 D 的第一行;没有人的 G 不动;松手收起提示("#ABCD..." 每格 10 像素) */
	@Test
	public void abcBarJumpsHeaderWrappedListToLetter() {
		UserListAdapterWithABCsort adapter = new UserListAdapterWithABCsort(activity, 0);
		for (String name : names()) {
			UserInfo user = new UserInfo();
			user.setUserName(name);
			// The first letter is stored in lower case.
			user.setFirstAlp(name.substring(0, 1).toLowerCase());
			adapter.getList().add(user);
		}
		ListView list = new ListView(activity);
		// The header shifts every data row down by one, hence the expected 1 + 3 x 8 = 25 for D.
		list.addHeaderView(new TextView(activity));
		list.setAdapter(adapter);
		TextView pop = new TextView(activity);
		pop.setVisibility(View.GONE);
		ABCbar bar = new ABCbar(activity, null);
		root.addView(list, new LinearLayout.LayoutParams(0, 400, 1));
		// 270 px tall, with cells "#", A, B, C, D...: y = 45 lies in the 40-50 cell, D, and y = 75
		// in the 70-80 cell, G.
		root.addView(bar, new LinearLayout.LayoutParams(30, 270));
		root.addView(pop);
		bar.setListView(list, pop);
		idle();

		touch(bar, MotionEvent.ACTION_DOWN, 5, 45);
		idle();
		assertEquals("D", pop.getText().toString());
		assertEquals(View.VISIBLE, pop.getVisibility());
		assertEquals(1 + 3 * 8, list.getFirstVisiblePosition());
		touch(bar, MotionEvent.ACTION_MOVE, 5, 75);
		idle();
		// Moving onto G, which has no names, leaves the list at D's row.
		assertEquals(1 + 3 * 8, list.getFirstVisiblePosition());
		touch(bar, MotionEvent.ACTION_UP, 5, 75);
		// Releasing hides the letter popup right away, without running the looper.
		assertEquals(View.GONE, pop.getVisibility());
	}

	private XListView xlist() {
		XListView list = new XListView(activity, null);
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() { calls.add("refresh"); }
			public void onLoadMore() { calls.add("more"); }
			public void onHideSoftKeyboard() { }
		});
		// Item 0 is "Aname0".
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names()));
		root.addView(list, new LinearLayout.LayoutParams(300, 400));
		idle();
		return list;
	}

	@Test
	public void xListViewRefreshesOnlyAfterPullPastThreshold() {
		XListView list = xlist();
		// 下拉约28像素（阻尼1.8）不够60dp
		touch(list, MotionEvent.ACTION_DOWN, 50, 50);
		touch(list, MotionEvent.ACTION_MOVE, 50, 100);
		touch(list, MotionEvent.ACTION_UP, 50, 100);
		assertTrue(calls.isEmpty());

		// Pulling 200 px in two moves gives about 200 / 1.8 ≈ 111 px of header, well past the
		// threshold the first pull missed.
		touch(list, MotionEvent.ACTION_DOWN, 50, 50);
		touch(list, MotionEvent.ACTION_MOVE, 50, 150);
		touch(list, MotionEvent.ACTION_MOVE, 50, 250);
		TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint);
		// The header hint already reads "release to refresh" before the finger is lifted.
		assertEquals("松开刷新", hint.getText().toString());
		touch(list, MotionEvent.ACTION_UP, 50, 250);
		// Release fires onRefresh once, and the hint shows refreshing until stopRefresh resets it.
		assertEquals("[refresh]", calls.toString());
		assertEquals("正在刷新...", hint.getText().toString());
		list.stopRefresh();
		assertEquals("下拉刷新", hint.getText().toString());
	}

	@Test
	public void xListViewHeaderOffsetAndFooterLoadMore() {
		XListView list = xlist();
		// One header, so position 1 is the first data row.
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals("Aname0", list.getItemAtPosition(1));

		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// The footer is the last item of the header/footer wrapper adapter.
		View footer = adapter.getView(adapter.getCount() - 1, null, list);
		View more = footer.findViewById(R.id.xlistview_footer_content);
		TextView hint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		more.performClick();
		more.performClick(); // 正在加载时不再回调
		assertEquals("[more]", calls.toString());
		list.stopLoadMore(0);
		// After stopLoadMore(0) the hint offers more again, so the click below fires a second
		// load.
		assertEquals("查看更多", hint.getText().toString());
		more.performClick();
		list.stopLoadMore(4);
		assertEquals("没有更多了", hint.getText().toString());
		// After stopLoadMore(4) shows "no more", this click adds no callback, as the final list of
		// calls proves.
		more.performClick();
		assertEquals("[more, more]", calls.toString());

		list.setPullLoadEnable(false);
		// Turning pull-load off hides the footer content.
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void scrollLayoutSnapKeepsCurrentPageAndTellsListener() {
		ScrollLayout pages = new ScrollLayout(activity, null);
		for (int i = 0; i < 3; i++) pages.addView(new TextView(activity));
		root.addView(pages, new LinearLayout.LayoutParams(300, 400));
		idle();
		pages.setPageListener(new ScrollLayout.PageListener() {
			public void page(int page) { calls.add("page" + page); }
		});
		pages.snapToScreen(2);
		// Snapping stores the page in the static Configure.curentPage.
		assertEquals(2, Configure.curentPage);
		pages.snapToScreen(7); // 超出时停在最后一页
		assertEquals(2, Configure.curentPage);
		pages.snapToScreen(0);
		assertEquals(0, Configure.curentPage);
		// Snapping to 7 clamps to page 2 and still calls the listener, hence page2 twice.
		assertEquals("[page2, page2, page0]", calls.toString());
	}

	/** 选区接连变化时只加一次选区层;按住选区末端的把手开始拖动,松手结束 */
	@Test
	public void touchingASelectionHandleDragsIt() {
		BTWebView web = new BTWebView(activity);
		root.addView(web, new LinearLayout.LayoutParams(300, 400));
		web.tsjiSelectionChanged("r", "text", "text", "{left:10,top:10,right:50,bottom:30}", "{}");
		web.tsjiSelectionChanged("r", "tex", "tex", "{left:10,top:10,right:40,bottom:30}", "{}"); // 选区层加上前又变了一次
		// Runs the posted work only after both selection changes, so the second one arrives before
		// the layer is on screen.
		idle();
		View end = web.findViewById(R.id.endHandle);
		// Touch-down on the end handle, at its own coordinates, starts dragging.
		touch(end, MotionEvent.ACTION_DOWN, 1, 1);
		assertTrue(web.isDragging());
		// The move and release go to the handle's parent, and the release ends the drag.
		touch((View) end.getParent(), MotionEvent.ACTION_MOVE, 120, 90);
		touch((View) end.getParent(), MotionEvent.ACTION_UP, 120, 90);
		assertFalse(web.isDragging());
	}
}
