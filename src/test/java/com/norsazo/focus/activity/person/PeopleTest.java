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
import com.norsazo.focus.adapter.PersonalEventAdapter;
import com.norsazo.focus.adapter.UserGroupListAdapter;
import com.norsazo.focus.adapter.UserListAdapter;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.db.model.UserInfo;
import com.norsazo.focus.service.ContactService;
import com.norsazo.focus.testing.Backend;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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
		Backend.fresh();
	}

	/** "我"页列出我在的主题(这里是我在单聊里加人开的多人聊天) */
	@Test
	public void myGroupsListed() throws Exception {
		JSONObject bob = Backend.join("bob"), carol = Backend.join("carol");
		JSONObject me = Backend.signIn("me");
		JSONObject group = Backend.chatOfThree(me, Backend.befriend(bob, me), carol);

		PersonActivity activity = Robolectric.buildActivity(PersonActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.group_listview);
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
		final EditProfileItemActivity edit = Robolectric.buildActivity(EditProfileItemActivity.class,
				shadowOf(person).getNextStartedActivity()).setup().get();
		((DatePicker) edit.findViewById(R.id.date_picker)).updateDate(1990, 4, 5);
		edit.findViewById(R.id.save_btn).performClick();
		Backend.await(() -> edit.isFinishing());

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
		assertEquals(View.GONE, profile(asker.getInt("userId")).findViewById(R.id.send_msg_btn).getVisibility());

		NewFriendActivity activity = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.friends_listview);
		Backend.await(() -> list.getAdapter() != null);
		final UserListAdapter adapter = (UserListAdapter) list.getAdapter();
		TextView btn = (TextView) adapter.getView(0, null, list).findViewById(R.id.add_btn);
		assertEquals("接受", btn.getText().toString());
		btn.performClick();
		Backend.await(() -> ((UserInfo) adapter.getItem(0)).getIsMyFriend());

		TextView after = (TextView) adapter.getView(0, null, list).findViewById(R.id.add_btn);
		assertEquals("已添加", after.getText().toString());
		assertFalse(after.isEnabled());
		String friends = Backend.call("GET", "/focus/friendsList", "access_token", me.getString("access_token")).toString();
		assertTrue(friends.contains("\"userId\":" + asker.getInt("userId")));
		assertEquals(View.VISIBLE, profile(asker.getInt("userId")).findViewById(R.id.send_msg_btn).getVisibility());
	}

	/** 手机通讯录里的电话(SubmitAddressBook 读的),测试里往 rows 加人 */
	public static class Phones extends ContentProvider {
		final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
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
		Constant.updateUserInfo(Constant.ACCESS_TOKEN, Constant.USERID, Constant.USERNAME, Constant.HEADPIC, 0, "", true,
				Constant.XMPP_USERNAME, Constant.XMPP_PASSWORD);
		Phones phones = Robolectric.buildContentProvider(Phones.class).create(ContactsContract.AUTHORITY).get();
		phones.rows.add(new Object[] { "老王", "13800000001" });
		InviteFriendFromBookActivity invite = Robolectric.buildActivity(InviteFriendFromBookActivity.class).setup().get();
		invite.findViewById(R.id.agree_use_btn).performClick();
		Backend.await(() -> Constant.IS_SUBMIT_BOOK);

		Constant.IS_SUBMIT_BOOK = false; // 重启:内存里的都没了,再读回保存的登录
		Backend.fresh();
		Robolectric.buildService(ContactService.class).create();
		phones.rows.add(new Object[] { "小李", "13900000002" });
		invite.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		Callable<Boolean> synced = () -> Backend.call("GET", "/focus/findFriends", "findType", "0", "access_token",
				me.getString("access_token")).toString().contains("小李");
		Backend.await(synced);
		assertTrue(synced.call());
	}
}
