/*
 * Exercises the app's list adapters under Robolectric against a plain activity that is built fresh
 * for each test. Each test fills an adapter through addItemLast or refresh and inflates rows with
 * getView into a throwaway ListView parent. It then inspects row widgets, clicks them, or reads
 * the intent the shadow activity recorded. Several tests pass the previous row back as
 * convertView, so state left over from the earlier item in a recycled row is caught. Small static
 * builders at the end create model objects holding only the fields each check depends on.
 */
package com.norsazo.focus.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.focus.TagDetailActivity;
import com.norsazo.focus.activity.person.MyMagazineDetailActivity;
import com.norsazo.focus.commom.bean.AreaInfo;
import com.norsazo.focus.commom.bean.MsgInfo;
import com.norsazo.focus.commom.bean.RolesInfo;
import com.norsazo.focus.commom.bean.UserCommentInfo;
import com.norsazo.focus.db.manager.CityManager;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.db.model.DynamicInfo;
import com.norsazo.focus.db.model.GroupChatModel;
import com.norsazo.focus.db.model.GroupInfo;
import com.norsazo.focus.db.model.MagazineInfo;
import com.norsazo.focus.db.model.UserInfo;
import com.norsazo.focus.db.model.WebsiteInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

	private Activity activity;

	@Before
	public void setUp() {
		// A fully set-up activity is needed because the adapters inflate layouts, start activities
		// and look up views through it; creating it in @Before keeps recorded intents and content
		// views from one test out of the next.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Builds a user with only id, name, the first letter used for sectioning and the friend flag;
	 * in actionButtonPerUser an id of 0 is what leads to the invite button instead of the add
	 * button.
	 */
	private static UserInfo user(int id, String name, String alp, boolean friend) {
		UserInfo u = new UserInfo();
		u.setUserId(id);
		u.setUserName(name);
		u.setFirstAlp(alp);
		u.setIsMyFriend(friend);
		return u;
	}

	/** 基类列表: null不追加, 允许null项, getList是同一个列表, refresh替换并通知, reomveAllImage清空 */
	@Test
	public void listAddRefreshAndClear() {
		MemberListAdapter adapter = new MemberListAdapter(activity);
		// A one-element array lets the anonymous observer bump a counter the test can read,
		// because captured locals must be effectively final.
		final int[] changed = {0};
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0]++;
			}
		});
		// A null list must be ignored rather than throw, so the count stays at 0.
		adapter.addItemLast(null);
		assertEquals(0, adapter.getCount());
		// Null elements are kept, so this adds 2 items; adding straight to getList() also raises
		// the count, which shows it returns the adapter's backing list, for a total of 3.
		adapter.addItemLast(Arrays.asList(user(1, "a", "a", true), null));
		adapter.getList().add(user(2, "b", "b", true));
		assertEquals(3, adapter.getCount());

		// refresh replaces all three items with one and is the only call here that fires
		// onChanged, so the observer count is exactly 1; the earlier addItemLast calls did not
		// notify.
		adapter.refresh(Arrays.asList(user(3, "c", "c", true)));
		assertEquals(1, adapter.getCount());
		assertEquals(3, ((UserInfo) adapter.getItem(0)).getUserId());
		assertEquals(1, changed[0]);

		// reomveAllImage must leave the adapter with no items.
		adapter.reomveAllImage();
		assertEquals(0, adapter.getCount());
	}

	/** 分组: '#'在最前(字母跳转见 ViewsTest 的 ABCbar); 每组第一行显示字母 */
	@Test
	public void abcSectionsAndHeaders() {
		// Five users are added: two under '#', one under lower-case 'a' and two under lower-case
		// 'b'.
		UserListAdapterWithABCsort adapter = new UserListAdapterWithABCsort(activity, 0);
		adapter.addItemLast(Arrays.asList(user(1, "u1", "#", false), user(2, "u2", "#", true),
				user(0, "Amy", "a", false), user(0, "Bob", "b", false), user(0, "Ben", "b", false)));
		// Entries under '#' sit at the top, so the section for '#' starts at position 0.
		assertEquals(0, adapter.getPositionForSection('#'));

		ListView parent = new ListView(activity);
		// Expected header per position: the first row of each letter group shows its letter
		// upper-cased, and later rows in the same group hide it, which null stands for here
		// (GONE).
		String[] headers = {"#", null, "A", "B", null};
		for (int i = 0; i < headers.length; i++) {
			TextView header = (TextView) adapter.getView(i, null, parent).findViewById(R.id.section);
			if (headers[i] == null) {
				assertEquals(View.GONE, header.getVisibility());
			} else {
				assertEquals(View.VISIBLE, header.getVisibility());
				assertEquals(headers[i], header.getText().toString());
			}
		}
	}

	/** 按钮: 搜索结果可添加, 未注册联系人可邀请(好友请求的接受见 PeopleTest) */
	@Test
	public void actionButtonPerUser() {
		ListView parent = new ListView(activity);
		// Mode 1 gives a user with a real id an enabled add button and the id-0 contact an enabled
		// invite button; assertButton also checks that each has a click listener.
		UserListAdapter found = new UserListAdapter(activity, 1);
		found.addItemLast(Arrays.asList(user(7, "z", "z", false), user(0, "contact", "c", false)));
		assertButton(found.getView(0, null, parent), "添加", true);
		assertButton(found.getView(1, null, parent), "邀请", true);
	}

	/** 网站行打开该网站的内容列表(未订阅), 杂志行打开杂志详情并带上所属用户 */
	@Test
	public void rowsOpenTheirDetailScreens() {
		ListView parent = new ListView(activity);

		WebsiteInfo site = new WebsiteInfo();
		site.setWebsiteId(8);
		site.setWebsitename("科技日报");
		WebsiteListAdapter sites = new WebsiteListAdapter(activity);
		sites.addItemLast(Arrays.asList(site));
		// The site row click must open TagDetailActivity with the website object, its name as
		// tagName and isMyFocus false; the default of true passed to getBooleanExtra makes the
		// check fail if the extra is missing.
		sites.getView(0, null, parent).findViewById(R.id.website_row).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TagDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(8, ((WebsiteInfo) intent.getSerializableExtra("websiteInfo")).getWebsiteId());
		assertEquals("科技日报", intent.getStringExtra("tagName"));
		assertFalse(intent.getBooleanExtra("isMyFocus", true));

		MagazineInfo magazine = new MagazineInfo();
		magazine.setMagazineId(3);
		magazine.setName("周末");
		// 77 is the owning user's id given to the constructor, and it must reach the detail screen
		// as the userId extra.
		MagazineListAdapter magazines = new MagazineListAdapter(activity, 77);
		magazines.addItemLast(Arrays.asList(magazine));
		magazines.getView(0, null, parent).findViewById(R.id.magazine_row).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyMagazineDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(3, ((MagazineInfo) intent.getSerializableExtra("magazineInfo")).getMagazineId());
		assertEquals(77, intent.getIntExtra("userId", 0));
	}

	/** 分组标题跟着数据: 只有加入的主题时第一行是"加入的主题", 换了数据后标题跟着换; 小写拼音同字母不再起新组 */
	@Test
	public void sectionHeadersFollowTheData() {
		ListView parent = new ListView(activity);
		// With two joined groups and no created one, only row 0 shows a header, and it reads
		// '加入的主题'.
		UserGroupListAdapter groups = new UserGroupListAdapter(activity, R.layout.user_group_list_item, false);
		groups.addItemLast(Arrays.asList(group(false), group(false)));
		assertEquals("加入的主题", header(groups.getView(0, null, parent)));
		assertEquals(null, header(groups.getView(1, null, parent)));
		// After refresh the created group comes first, so row 0 shows '创建的主题' and row 1 starts the
		// joined section; headers must be worked out from the new data, not kept from the old
		// list.
		groups.refresh(Arrays.asList(group(true), group(false)));
		assertEquals("创建的主题", header(groups.getView(0, null, parent)));
		assertEquals("加入的主题", header(groups.getView(1, null, parent)));

		AreaAdapter areas = new AreaAdapter(activity);
		// Both pinyin values start with lower-case 'b', so they form one group: row 0 shows 'B'
		// and row 1 shows none.
		areas.addItemLast(Arrays.asList(area("北京", "beijing"), area("保定", "baoding")));
		assertEquals("B", header(areas.getView(0, null, parent)));
		assertEquals(null, header(areas.getView(1, null, parent)));
	}

	/** 行被复用时, 选中的标记来自已选的列表, 不是上一行留下的: 身份、网站、选好友(id 12 和 2) */
	@Test
	public void picksFollowTheirRowWhenRowsAreRecycled() throws Exception {
		ListView parent = new ListView(activity);
		Handler handler = new Handler();
		RolesAdapter roles = new RolesAdapter(activity, handler);
		roles.addItemLast(Arrays.asList(RolesInfo.createRolesInfoFromJSON(new JSONObject("{questionId:1,question:'学生'}")),
				RolesInfo.createRolesInfoFromJSON(new JSONObject("{questionId:2,question:'老师'}"))));
		// Row 0 is clicked to select the first role, then its view is reused for row 1; the
		// selection mark must show row 1's own state (GONE) until row 1 itself is clicked.
		View row = roles.getView(0, null, parent);
		row.findViewById(R.id.item).performClick();
		row = roles.getView(1, row, parent);
		assertEquals(View.GONE, row.findViewById(R.id.selected_bg).getVisibility());
		row.findViewById(R.id.item).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.selected_bg).getVisibility());

		List<WebsiteInfo> picked = new ArrayList<WebsiteInfo>();
		// The picked list belongs to the test and is shared with the adapter, which adds each
		// clicked site to it; clicking two rows through one reused view must leave 2 entries.
		RegisterWebsiteAdapter sites = new RegisterWebsiteAdapter(activity, handler, picked);
		sites.addItemLast(Arrays.asList(new WebsiteInfo(), new WebsiteInfo()));
		row = sites.getView(0, null, parent);
		row.findViewById(R.id.item).performClick();
		row = sites.getView(1, row, parent);
		assertEquals(View.GONE, row.findViewById(R.id.selected).getVisibility());
		row.findViewById(R.id.item).performClick();
		assertEquals(2, picked.size());

		// Before any friend row is clicked, the activity's content view is given views with the
		// ids R.id.blank and R.id.add_member_list.
		LinearLayout root = new LinearLayout(activity), members = new LinearLayout(activity);
		View blank = new View(activity);
		blank.setId(R.id.blank);
		members.setId(R.id.add_member_list);
		root.addView(blank);
		root.addView(members);
		activity.setContentView(root);
		FriendsBookAdapter friends = new FriendsBookAdapter(activity, 1);
		friends.addItemLast(Arrays.asList(user(12, "Amy", "a", true), user(2, "Ann", "a", true)));
		// Clicking row 0 picks user 12; row 1 is then built and its radio tag must be 0, not carry
		// the pick over.
		friends.getView(0, null, parent).findViewById(R.id.user_row).performClick();
		row = friends.getView(1, null, parent);
		assertEquals(0, row.findViewById(R.id.radio).getTag());
		// Row 1 (user 2) is clicked twice, selecting and then unselecting it, so only user 12
		// remains and getUserIds returns '12,' with its trailing comma.
		row.findViewById(R.id.user_row).performClick();
		row.findViewById(R.id.user_row).performClick();
		assertEquals("12,", friends.getUserIds());
	}

	/** 复用的行不留上一项的内容: 分享信息、动态的标题和圈子格子、聊天的头像格子 */
	@Test
	public void recycledRowsDropThePreviousItem() throws Exception {
		ListView parent = new ListView(activity);
		ContentListAdapter contents = new ContentListAdapter(activity);
		ContentInfo shared = new ContentInfo(), plain = new ContentInfo();
		shared.setUserId(5);
		shared.setTitle("分享的");
		plain.setTitle("没分享的");
		contents.addItemLast(Arrays.asList(shared, plain));
		// Row 0 is the shared item (user id 5); drawing row 1 into that same view must hide the
		// group_content_info block again.
		View row = contents.getView(1, contents.getView(0, null, parent), parent);
		assertEquals(View.GONE, row.findViewById(R.id.group_content_info).getVisibility());

		DynamicListAdapter dynamics = new DynamicListAdapter(activity);
		// Type 105 with one picture entry, then type 101 with none; after reuse, row 1 must have
		// an empty title and no children left in group_ll.
		dynamics.addItemLast(Arrays.asList(dynamic(105, "[{url:'',title:'t',contentId:3}]"), dynamic(101, "[]")));
		row = dynamics.getView(1, dynamics.getView(0, null, parent), parent);
		assertEquals("", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(0, ((LinearLayout) row.findViewById(R.id.group_ll)).getChildCount());

		MsgListAdapter chats = new MsgListAdapter(activity);
		chats.addItemLast(Arrays.asList(chat(1), chat(2)));
		// Chats with gtype 1 and 2; once row 0's view is reused for row 1, the left head grid must
		// have no adapter attached.
		row = chats.getView(1, chats.getView(0, null, parent), parent);
		assertEquals(null, ((android.widget.GridView) row.findViewById(R.id.left_head_gv)).getAdapter());
	}

	/** 收到的评论: 比上次看到的新的每一行都高亮, 不只第一行 */
	@Test
	public void everyNewCommentIsHighlighted() throws Exception {
		// The last-seen comment time is stored under 'last_news_comment_time' in the 'digufocus'
		// preferences; the two comments below are 2 and 1 seconds newer, so both count as new.
		activity.getApplication().getSharedPreferences("digufocus", 0).edit()
				.putLong("last_news_comment_time", java.sql.Timestamp.valueOf("2026-01-01 10:00:00").getTime()).commit();
		UserCommentListAdapter comments = new UserCommentListAdapter(activity, false);
		comments.addItemLast(Arrays.asList(comment("2026-01-01 10:00:02"), comment("2026-01-01 10:00:01")));
		ListView parent = new ListView(activity);
		// Row 0 is drawn first so that row 1 is the second new comment; its item background must
		// still be the white_btn drawable, checked through the resource id it was created from.
		comments.getView(0, null, parent);
		View item = comments.getView(1, null, parent).findViewById(R.id.item);
		assertEquals(R.drawable.white_btn, shadowOf(item.getBackground()).getCreatedFromResId());
	}

	/** 选城市: 点省份进城市列表, 返回回到省份, 再返回关掉界面 */
	@Test
	public void cityBackReturnsToProvincesThenCloses() {
		LinearLayout root = new LinearLayout(activity);
		View back = new View(activity);
		ListView provinces = new ListView(activity), cities = new ListView(activity);
		back.setId(R.id.back_btn);
		provinces.setId(R.id.province_list);
		cities.setId(R.id.city_list);
		root.addView(back);
		root.addView(provinces);
		root.addView(cities);
		activity.setContentView(root);
		// The activity gets a back button and province and city lists with the ids the adapter
		// works with. Clicking a province shows the city list. The first back press returns to the
		// provinces without finishing; the second finishes the activity.
		CityAdapter adapter = new CityAdapter(activity, CityManager.getInstance(activity).getProvince(), true);
		adapter.getView(0, null, provinces).findViewById(R.id.row).performClick();
		assertEquals(View.VISIBLE, cities.getVisibility());
		back.performClick();
		assertEquals(View.VISIBLE, provinces.getVisibility());
		assertFalse(activity.isFinishing());
		back.performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Only the isMy flag is set: in sectionHeadersFollowTheData, true leads to the created header
	 * and false to the joined header.
	 */
	private static GroupInfo group(boolean mine) {
		GroupInfo g = new GroupInfo();
		g.setIsMy(mine);
		return g;
	}

	private static AreaInfo area(String name, String pinyin) {
		AreaInfo a = new AreaInfo();
		a.setArea(name);
		a.setAreaPinyin(pinyin);
		return a;
	}

	/**
	 * Builds a dynamic of the given type whose picture array is parsed from the JSON text, with an
	 * empty myFriends array.
	 */
	private static DynamicInfo dynamic(int type, String pics) throws Exception {
		DynamicInfo d = new DynamicInfo();
		d.setType(type);
		d.setPics(new JSONArray(pics));
		d.setMyFriends(new JSONArray());
		return d;
	}

	/**
	 * Each chat has a group of the given gtype, one friend in its user list, an empty chat model
	 * and a time, enough for MsgListAdapter to draw a row here.
	 */
	private static MsgInfo chat(int gtype) {
		MsgInfo m = new MsgInfo();
		GroupInfo g = new GroupInfo();
		g.setGtype(gtype);
		m.setGroupInfo(g);
		m.setUserList(Arrays.asList(user(7, "bob", "b", true)));
		m.setChatModel(new GroupChatModel());
		m.setTime("2026-01-01 10:00:00");
		return m;
	}

	private static UserCommentInfo comment(String time) throws Exception {
		// Comments go through the JSON factory with only a time, the friend flag and an empty
		// picture URL.
		return UserCommentInfo.createUserCommentInfoFromJSON(new JSONObject()
				.put("commentTime", time).put("isFriend", true).put("pic", ""));
	}

	/** 行的分组标题, 隐藏时为 null */
	private static String header(View row) {
		TextView header = (TextView) row.findViewById(R.id.section);
		return header.getVisibility() == View.VISIBLE ? header.getText().toString() : null;
	}

	private static void assertButton(View row, String text, boolean enabled) {
		TextView btn = (TextView) row.findViewById(R.id.add_btn);
		assertEquals(text, btn.getText().toString());
		assertEquals(enabled, btn.isEnabled());
		// A click listener must be present exactly when the button is enabled.
		assertTrue(enabled == btn.hasOnClickListeners());
	}
}
