/*
 * Tests the local SQLite layer: SQLiteTemplate, the database helper, the services reached through
 * managers, and the task classes that store parsed server data. Each test starts by calling
 * Backend.fresh() and sets Constant.USERID to 3, the same value the chat test writes as loginUid.
 * Tasks are run synchronously by calling run() directly. The local message list is read through a
 * main-looper Handler, which the test drains with the shadow looper.
 */
package com.norsazo.focus.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.bean.MsgInfo;

import com.norsazo.focus.db.manager.CategoryInfoManager;
import com.norsazo.focus.db.manager.ContentInfoManager;
import com.norsazo.focus.db.manager.DynamicInfoManager;
import com.norsazo.focus.db.manager.FriendsCircleInfoManager;
import com.norsazo.focus.db.manager.GroupChatManager;
import com.norsazo.focus.db.manager.GroupInfoManager;
import com.norsazo.focus.db.manager.MsgInfoManager;
import com.norsazo.focus.db.manager.RecommentInfoManager;
import com.norsazo.focus.db.model.CategoryInfo;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.db.model.DynamicInfo;
import com.norsazo.focus.db.model.FriendsCircleContentInfo;
import com.norsazo.focus.db.model.GroupChatModel;
import com.norsazo.focus.db.model.GroupInfo;
import com.norsazo.focus.db.model.RecommentInfo;
import com.norsazo.focus.db.service.CategoryInfoService;
import com.norsazo.focus.db.service.GroupInfoService;
import com.norsazo.focus.db.service.MsgInfoService;
import com.norsazo.focus.db.service.RecommentInfoService;
import com.norsazo.focus.db.task.DynamicInfoTask;
import com.norsazo.focus.db.task.GroupInfoTask;
import com.norsazo.focus.db.task.MsgInfoTask;
import com.norsazo.focus.db.task.TagInfoTask;
import com.norsazo.focus.db.utils.DBManager;
import com.norsazo.focus.db.utils.DataBaseHelper;
import com.norsazo.focus.db.utils.SQLiteTemplate;
import com.norsazo.focus.testing.Backend;
import com.norsazo.focus.utils.MsgInfoTimeSortComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbStoreTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		Backend.fresh();
		context = RuntimeEnvironment.getApplication();
		Constant.USERID = 3;
	}

	@Test
	public void templateInsertsUpdatesAndQueries() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(DBManager.getInstance(context, "diguFocusDB"), false);
		ContentValues values = new ContentValues();
		values.put("groupId", 7);
		values.put("content", "hi");
		// insert returns the new row id, positive on success, which is then used as a bind value.
		long id = st.insert("focus_group_chat", values);
		assertTrue(id > 0);
		st.execSQL(" update focus_group_chat set content = ? where id = ? ", new Object[] { "changed", id });

		// The mapper reads the content column by name, so the same mapper serves both the table
		// query and the raw select.
		SQLiteTemplate.RowMapper<String> content = (cursor, index) -> cursor.getString(cursor.getColumnIndex("content"));
		assertEquals(Arrays.asList("changed"), st.queryForList(content, "focus_group_chat", null, " groupId = ? ", new String[] { "7" }, null, null, null, null));
		assertEquals("changed", st.queryForObject(content, " select content from focus_group_chat where id = ? ", new String[] { "" + id }));
		// A query that matches no row gives null from queryForObject.
		assertNull(st.queryForObject(content, " select content from focus_group_chat where groupId = ? ", new String[] { "8" }));
		// A query on a table that does not exist comes back as an empty list rather than an
		// exception.
		assertTrue(st.queryForList(content, " select content from no_such_table ", null).isEmpty());
	}

	/** 各线程用完自己关库,不能关掉别的线程正在用的库 */
	@Test
	public void databaseSharedByManyThreadsStaysOpen() throws Exception {
		// Three threads each insert 5 categories with distinct ids (1–5, 101–105, 201–205) and
		// read back through one shared service; one thread closing the database must not break
		// another's work, so all 15 must be present at the end.
		final CategoryInfoService service = CategoryInfoManager.getInstance(context).getTagInfoService();
		List<Thread> threads = new ArrayList<Thread>();
		for (int t = 0; t < 3; t++) {
			final int base = t * 100;
			threads.add(new Thread(() -> {
				for (int i = 0; i < 5; i++) {
					CategoryInfo info = new CategoryInfo();
					info.setCategoryId(base + i + 1);
					info.setCategoryName("c" + (base + i));
					service.insert(Arrays.asList(info));
					service.getCategory();
				}
			}));
		}
		for (Thread t : threads)
			t.start();
		for (Thread t : threads)
			t.join();
		assertEquals(15, service.getCategory().size());
	}

	@Test
	public void groupKeepsMembersAndCreatorAndUserListIsReplaced() throws Exception {
		List<GroupInfo> groups = GroupInfo.parseJSONArrayToList(new JSONArray("[{groupId:5,name:'读书',isMy:true,"
				+ "memberList:[{userId:1,userName:'a'},{userId:2,userName:'b'}],createUser:{userId:1,userName:'a'}}]"));
		GroupInfoService service = GroupInfoManager.getInstance(context).getGroupInfoService();
		// With 0 as the third argument, group 5 is stored and then read back with its name, isMy
		// flag, members in order and creator.
		new GroupInfoTask(context, groups, 0).run();
		GroupInfo group = service.getGroupById(5).get(0);
		assertEquals("读书", group.getGroupName());
		assertTrue(group.getIsMy());
		assertEquals("b", group.getMemberList().get(1).getUserName());
		assertEquals(1, group.getCreater().getUserId());

		// Storing for user 9 twice, the second time with only group 6, leaves user 9's list
		// holding just group 6, so each call replaces that user's list rather than adding to it.
		new GroupInfoTask(context, groups, 9).run();
		new GroupInfoTask(context, GroupInfo.parseJSONArrayToList(new JSONArray("[{groupId:6,name:'电影',isMy:false}]")), 9).run();
		List<GroupInfo> mine = service.getUserGroup(9);
		assertEquals(1, mine.size());
		assertEquals(6, mine.get(0).getGroupId());

		// 没有 isMy 的主题算作不是我的,照样列在后面;成员带的 phone 留着
		List<GroupInfo> more = GroupInfo.parseJSONArrayToList(new JSONArray("[{groupId:7,name:'旅行'},"
				+ "{groupId:8,name:'音乐',isMy:true,memberList:[{userId:1,phone:'13800000000'}]}]"));
		// Parsing puts groups with isMy true first, so group 8 comes before group 7 although it is
		// listed after it; a group with no isMy counts as not mine, and a member's phone survives
		// parsing.
		assertEquals(8, more.get(0).getGroupId());
		assertEquals(7, more.get(1).getGroupId());
		assertEquals("13800000000", more.get(0).getMemberList().get(0).getPhone());
	}

	/** 新库建齐各表的索引;版本 1 的库升级到当前版本 */
	@Test
	public void newDatabaseHasItsIndexesAndVersionOneUpgrades() {
		SQLiteDatabase db = DBManager.getInstance(context, "diguFocusDB").openDatabase();
		// Counts only indexes with SQL text, which leaves out automatic ones such as those for
		// primary keys; a new database must have 15.
		Cursor c = db.rawQuery(" select count(*) from sqlite_master where type = 'index' and sql is not null ", null);
		c.moveToFirst();
		assertEquals(15, c.getInt(0));
		c.close();
		db.close();

		// Builds a version-1 database by hand with the old focus_content and focus_tag tables,
		// then opens it through DataBaseHelper at version 4, which must run the upgrade and report
		// version 4.
		SQLiteDatabase old = context.openOrCreateDatabase("v1", 0, null);
		old.execSQL("create table focus_content ([id] integer PRIMARY KEY, [title] varchar)");
		old.execSQL("create table focus_tag ([id] integer, [name] varchar, [title] varchar, [content] text, [coverUrl] varchar, [userId] integer,"
				+ " [lastContentId] integer, [avgColor] varchar, [updateTime] varchar, [categoryId] integer, [type] varchar, [parentTag] varchar, [serialNo] integer)");
		old.setVersion(1);
		old.close();
		SQLiteDatabase upgraded = new DataBaseHelper(context, "v1", null, 4).getWritableDatabase();
		assertEquals(4, upgraded.getVersion());
		upgraded.close();
	}

	/** 一批里有一行写不进(没有类型的消息、没有时间的文章或评论):事务照样结束;精选里没有更新时间的旧行照样更新 */
	@Test
	public void failedBatchEndsItsTransaction() {
		SQLiteDatabase db = DBManager.getInstance(context, "diguFocusDB").openDatabase();
		GroupChatModel chat = new GroupChatModel();
		// A chat with no type cannot be written; the batch must still end its transaction, checked
		// through inTransaction on the database opened above.
		chat.setChatType(null);
		GroupChatManager.getInstance(context).insertReceiveMsg(Arrays.asList(chat));
		assertFalse(db.inTransaction());
		// An empty ContentInfo and an empty friends-circle item also fail to write, and each must
		// likewise leave no transaction open.
		ContentInfoManager.getInstance(context).getContentInfoService().insertToDB("科技", Arrays.asList(new ContentInfo()));
		assertFalse(db.inTransaction());
		FriendsCircleInfoManager.getInstance(context).getFriendsCircleInfoService().insertToDB(Arrays.asList(new FriendsCircleContentInfo()));
		assertFalse(db.inTransaction());
		db.close();

		RecommentInfoService service = RecommentInfoManager.getInstance(context).getRecommentInfoService();
		RecommentInfo info = new RecommentInfo();
		info.setNewsId(1);
		info.setContentId(2);
		info.setTitle("旧");
		// The first insert has no updateTime; a second insert with the same ids and a new title
		// must still update that row, so reading it back gives '新'.
		service.insertToDB(Arrays.asList(info), false);
		info.setTitle("新");
		info.setUpdateTime("2014-01-01 10:00:00");
		service.insertToDB(Arrays.asList(info), false);
		assertEquals("新", service.getNewsListByIds(Arrays.asList(1), null).get(0).getTitle());
	}

	/** 存下的聊天行没有内容(空的 content 列):时间和发送人照样读出 */
	@Test
	public void chatRowWithoutContentKeepsItsFields() {
		// The row is written without a content column; getMyHistoryMsg for group 5 must still
		// return the sender and the time.
		ContentValues values = new ContentValues();
		values.put("groupId", 5);
		values.put("userId", 4);
		values.put("loginUid", 3);
		values.put("createTime", "2014-01-01 10:00:00");
		SQLiteTemplate.getInstance(DBManager.getInstance(context, "diguFocusDB"), false).insert("focus_group_chat", values);
		GroupChatModel back = GroupChatManager.getInstance(context).getMyHistoryMsg(5, null, 10).get(0);
		assertEquals(4, back.getUserId());
		assertNotNull(back.getCreateTime());
	}

	@Test
	public void tasksStoreDynamicsAndCategories() throws Exception {
		List<DynamicInfo> dynamics = DynamicInfo.parseJSONArrayToList(new JSONArray(
				"[{id:1,groupName:'g',userName:'u1',myFriends:[],pics:['p.jpg'],dynamicTime:'2014-01-02 10:00:00'},"
						+ "{id:2,groupName:'g',userName:'u2',myFriends:[],pics:[],dynamicTime:'2014-01-03 10:00:00'}]"));
		// Dynamic 2 is the newer one, so it reads back first, and dynamic 1 keeps its pictures
		// array.
		new DynamicInfoTask(context, dynamics).run();
		List<DynamicInfo> back = DynamicInfoManager.getInstance(context).getDynamicInfoService().getDynamic("", 10);
		assertEquals(2, back.size());
		assertEquals("u2", back.get(0).getUserName());
		assertEquals("p.jpg", back.get(1).getPics().getString(0));

		new TagInfoTask(context, CategoryInfo.parseJSONOArrayToCategory(new JSONArray("[{categoryId:3,categoryName:'科技'}]"))).run();
		assertEquals("科技", CategoryInfoManager.getInstance(context).getTagInfoService().getCategory().get(0).getCategoryName());
	}

	@Test
	public void unreadCountsAccumulatePerGroupAndClear() {
		MsgInfoService service = MsgInfoManager.getInstance(context).getMsgInfoService();
		// Unread counts add up per group: group 5 gets 2 and then 3 for a total of 5, and group 6
		// has 1, so the overall total is 6.
		service.insert(Arrays.asList(msg(5, 2, "2014-01-01 10:00:00"), msg(6, 1, "2014-01-01 09:00:00")));
		service.insert(Arrays.asList(msg(5, 3, "2014-01-01 11:00:00")));
		assertEquals(5, service.getMsgInfoByGroupId(5).getUnReadMsgCount());
		assertEquals(6, MsgInfoManager.getInstance(context).getUnReadMsgCount());
		// Clearing group 5 leaves only group 6's 1.
		MsgInfoManager.getInstance(context).clearUnReadMsg(5);
		assertEquals(1, MsgInfoManager.getInstance(context).getUnReadMsgCount());
		assertEquals(0, service.getMsgInfoByGroupId(5).getUnReadMsgCount());
	}

	@Test
	public void taskStoresChatAndGroupForLocalList() throws Exception {
		MsgInfo info = MsgInfo.createMsgInfoFromJSON(new JSONObject("{groupId:5,name:'读书',time:'2014-01-01 10:00:00',unReadMsgCount:1,"
				+ "userList:[{userId:3,userName:'me'},{userId:4,userName:'he'}],lastChat:{sendUid:4,sendUserHead:'',sendUserNickName:'he',"
				+ "textContent:'你好',chatGroupId:5,msgType:0,msgTime:'2014-01-01 10:00:00',chatServerMsgId:11,contentId:0,msgImgUrl:''}}"));
		MsgInfoTask task = new MsgInfoTask(context, Arrays.asList(info));
		// The count is changed after the task is built, yet the read below still sees 1, so what
		// is stored is the value the task was given.
		info.setUnReadMsgCount(3); // 界面在存之前把本地的未读数加上了(消息页):存的仍是交给任务时的
		task.run();

		final List<Object> got = new ArrayList<Object>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.obj);
			}
		};
		// The local read replies through the handler on the main looper; idling that looper
		// delivers the reply before got is read.
		MsgInfoManager.getInstance(context).getMsgInfoList(handler, MsgInfoManager.GETMSGINFO_LOCAL);
		shadowOf(Looper.getMainLooper()).idle();
		MsgInfo back = ((List<MsgInfo>) got.get(0)).get(0);
		assertEquals(1, back.getUnReadMsgCount());
		assertEquals("你好", back.getChatModel().getContent());
		assertEquals("读书", back.getGroupInfo().getGroupName());
		assertEquals("he", back.getUserList().get(1).getUserName());
	}

	@Test
	public void messagesSortNewestFirstUntimedLast() {
		// The comparator puts the newest time first and the entry with a null time last, giving
		// the order 3, 1, 2.
		List<MsgInfo> list = new ArrayList<MsgInfo>(Arrays.asList(msg(1, 0, "2014-01-01 09:00:00"), msg(2, 0, null), msg(3, 0, "2014-01-02 08:00:00")));
		Collections.sort(list, new MsgInfoTimeSortComparator());
		assertEquals(3, list.get(0).getGroupId());
		assertEquals(1, list.get(1).getGroupId());
		assertEquals(2, list.get(2).getGroupId());
	}

	private MsgInfo msg(int groupId, int unRead, String time) {
		MsgInfo info = new MsgInfo();
		info.setGroupId(groupId);
		info.setUnReadMsgCount(unRead);
		info.setTime(time);
		return info;
	}
}
