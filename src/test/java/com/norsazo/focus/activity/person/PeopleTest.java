/*
 * Runs the profile-related screens under Robolectric against Backend: the personal page's group
 * list, other users' profile pages, birthday editing, friend requests, phone-book syncing,
 * magazine and article lists, the friends' activity feed and address-book sections. The tests
 * create users through Backend (join, signIn, seed, befriend) before launching an activity. They
 * then wait with Backend.await for the asynchronous load and compare what the views show against
 * answers fetched directly with Backend.call. The profile helper is shared by several tests and
 * returns only once the profile name is filled in. Phones is registered under the contacts
 * authority so the app reads phone rows that the test controls.
 */
package com.norsazo.focus.activity.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.focus.DetailActivity;
import com.norsazo.focus.activity.message.DynamicActivity;
import com.norsazo.focus.adapter.PersonalEventAdapter;
import com.norsazo.focus.adapter.UserGroupListAdapter;
import com.norsazo.focus.adapter.UserListAdapter;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.db.model.DynamicInfo;
import com.norsazo.focus.db.model.UserInfo;
import com.norsazo.focus.service.ContactService;
import com.norsazo.focus.testing.Backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "我"页、别人的主页、新朋友页、通讯录,经由后端替身 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test; the address-book test calls it again partway through as part of
		// its simulated restart.
		Backend.fresh();
	}

	/** "我"页列出我在的主题(这里是我在单聊里加人开的多人聊天) */
	@Test
	public void myGroupsListed() throws Exception {
		JSONObject bob = Backend.join("bob"), carol = Backend.join("carol");
		JSONObject me = Backend.signIn("me");
		// The group returned by chatOfThree is the only one the list below should show, so its
		// name is what row 0 must carry.
		JSONObject group = Backend.chatOfThree(me, Backend.befriend(bob, me), carol);

		PersonActivity activity = Robolectric.buildActivity(PersonActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.group_listview);
		// Because of the header view, the ListView wraps its adapter in a HeaderViewListAdapter;
		// unwrapping it gives the app's UserGroupListAdapter, whose count leaves the header out.
		final UserGroupListAdapter adapter = (UserGroupListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Backend.await(() -> adapter.getCount() > 0);

		assertEquals(1, adapter.getCount());
		TextView name = (TextView) adapter.getView(0, null, list).findViewById(R.id.name);
		assertEquals(group.getString("name"), name.getText().toString());
	}

	/** 别人的主页显示 TA 的动态:TA 分享到聊天里的文章 */
	@Test
	public void profileShowsThatUsersEvents() throws Exception {
		JSONObject ann = Backend.join("ann"), carol = Backend.join("carol");
		JSONObject me = Backend.signIn("me");
		JSONObject group = Backend.chatOfThree(ann, Backend.befriend(me, ann), carol);
		// The message is sent with ann's token, so the shared article counts as ann's event on the
		// profile opened below; the title fetched next for the same contentId is what that row
		// must show.
		Backend.call("POST", "/focus/chat", "method", "sendMsg", "groupId", group.getString("groupId"), "msgType", "2",
				"contentId", "102", "access_token", ann.getString("access_token"));
		String title = Backend.call("GET", "/focus/content", "method", "getDetailContent", "contentId", "102").getString("title");

		final ListView list = (ListView) profile(ann.getInt("userId")).findViewById(R.id.list_view);
		Backend.await(() -> list.getAdapter().getCount() > 0);

		PersonalEventAdapter adapter = (PersonalEventAdapter) list.getAdapter();
		assertEquals(1, adapter.getCount());
		TextView titleTV = (TextView) adapter.getView(0, null, list).findViewById(R.id.title);
		assertEquals(title, titleTV.getText().toString());
	}

	/** 打开 uid 的主页,等资料显示出来 */
	private static ProfileActivity profile(int uid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class);
		intent.putExtra("uid", uid);
		ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
		final TextView name = (TextView) activity.findViewById(R.id.user_name);
		// The name text is taken as the sign that the profile has loaded, so callers can read the
		// other fields at once.
		Backend.await(() -> name.getText().length() > 0);
		return activity;
	}

	/** 在"我"页改生日(选 5 月 5 日):我的主页显示金牛座 */
	@Test
	public void birthdayEditShowsItsStarOnMyProfile() throws Exception {
		Backend.signIn("me");
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		final TextView name = (TextView) person.findViewById(R.id.name_text);
		Backend.await(() -> name.getText().length() > 0);
		person.findViewById(R.id.birthday_row).performClick();
		// Robolectric does not really start the activity the birthday row asks for; the recorded
		// intent is taken and used to build the editor by hand.
		final EditProfileItemActivity edit = Robolectric.buildActivity(EditProfileItemActivity.class,
				shadowOf(person).getNextStartedActivity()).setup().get();
		((DatePicker) edit.findViewById(R.id.date_picker)).updateDate(1990, 4, 5);
		edit.findViewById(R.id.save_btn).performClick();
		Backend.await(() -> edit.isFinishing());

		// Constant.USERID is the signed-in user, so this opens my own profile with the saved
		// birthday.
		TextView info = (TextView) profile(Constant.USERID).findViewById(R.id.user_info);
		assertTrue(info.getText().toString(), info.getText().toString().contains("金牛座"));
	}

	/** 新朋友页列出好友请求;点"接受",后端把两人记为好友,按钮变成不能再点的"已添加";先看过的 TA 的主页此后能发消息 */
	@Test
	public void acceptingARequestMakesFriends() throws Exception {
		JSONObject asker = Backend.join("asker");
		JSONObject me = Backend.signIn("me");
		Backend.call("POST", "/focus/friendsMsg", "method", "addFriend", "friendId", me.getString("userId"),
				"access_token", asker.getString("access_token"));
		// Before the request is accepted, asker is not a friend and the send-message button is
		// hidden; this is also the profile the method comment says was viewed earlier.
		assertEquals(View.GONE, profile(asker.getInt("userId")).findViewById(R.id.send_msg_btn).getVisibility());

		NewFriendActivity activity = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.friends_listview);
		// The test treats an adapter being set as the sign that the request list has loaded.
		Backend.await(() -> list.getAdapter() != null);
		final UserListAdapter adapter = (UserListAdapter) list.getAdapter();
		TextView btn = (TextView) adapter.getView(0, null, list).findViewById(R.id.add_btn);
		assertEquals("接受", btn.getText().toString());
		btn.performClick();
		// The wait is on the model flag rather than the view; row 0 is then drawn again with
		// getView to read the updated button.
		Backend.await(() -> ((UserInfo) adapter.getItem(0)).getIsMyFriend());

		TextView after = (TextView) adapter.getView(0, null, list).findViewById(R.id.add_btn);
		assertEquals("已添加", after.getText().toString());
		assertFalse(after.isEnabled());
		String friends = Backend.call("GET", "/focus/friendsList", "access_token", me.getString("access_token")).toString();
		// The check is made on the raw JSON text of the friend list, so it matches the userId
		// field written with no space after the colon, as JSONObject.toString writes it.
		assertTrue(friends.contains("\"userId\":" + asker.getInt("userId")));
		assertEquals(View.VISIBLE, profile(asker.getInt("userId")).findViewById(R.id.send_msg_btn).getVisibility());
	}

	/** 手机通讯录里的电话(SubmitAddressBook 读的),测试里往 rows 加人 */
	public static class Phones extends ContentProvider {
		/**
		 * rows is read on every query, so a row added after the provider is created shows up on
		 * the next query; MatrixCursor.addRow needs each array to have exactly as many values as
		 * the projection has columns.
		 */
		final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The columns come from the caller's projection, and selection, args and order are
			// ignored, so every query returns all rows.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** 在邀请页启用通讯录;重启以后,新加的手机联系人仍然同步到替身 */
	@Test
	public void addressBookKeepsSyncingAfterRestart() throws Exception {
		final JSONObject me = Backend.signIn("me");
		// Saves the current login again through Constant.updateUserInfo; the restart step below
		// relies on a saved login being read back.
		Constant.updateUserInfo(Constant.ACCESS_TOKEN, Constant.USERID, Constant.USERNAME, Constant.HEADPIC, 0, "", true,
				Constant.XMPP_USERNAME, Constant.XMPP_PASSWORD);
		// Registered under ContactsContract.AUTHORITY, so contact queries made through the content
		// resolver reach Phones.
		Phones phones = Robolectric.buildContentProvider(Phones.class).create(ContactsContract.AUTHORITY).get();
		phones.rows.add(new Object[] { "老王", "13800000001" });
		InviteFriendFromBookActivity invite = Robolectric.buildActivity(InviteFriendFromBookActivity.class).setup().get();
		invite.findViewById(R.id.agree_use_btn).performClick();
		// The upload counts as finished once Constant.IS_SUBMIT_BOOK turns true.
		Backend.await(() -> Constant.IS_SUBMIT_BOOK);

		Constant.IS_SUBMIT_BOOK = false; // 重启:内存里的都没了,再读回保存的登录
		Backend.fresh();
		// A ContactService is created again to model the app starting over; the new contact added
		// next has to be synced after this point.
		Robolectric.buildService(ContactService.class).create();
		phones.rows.add(new Object[] { "小李", "13900000002" });
		// Notifying on the contacts URI tells content observers that the phone book changed.
		invite.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		// Held as a Callable so the same check serves as the await condition and as the final
		// assertion.
		Callable<Boolean> synced = () -> Backend.call("GET", "/focus/findFriends", "findType", "0", "access_token",
				me.getString("access_token")).toString().contains("小李");
		Backend.await(synced);
		assertTrue(synced.call());
	}

	/** 以种子用户登录:"我"→杂志列出 TA 的杂志;一本杂志列出一页文章,加载更多出下一页,到底后刷新还能再加载,点文章打开它 */
	@Test
	public void seedUsersMagazinesListTheirArticles() throws Exception {
		JSONObject lin = Backend.use(Backend.seed("林小雨"));
		final PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		// A one-element array lets the lambda, which may only capture effectively final locals,
		// hand the started intent back out.
		final Intent[] open = new Intent[1];
		// The button is clicked on each poll until a started intent carries the "list" extra,
		// which the test treats as the magazines having loaded.
		Backend.await(() -> {
			person.findViewById(R.id.magazine_btn).performClick();
			open[0] = shadowOf(person).getNextStartedActivity();
			return open[0].getSerializableExtra("list") != null;
		});
		MyMagazineActivity magazines = Robolectric.buildActivity(MyMagazineActivity.class, open[0]).setup().get();
		ListView list = (ListView) magazines.findViewById(R.id.magazine_listview);
		JSONArray mine = Backend.call("GET", "/focus/user", "method", "getMagazineList", "access_token",
				lin.getString("access_token")).getJSONArray("list");
		// The count is compared with Backend's magazine list as it stands, so this list's adapter
		// has no header or footer rows.
		assertEquals(mine.length(), list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(mine.getJSONObject(0).getString("name"), ((TextView) row.findViewById(R.id.name)).getText().toString());
		row.findViewById(R.id.magazine_row).performClick();

		MyMagazineDetailActivity detail = Robolectric.buildActivity(MyMagazineDetailActivity.class,
				shadowOf(magazines).getNextStartedActivity()).setup().get();
		final ListView articles = (ListView) detail.findViewById(R.id.list_view);
		// Counts here include one header and one footer, so more than 2 means at least one article
		// row.
		Backend.await(() -> articles.getAdapter().getCount() > 2);
		int firstPage = articles.getAdapter().getCount(), count = mine.getJSONObject(0).getInt("contentCount");
		// firstPage - 2 is the number of articles on the first page; if contentCount were 12 and
		// the first page held 10, firstPage would be 12 and 10 < 12 holds, so a second page is
		// still due.
		assertTrue(firstPage - 2 < count);
		final View footer = detail.findViewById(R.id.xlistview_footer_content);
		footer.performClick();
		Backend.await(() -> articles.getAdapter().getCount() > firstPage);
		// After one load-more, every article of the magazine is listed along with the header and
		// footer.
		assertEquals(count + 2, articles.getAdapter().getCount());
		// 到底(空的一页)后下拉刷新:又从第一页起,还能接着加载更多
		footer.performClick();
		Backend.await(() -> footer.getVisibility() == View.GONE);
		// onRefresh is called directly in place of the pull-down gesture; the list should drop
		// back to the first page alone.
		detail.onRefresh();
		Backend.await(() -> articles.getAdapter().getCount() == firstPage);
		// The footer must show again after a refresh, or load-more could not be reached.
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		Backend.await(() -> articles.getAdapter().getCount() > firstPage);
		assertEquals(count + 2, articles.getAdapter().getCount());
		// Position 1 is the first article, as position 0 is the header.
		articles.performItemClick(articles.getAdapter().getView(1, null, articles), 1, 0);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getIntExtra("contentId", 0) > 0);
	}

	/** 加了种子用户为好友的新用户:TA 的主页有 TA 的足迹(点开文章)和 TA 的杂志 */
	@Test
	public void newFriendSeesSeedUsersActionsAndMagazines() throws Exception {
		JSONObject me = Backend.signIn("me"), lin = Backend.seed("林小雨");
		Backend.befriend(me, lin);
		// The first entry of the seeded user's action list from Backend is what the actions tab
		// must show first.
		JSONObject first = Backend.call("GET", "/focus/user", "method", "getUserAction", "uid", lin.getString("userId"))
				.getJSONArray("list").getJSONObject(0);

		final ProfileActivity activity = profile(lin.getInt("userId"));
		activity.findViewById(R.id.action_tab).performClick();
		final ListView list = (ListView) activity.findViewById(R.id.list_view);
		Backend.await(() -> list.getAdapter().getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(first.getString("title"), ((TextView) row.findViewById(R.id.title)).getText().toString());
		row.findViewById(R.id.content_item).performClick();
		// The contentId started by clicking the row's content area must match that first entry.
		assertEquals(first.getInt("contentId"), shadowOf(activity).getNextStartedActivity().getIntExtra("contentId", 0));

		final Intent[] open = new Intent[1];
		// Same polling as in the magazine test above: click until the started intent carries the
		// loaded list.
		Backend.await(() -> {
			activity.findViewById(R.id.magazine_btn).performClick();
			open[0] = shadowOf(activity).getNextStartedActivity();
			return open[0].getSerializableExtra("list") != null;
		});
		// Only sizes are compared: the list carried in the intent against Backend's magazine list
		// for that uid.
		assertEquals(Backend.call("GET", "/focus/user", "method", "getMagazineList", "uid", lin.getString("userId"))
				.getJSONArray("list").length(), ((List<?>) open[0].getSerializableExtra("list")).size());
	}

	/** 好友动态:一页 20 条,"查看更多"接着列出更早的;同一秒里的也每条一次 */
	@Test
	public void feedLoadMoreShowsEveryOlderEntryOnce() throws Exception {
		JSONObject ann = Backend.join("ann"), carol = Backend.join("carol");
		// befriend's result is used as the groupId of the one-to-one chat where carol gets added.
		String single = String.valueOf(Backend.befriend(ann, Backend.signIn("me")));
		// 30 entries fill the 20-row first page and leave 10 for load-more.
		for (int i = 0; i < 30; i++) {
			// 在单聊里加人,ann 就另开一个多人聊天:一条"创建"的动态,一秒里能有好几条
			Backend.call("POST", "/focus/group", "method", "addMember", "groupId", single, "userIds", carol.getString("userId"),
					"access_token", ann.getString("access_token"));
		}
		DynamicActivity activity = Robolectric.buildActivity(DynamicActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list_view);
		// Waits for a full first page of 20 feed rows before asking for more.
		Backend.await(() -> Backend.rows(list, DynamicInfo.class).size() >= 20);
		activity.findViewById(R.id.xlistview_footer_content).performClick();
		Backend.await(() -> Backend.rows(list, DynamicInfo.class).size() >= 30);

		Set<Integer> ids = new HashSet<Integer>();
		for (DynamicInfo row : Backend.rows(list, DynamicInfo.class)) {
			ids.add(row.getId());
		}
		// Both counts must be 30: the row count rules out missing entries, and the id set rules
		// out repeats across the page boundary; for example, 30 rows with one repeat would leave
		// only 29 ids.
		assertEquals(30, Backend.rows(list, DynamicInfo.class).size());
		assertEquals(30, ids.size());
	}

	/** 通讯录找朋友:已入驻的归在最前的 "#" 下,没入驻的按首字母接着排,每个字母只一段 */
	@Test
	public void addressBookSectionsInOrderEachOnce() throws Exception {
		// The phone number is built from the clock so the joined user differs between runs; the
		// remainder of 100000000 leaves at most eight digits after 139.
		String phone = "139" + System.nanoTime() % 100000000;
		// Joins a user directly with that number, so the book entry named Joe matches a registered
		// account.
		Backend.call("POST", "/focus/user", "method", "join", "userName", "joe" + phone, "phone", phone, "deviceId", phone);
		JSONObject me = Backend.signIn("me");
		JSONArray book = new JSONArray();
		String[] names = { "小明", "Jack", "Joe", "老王", "Amy" };
		for (int i = 0; i < names.length; i++) {
			// Only Joe gets the registered number; the others get phone plus their index, so 小明
			// gets the number with 0 appended and Amy the number with 4 appended.
			book.put(new JSONObject().put("phoneName", names[i]).put("phone", names[i].equals("Joe") ? phone : phone + i));
		}
		Backend.call("POST", "/focus/findFriends", "method", "submitAddressBook", "contacts", book.toString(),
				"access_token", me.getString("access_token"));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteFriendResultActivity.class);
		intent.putExtra(InviteFriendResultActivity.FINDTYPE, InviteFriendResultActivity.FROMBOOK);
		InviteFriendResultActivity activity = Robolectric.buildActivity(InviteFriendResultActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.friends_listview);
		Backend.await(() -> list.getAdapter() != null);
		StringBuilder sections = new StringBuilder();
		// Collects the text of each visible section header in list order and skips hidden ones, so
		// a letter shown in two places would appear twice.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView section = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.section);
			sections.append(section.getVisibility() == View.VISIBLE ? section.getText() : "");
		}
		// Joe is registered and so sits under the leading "#"; Amy and Jack then give A and J.
		assertEquals("#AJ", sections.toString());
	}
}
