/*
 * Holds one news or group-shared content item as a Serializable object, together with the column
 * names and creation SQL for the focus_content table and the focus_group_content share table.
 * createContentInfoFromJSON turns one server object into an item, with defaults for missing keys.
 * parseJSONArrayToList applies that to a whole array and can save the result on a background
 * BatchInsertContentTask thread. parseContentInfoByDateList interleaves date header items so a
 * list can be shown by day.
 */
package com.norsazo.focus.db.model;

import android.content.Context;

import com.norsazo.focus.db.task.BatchInsertContentTask;
import com.norsazo.focus.utils.TimeUtils;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内容的模型类。
 * 
 */
public class ContentInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TABLENAME = "focus_content";
	public static final String FIELD_ID = "id";
	public static final String FIELD_SORTID = "sortId";
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_CONTENT = "content";
	public static final String FIELD_CONTENTTYPE = "contentType";
	public static final String FIELD_WEBSITE = "website";
	public static final String FIELD_PICURL = "picUrl";
	public static final String FIELD_FROMURL = "fromUrl";
	public static final String FIELD_AVGCOLOR = "avgColor";
	public static final String FIELD_COVERIMG = "coverImg";
	public static final String FIELD_CONTENTTIME = "contentTime";
	public static final String FIELD_TAG = "tag";
	public static final String FIELD_WIDTH = "width";
	public static final String FIELD_HEIGHT = "height";
	public static final String FIELD_USERLIKES = "userLikes";
	public static final String FIELD_LIKECOUNT = "likeCount";
	public static final String FIELD_COMMENTCOUNT = "commentCount";
	public static final String FIELD_NEWSTYPE = "newsType";
	public static final String FIELD_READ_STATUS = "readStatus";
	
	/**
	 * contentId holds the server's item id: createContentInfoFromJSON reads the JSON key "id" into
	 * this field, while the table's own id column is a local autoincrement key.
	 */
	public static final String FIELD_CONTENTID = "contentId";

	/**
	 * Rows get a local autoincrement id, readStatus starts at 0 when no value is given, and
	 * contentTime is stored as text rather than as a date type.
	 */
	public static final String CREATE_TABLE_SQL = "Create Table "+ TABLENAME +"" 
			+ "(" + "[" + FIELD_ID +"] integer PRIMARY KEY AUTOINCREMENT ,"
			+ "[" + FIELD_CONTENTID +"] int ,"
			+ "["+ FIELD_TITLE +"] varchar," 
			+ "["+ FIELD_CONTENT +"] text,"
			+ "["+ FIELD_CONTENTTYPE +"] int," 
			+ "["+ FIELD_WEBSITE +"] varchar," 
			+ "["+ FIELD_PICURL +"] varchar," 
			+ "["+ FIELD_FROMURL +"] varchar,"
			+ "["+ FIELD_COVERIMG +"] varchar," 
			+ "["+ FIELD_TAG +"] varchar," 
			+ "["+ FIELD_CONTENTTIME +"] varchar,"
			+ "["+ FIELD_WIDTH +"] int," 
			+ "["+ FIELD_HEIGHT +"] int," 
			+ "["+ FIELD_USERLIKES +"] String," 
			+ "["+ FIELD_COMMENTCOUNT +"] int," 
			+ "["+ FIELD_LIKECOUNT +"] int," 
			+ "["+ FIELD_SORTID +"] float," 
			+ "["+ FIELD_NEWSTYPE +"] int,"
			+ "["+ FIELD_READ_STATUS +"] int default 0,"
			+ "["+ FIELD_AVGCOLOR +"] varchar "
			+ ");";
	/**
	 * 查询内容表时使用的全部列
	 */
	public final static String ALL_COL = " "
			+ FIELD_ID + "," + FIELD_CONTENTID + "," + FIELD_TITLE + "," 
			+ FIELD_CONTENT + "," + FIELD_CONTENTTYPE + "," + FIELD_WEBSITE
			+ "," + FIELD_PICURL + "," + FIELD_FROMURL + "," + FIELD_AVGCOLOR
			+ "," + FIELD_WIDTH + "," + FIELD_HEIGHT + ","
			+ FIELD_USERLIKES + "," + FIELD_LIKECOUNT + "," + FIELD_COMMENTCOUNT
			+ "," + FIELD_TAG + "," + FIELD_CONTENTTIME + "," + FIELD_COVERIMG
			+ " ";

	/**
	 * 群组分享内容的表名
	 */
	public static final String TABLENAME_GROUP_CONTENT = "focus_group_content";
	/**
	 * 群组分享内容表创建语句
	 */
	public static final String CREATE_TABLE_SQL_GROUP_CONTENT = " Create Table "
			+ TABLENAME_GROUP_CONTENT
			+ "("
			+ "["
			+ FIELD_ID
			+ "] int PRIMARY KEY UNIQUE,"
			+ "["
			+ FIELD_CONTENTID
			+ "] int,"
			+ "[userId] int,"
			+ "[groupId] int,"
			+ "[shareTime] varchar,"
			+ "[userName] varchar," + "[userHead] varchar" + "   );";
	/**
	 * Names all seven group-share columns in table order with no surrounding spaces, so callers
	 * add their own. ALL_COL above instead has spaces at both ends, omits sortId, newsType and
	 * readStatus, and orders columns differently from the create statement. The group table's id
	 * is a plain int key, so each insert must supply it.
	 */
	public final static String ALL_COL_GROUP_CONTENT = FIELD_ID + ","
			+ FIELD_CONTENTID + ",userId,groupId"
			+ ",shareTime,userName,userHead";

	// 内容ID
	private int id;
	// 内容标题
	private String title;
	// 内容文本
	private String content;
	// 原始JSON字符串
	private String dataStr;
	// 内容类型
	private String contentType;
	// 网站
	private String website;
	// 图片地址
	private String picUrl;
	// 网页原始内容地址
	private String fromUrl;
	// 主色调
	private String avgColor;
	// 推荐标签
	private String tag;
	// 内容创建或加入推荐的时间
	private Date contentTime;
	// 图片大小
	private int height;
	/**
	 * Both sizes default to 0 when the JSON lacks them.
	 */
	private int width;
	// 获赞用户
	private String userLikes;
	// 点赞人数
	private int likeCount;
	// 评论数
	private int commentCount;
	// 封面图片
	private String coverImg;
	// 推荐内容id
	private int contentId;
	// 分享到群里的内容ID
	private int groupContentId;
	/**
	 * Kept as the raw string from JSON, unlike contentTime, which is parsed into a Date.
	 */
	private String shareTime;
	private String userHead;
	private String userName;
	private int groupId;
	/**
	 * A userId above 0 is what parseJSONArrayToList uses to put an item into its shared list.
	 */
	private int userId;
	/**
	 * Read from the readStatus key with a default of 0, matching the column default.
	 */
	private int readStatus;
	private int newsType;
	/**
	 * 1 marks a date header entry made by parseContentInfoByDateList; parsed items keep 0.
	 */
	private int showType;
	/**
	 * Read from "recommendType" with a default of 0; the content table has no column for it.
	 */
	private int recommendType;
	
	/* ---------------------------以下是方法定义---------------------------------- */

	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getGroupContentId() {
		return groupContentId;
	}

	public void setGroupContentId(int groupContentId) {
		this.groupContentId = groupContentId;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	/**
	 * 将JSONObject转为内容实体
	 */
	public static ContentInfo createContentInfoFromJSON(JSONObject json) {
		// Each key falls back to a default when missing: numbers become 0, most strings become
		// empty, website becomes 网络, avgColor becomes 000000 and userLikes becomes "[]". coverImg
		// and sortId are not read, and id stays 0.
		ContentInfo info = null;
		if (json == null) {
			return null;
		} else {
			info = new ContentInfo();
			try {
				info.setContentId(json.optInt(FIELD_ID, 0));
				info.setTitle(json.optString(FIELD_TITLE, ""));
				info.setContent(json.optString(FIELD_CONTENT, ""));
				info.setContentType(json.optString(FIELD_CONTENTTYPE, ""));
				info.setWebsite(json.optString(FIELD_WEBSITE, "网络"));
				info.setFromUrl(json.optString(FIELD_FROMURL, ""));
				info.setAvgColor(json.optString(FIELD_AVGCOLOR, "000000"));
				info.setUserHead(json.optString("userHead", ""));
				info.setUserName(json.optString("userName", ""));
				info.setShareTime(json.optString("shareTime", ""));
				info.setUserId(json.optInt("userId", 0));
				info.setGroupId(json.optInt("groupId", 0));
				info.setPicUrl(json.optString(FIELD_PICURL, ""));
				// contentTime must match "yyyy-MM-dd HH:mm:ss" in the default time zone, and a
				// missing, empty or unparseable value becomes the current time.
				if (!json.optString(FIELD_CONTENTTIME).equals("")) {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date time = format.parse(json.optString(FIELD_CONTENTTIME), new ParsePosition(0));
					info.setContentTime(time != null ? time : new Date());
				} else {
					info.setContentTime(new Date());
				}
				info.setGroupContentId(json.optInt("groupContentId", 0));
				info.setHeight(json.optInt(FIELD_HEIGHT, 0));
				info.setWidth(json.optInt(FIELD_WIDTH, 0));
				// The raw value is kept as text, so a JSON array is stored as its JSON string.
				info.setUserLikes(json.opt(FIELD_USERLIKES) != null ? json.opt(FIELD_USERLIKES).toString() : "[]");
				info.setCommentCount(json.optInt(FIELD_COMMENTCOUNT, 0));
				info.setLikeCount(json.optInt(FIELD_LIKECOUNT, 0));
				info.setNewsType(json.optInt(FIELD_NEWSTYPE, 0));
				info.setRecommendType(json.optInt("recommendType", 0));
				info.setReadStatus(json.optInt(FIELD_READ_STATUS, 0));
				// The full source object is kept as text, including keys this method does not
				// read.
				info.setDataStr(json.toString());
			} catch (Exception e) {
				// If a step throws, the partly filled object is still returned.
				e.printStackTrace();
			}
		}
		return info;
	}

	/**
	 * 将JSONArray转为内容集合
	 * 
	 * @param tag 分类标签
	 * @param isSave 是否将返回的数据保存到本地
	 */
	public static List<ContentInfo> parseJSONArrayToList(Context context, String tag, JSONArray json, boolean isSave) {
		// A null array gives null; an empty array gives an empty list and still starts a save when
		// isSave is true.
		if (json == null) {
			return null;
		} else {
			// 用来返回的对象集合
			List<ContentInfo> infos = new ArrayList<ContentInfo>();
			// 有分享用户的对象集合
			List<ContentInfo> shareInfos = new ArrayList<ContentInfo>();
			int size = json.length();
			for (int i = 0; i < size; i++) {
				ContentInfo info;
				try {
					JSONObject obj = json.getJSONObject(i);
					info = ContentInfo.createContentInfoFromJSON(obj);
					if (info != null) {
						infos.add(info);
						// For example, three items of which one has userId 7 give three entries in
						// infos and one in shareInfos.
						if (info.getUserId() > 0)
							shareInfos.add(info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (isSave) {
				// 把返回的结果保存到本地
				BatchInsertContentTask task = new BatchInsertContentTask(context, tag, infos, shareInfos);
				Thread t = new Thread(task);
				t.start();
			}

			return infos;
		}
	}
	
	/**
	 * 将对象集合转成按日期分段显示的对象集合。
	 */
	public static List<ContentInfo> parseContentInfoByDateList(List<ContentInfo> listInfos) {
		// Inserts a header entry before the first item, and before each item whose short date does
		// not contain the previous item's short date. Only neighbours are compared, so input
		// sorted by time gives one header per day. Days A, A, B give header A, A1, A2, header B,
		// B1: five entries. Unsorted days A, B, A give three headers. An empty list gives an empty
		// result.
		List<ContentInfo> newListInfos = new ArrayList<ContentInfo>();
		for (int i = 0; i < listInfos.size(); i++) {
			if (i > 0) {
				String firDate = TimeUtils.parseToShortDate(listInfos.get(i).getContentTime());
				String secDate = TimeUtils.parseToShortDate(listInfos.get(i - 1).getContentTime());
				if (firDate.contains(secDate)) {
					newListInfos.add(listInfos.get(i));
				} else {
					// A header carries only showType 1 and the item's time; every other field
					// keeps its default.
					ContentInfo contentInfo = new ContentInfo();
					contentInfo.setShowType(1);
					contentInfo.setContentTime(listInfos.get(i).getContentTime());
					newListInfos.add(contentInfo);
					newListInfos.add(listInfos.get(i));
				}
			} else {
				ContentInfo contentInfo = new ContentInfo();
				contentInfo.setShowType(1);
				contentInfo.setContentTime(listInfos.get(i).getContentTime());
				newListInfos.add(contentInfo);
				newListInfos.add(listInfos.get(i));
			}
		}
		return newListInfos;
	}
	

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getWebsite() {
		return website;
	}

	public void setShareTime(String shareTime) {
		this.shareTime = shareTime;
	}

	public String getShareTime() {
		return shareTime;
	}
	
	public void setDataStr(String dataStr) {
		this.dataStr = dataStr;
	}

	public String getDataStr() {
		return dataStr;
	}
	
	public void setFromUrl(String fromUrl) {
		this.fromUrl = fromUrl;
	}

	public String getFromUrl() {
		return fromUrl;
	}

	public void setAvgColor(String avgColor) {
		this.avgColor = avgColor;
	}

	public String getAvgColor() {
		return avgColor;
	}
	
	public Date getContentTime() {
		return contentTime;
	}

	public void setContentTime(Date time) {
		this.contentTime = time;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}

	public void setUserLikes(String userLikes) {
		this.userLikes = userLikes;
	}

	public String getUserLikes() {
		return userLikes;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public String getCoverImg() {
		return coverImg;
	}
	
	public void setCoverImg(String coverImg) {
		this.coverImg = coverImg;
	}
	
	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}
	
	public int getReadStatus() {
		return readStatus;
	}
	
	public void setShowType(int showType) {
		this.showType = showType;
	}
	
	public int getShowType() {
		return showType;
	}


	public void setNewsType(int newsType) {
		this.newsType = newsType;
	}

	public int getNewsType() {
		return newsType;
	}

	public void setRecommendType(int recommendType) {
		this.recommendType = recommendType;
	}

	public int getRecommendType() {
		return recommendType;
	}
	
	
}
