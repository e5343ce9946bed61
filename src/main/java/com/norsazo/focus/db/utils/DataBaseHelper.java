/*
 * Owns the app's SQLite schema. SQLiteOpenHelper calls onCreate once for a new database file and
 * onUpgrade when the stored version is below the constructor's version, each inside the helper's
 * own transaction. onCreate builds the newest schema directly and then seeds focus_city from an
 * asset. onUpgrade brings older files to that same shape, so a column added in one place must be
 * added in the other too.
 */
package com.norsazo.focus.db.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class DataBaseHelper extends SQLiteOpenHelper {

	/**
	 * Kept for initData, which reads city.sql from the app's assets.
	 */
	private Context context;

	/**
	 * version is the schema version SQLiteOpenHelper compares with the one stored in the file to
	 * choose onCreate or onUpgrade.
	 */
	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Bracketed names are SQLite quoted identifiers. This string holds the table plus four
		// indexes, so it must go through execAll; a plain execSQL would create only the table.
		execAll(db, "CREATE TABLE focus_group_chat (" + "  [id] integer PRIMARY KEY AUTOINCREMENT , "
				+ " [groupId] integer , " + " [userId] integer ,"
				+ " [loginUid] integer " + ", "
				+ "[userName] varchar , [userHead] varchar, "
				+ " [chatId] integer , "
				+ " [chatType] integer , " + " [content] text , "
				+ " [title] varchar ,  [msgImgUrl] varchar , "
				+ " [msgSource] varchar , "
				+ " [contentId] integer , "+ " [picKey] varchar , "+ " [picType] integer, [sendStatus] integer , " + " [createTime] varchar ); "
				+ "CREATE INDEX [idx_groupid]"
				+ " ON [focus_group_chat](   [groupId]) ;"
				+ "CREATE INDEX [idx_userid]"
				+ " ON [focus_group_chat](   [userId]) ;"
				+ "CREATE INDEX [idx_chatid]"
				+ " ON [focus_group_chat](   [chatId]) ;"
				+ "CREATE INDEX [idx_time]"
				+ " ON [focus_group_chat](   [createTime]) ;");

		// contentTime is varchar, so StartUpExtraWorkThread's age check compares it as text.
		// SQLite gives a column typed String numeric affinity, so text that looks like a number is
		// stored as a number.
		db.execSQL("Create Table focus_content("
				+ "[id] integer PRIMARY KEY AUTOINCREMENT ,"
				+ "[contentId] int ," + "[title] varchar,"
				+ "[content] text," + "[contentType] int," + "[website] varchar,"
				+ "[picUrl] varchar," + "[fromUrl] varchar,"
				+ "[coverImg] varchar," + "[tag] varchar,"
				+ "[contentTime] varchar," + "[width] int," + "[height] int,"
				+ "[userLikes] String," + "[commentCount] int,"
				+ "[likeCount] int," + "[sortId] float," + "[newsType] int,"+ "[readStatus] int default 0,"
				+ "[avgColor] varchar " + ");");

		// id is typed int rather than integer, so it is not the rowid alias and gets no generated
		// value; inserts must supply it.
		db.execSQL(" Create Table focus_group_content("
				+ "[id] int PRIMARY KEY UNIQUE," + "[contentId] int,"
				+ "[userId] int," + "[groupId] int," + "[shareTime] varchar,"
				+ "[userName] varchar," + "[userHead] varchar"
				+ " " + ");");

		// Has no key or index, and its rows come only from initData.
		db.execSQL(" Create TABLE focus_city (" + " [province] varchar,"
				+ "[city] varchar," + "[cityNum] varchar " + ");");

		// id is not a primary key, but the unique index idx_id still rejects a second row with the
		// same id. includeTags is included here, matching the column the version-3 upgrade step
		// adds.
		execAll(db, "Create  TABLE focus_tag(" + "[id] integer," + "[name] varchar ," + "[title] varchar,"
				+ "[content] text," + "[coverUrl] varchar," + "[userId] integer," + "[lastContentId] integer,"
				+ "[avgColor] varchar," + "[updateTime] varchar," + "[categoryId] integer," + "[type] varchar,"
				+ "[parentTag] varchar," + "[includeTags] varchar," + "[serialNo] integer);"
				+ " CREATE  INDEX [idx_tag_userid]" + " On [focus_tag] (" + "[userId] ) ;" + "CREATE Unique INDEX [idx_id]"
				+ " On [focus_tag] (" + "[id] ) ;");

		// userId is the primary key, while the unique idx_username index also rejects two rows
		// with the same userName.
		execAll(db, "Create  TABLE focus_user(" + "[userId] integer PRIMARY KEY ," + "[mid] varchar,"
				+ "[userName] varchar," + "[nickName] varchar," + "[isMyFriend] integer," + "[headPic] varchar, " + "[phone] varchar, " + "[fristAlp] varchar, " + "[sex] varchar, " + "[department] varchar, " + "[birthday] varchar, " + "[star] varchar, " + "[school] varchar, " + "[groupId] integer); " + " CREATE  INDEX [idx_user_userid]"
				+ " On [focus_user] (" + "[userId] ) ;" + "CREATE Unique "
				+ "INDEX [idx_username]" + " On [focus_user] ("
				+ "[userName] ) ;");

		execAll(db, "Create  TABLE focus_category("
				+ "[categoryId] integer PRIMARY KEY ," + "[categoryName] varchar,"
				+ "[categoryImg] varchar );"
				+ "CREATE  INDEX [idx_categoryId]" + " On [focus_category] (" + "[categoryId] ) ;"
				+ "CREATE Unique " + "INDEX [idx_categoryName]" + " On [focus_category] (" + "[categoryName] ) ;");

		// groupId integer PRIMARY KEY is the rowid alias, so each group is stored once.
		execAll(db, "Create  TABLE focus_group("
				+ "[groupId] integer PRIMARY KEY UNIQUE ," + "[groupName] varchar," + "[coverImg] varchar,"
				+ "[userCount] integer," + "[shareImgCount] integer, " + "[isMy] integer, " + "[applyJoin] integer, " + "[status] integer, " + "[sendMsg] integer, " + "[memberList] varchar, " + "[creater] varchar," + "[curStatus] integer, " + "[myFriendCount] integer, " + "[hisFriendCount] integer, " + "[gtype] integer); " + "CREATE Unique "
				+ "INDEX [idx_group_groupid]" + " On [focus_group] (" + "[groupId] ) ;");

		// Holds the same group columns as focus_group plus userId and its own autoincrement id.
		// This gives one row per user and group pair.
		execAll(db, "Create  TABLE focus_user_group("
				+ "[id] integer PRIMARY KEY autoincrement, "
				+ "[userId] integer," + "[groupId] integer," + "[groupName] varchar," + "[coverImg] varchar,"
				+ "[userCount] integer," + "[shareImgCount] integer, " + "[isMy] integer, "
				+ "[applyJoin] integer, " + "[status] integer, " + "[sendMsg] integer, " + "[memberList] varchar, "
				+ "[creater] varchar," + "[curStatus] integer, " + "[myFriendCount] integer, "
				+ "[hisFriendCount] integer, " + "[gtype] integer); "
				+ "CREATE  INDEX [idx_user_group_userid]" + " On [focus_user_group] (" + "[userId] ) ;"
				// Not unique: the lists of several users (yours, a profile you open) may hold the same group.
				+ "CREATE " + "INDEX [idx_user_group_groupid]"
				+ " On [focus_user_group] (" + "[groupId] ) ;");

		// An insert that omits dynamicTime gets the current local time from SQLite.
		execAll(db, "Create  TABLE focus_dynamic("
				+ "[id] integer PRIMARY KEY," + "[groupId] integer," + "[userId] integer," + "[type] integer," + "[dynamicTime] datetime DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime')), " + "[groupName] varchar, " + "[groupUserName] varchar, " + "[groupUserCount] integer, " + "[userHead] varchar, " + "[userName] varchar, " + "[hisFriendsCount] integer, "
				+ "[myFriendsCount] integer, " + "[myFriends] String, " + "[pics] string);"
				+ "CREATE Unique " + "INDEX [idx_dynamic_id]" + " On [focus_dynamic] (" + "[id] ) ;");

		// groupId is the key, so this table keeps one row per group.
		execAll(db, "Create  TABLE focus_msg("
				+ "[groupId] integer PRIMARY KEY UNIQUE ," + "[userId] integer," + "[lastChatId] integer,"
				+ "[unReadMsgCount] integer," + "[updateTime] varchar);" + "CREATE Unique " + "INDEX [idx_msg_groupid]"
				+ " On [focus_msg] (" + "[groupId] ) ;");

		// Same definition as the one in onUpgrade's first block; the two must be changed together.
		db.execSQL("Create Table focus_recomment_content(" + "[id] integer PRIMARY KEY AUTOINCREMENT ,"
				+ "[newsId] int ," + "[contentId] int ," + "[title] varchar,"
				+ "[content] text," + "[websiteSource] varchar,"
				+ "[category] varchar," + "[color] varchar," + "[focusColor] varchar," + "[coverImg] varchar,"
				+ "[fromUrl] varchar," + "[updateTime] varchar," + "[hasVideo] int," + "[hasWeibo] int,"
				+ "[hasNews] int," + "[hasPic] int," + "[hasMap] int,"
				+ "[hasUpdate] int default 0,"
				+ "[videoList] String," + "[weiboList] String," + "[picList] String," + "[position_x] double,"
				+ "[position_y] double," + "[position_desc] varchar," + "[newsList] String " + ");");

		db.execSQL(" Create Table focus_recomment_day("
				+ "[id] integer PRIMARY KEY AUTOINCREMENT ,"
				+ "[recommentDate] varchar," + "[recommentTime] int," + "[coverImg] varchar," + "[newsIds] varchar"
				+ ");");

		db.execSQL("Create Table focus_friends_circle_content("
				+ "[id] integer PRIMARY KEY AUTOINCREMENT ,"
				+ "[senderId] int ,"
				+ "[senderName] varchar,"
				+ "[senderHead] varchar,"
				+ "[commentTime] varchar,"
				+ "[commentContent] varchar,"
				+ "[commentCount] int,"
				+ "[commentId] int,"
				+ "[contentId] int,"
				+ "[readLaterStatus] boolean" + ");");
		// Runs last, after focus_city exists, inside the same onCreate transaction.
		initData(db);
	}

	/**
	 * execSQL runs only the first of several statements joined by semicolons, so each one is run
	 * here on its own. Index names are shared by the whole database, so each is named once.
	 */
	private void execAll(SQLiteDatabase db, String sql) {
		// Splitting on ';' assumes no statement holds a semicolon inside a literal. The blank tail
		// after the final ';' is dropped by the trim check.
		for (String statement : sql.split(";"))
			if (statement.trim().length() > 0)
				db.execSQL(statement);
	}

	private void initData(SQLiteDatabase db) {
		// Any failure here is printed and not rethrown. onCreate still completes, and focus_city
		// may be left without rows.
		try {
			InputStream in = context.getAssets().open("city.sql");
			// 以下代码用来把源文件转换成string，用来执行sql脚本
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			int count = -1;
			byte[] data = new byte[1024];
			// The whole file is buffered before decoding, so a multi-byte UTF-8 character split
			// across two 1024-byte reads is still decoded correctly.
			while ((count = in.read(data, 0, 1024)) != -1) {
				outStream.write(data, 0, count);
			}

			String sql = new String(outStream.toByteArray(), "UTF-8");
			outStream.close();// 关闭outstream
			in.close();// 关闭inputstream

			// 按行分割，每行格式为 省-市-编号，剔除空的和空白的行
			  db.beginTransaction();
			  // Lines are split only on "\r\n", so a file with bare "\n" endings arrives as one
			  // long line.
			  String [] ss = sql.split("\r\n");
			  for(String s:ss) {
				  if(s!=null&&s.trim().length()>0) {
					  // A line "A-B-001" gives col = {"A","B","001"}, which becomes
					  // values('A','B','001'). Parts past the third are ignored, and fewer than
					  // three throws, ending the loop through the catch.
					  String[] col = s.trim().split("-");
					  db.execSQL("insert into focus_city (province,city,cityNum) values('"+col[0]+"','"+col[1]+"','"+col[2]+"')");
				  }
			  }
			// 提交事务
			  db.setTransactionSuccessful();
			 // Together with setTransactionSuccessful, this commits all city rows as one nested
			 // transaction.
			 db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The steps add up. A version-1 database runs the first block, whose new tables already hold
	 * version 2's columns, and then the last; a version-2 one runs the last two, a version-3 one
	 * only the last. Each block must work on the schema the earlier blocks leave.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The focus_tag rebuild copies thirteen named columns, so each of them must exist in the
		// old focus_tag. Adding a column to this copy needs it in both the create and the select
		// lists.
		if (oldVersion <= 1) {
			db.execSQL("alter table focus_content add newsType int;");

			db.beginTransaction();

			String updateTagInfoSQL = "Create  TABLE temp_focus_tag("
					+ "[id] integer," + "[name] varchar," + "[title] varchar,"
					+ "[content] text," + "[coverUrl] varchar,"
					+ "[userId] integer," + "[lastContentId] integer,"
					+ "[avgColor] varchar," + "[updateTime] varchar,"
					+ "[categoryId] integer," + "[type] varchar,"
					+ "[parentTag] varchar," + "[serialNo] integer);";
			db.execSQL(updateTagInfoSQL);

			db.execSQL("Insert Into temp_focus_tag ([id],[name],[title],[content],[coverUrl],[userId],[lastContentId],[avgColor],[updateTime],[categoryId],[type],[parentTag],[serialNo]) "
					+ "Select [id],[name],[title],[content],[coverUrl],[userId],[lastContentId],[avgColor],[updateTime],[categoryId],[type],[parentTag],[serialNo] From [focus_tag];");

			db.execSQL("Drop Table focus_tag;");

			// Renaming completes the swap. The rebuilt table still lacks includeTags until the
			// step for oldVersion <= 3 adds it.
			db.execSQL("Alter Table temp_focus_tag Rename To [focus_tag];");

			db.setTransactionSuccessful();
			db.endTransaction();

			// The three tables created below match onCreate's definitions, including the columns
			// version 2 would otherwise add later.
			db.execSQL("Create Table focus_recomment_content("
					+ "[id] integer PRIMARY KEY AUTOINCREMENT ,"
					+ "[newsId] int ," + "[contentId] int ,"
					+ "[title] varchar," + "[content] text,"
					+ "[websiteSource] varchar," + "[category] varchar,"
					+ "[color] varchar," + "[focusColor] varchar,"
					+ "[coverImg] varchar," + "[fromUrl] varchar,"
					+ "[updateTime] varchar," + "[hasVideo] int,"
					+ "[hasWeibo] int," + "[hasNews] int," + "[hasPic] int,"
					+ "[hasMap] int,"
					+ "[hasUpdate] int default 0," + "[videoList] String,"
					+ "[weiboList] String," + "[picList] String,"
					+ "[position_x] double," + "[position_y] double,"
					+ "[position_desc] varchar," + "[newsList] String " + ");");

			db.execSQL(" Create Table focus_recomment_day("
					+ "[id] integer PRIMARY KEY AUTOINCREMENT ,"
					+ "[recommentDate] varchar," + "[recommentTime] int,"
					+ "[coverImg] varchar," + "[newsIds] varchar" + ");");

			db.execSQL("Create Table focus_friends_circle_content("
					+ "[id] integer PRIMARY KEY AUTOINCREMENT ,"
					+ "[senderId] int ,"
					+ "[senderName] varchar,"
					+ "[senderHead] varchar,"
					+ "[commentTime] varchar,"
					+ "[commentContent] varchar,"
					+ "[commentCount] int,"
					+ "[commentId] int,"
					+ "[contentId] int,"
					+ "[readLaterStatus] boolean" + ");");
		}
		if (oldVersion == 2) {
			// SQLite's ADD takes one column per statement, hence four statements; existing rows
			// read NULL in the new columns.
			db.execSQL("ALTER TABLE focus_recomment_content ADD position_x  double ;");
			db.execSQL("ALTER TABLE focus_recomment_content ADD position_y  double ;");
			db.execSQL("ALTER TABLE focus_recomment_content ADD hasMap  int ;");
			db.execSQL("ALTER TABLE focus_recomment_content ADD position_desc  varchar ;");
		}
		// Adds the two columns that onCreate's focus_tag and focus_content already have. Without
		// this step, code using includeTags or readStatus would fail on upgraded files.
		if (oldVersion <= 3) {
			db.execSQL("ALTER TABLE focus_tag ADD includeTags  varchar ;");
			db.execSQL("ALTER TABLE focus_content ADD readStatus  int ;");
		}
	}

	/**
	 * Only delegates, so per-connection setup would go here.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
}
