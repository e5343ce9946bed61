/*
 * Listens for XMPP chat-type messages, treats each body as JSON, and turns it into stored chat
 * messages, system notifications and in-app broadcasts. Group chat messages are saved through
 * MsgInfoTask and counted on the message tab. Other bodies are sorted by their "pushType" field
 * into logout, friend-count, article, comment and app-start notices. What happens depends on
 * whether the app's task is in front and, if so, which activity is on top. The shared fields are
 * context, notificationManager and NotiType. Every notice goes out under id 1001, so each new one
 * replaces the one before.
 */
package com.norsazo.focus.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.MainActivity;
import com.norsazo.focus.activity.focus.DetailActivity;
import com.norsazo.focus.activity.group.GroupChatActivity;
import com.norsazo.focus.activity.message.MessageActivity;
import com.norsazo.focus.activity.person.NewFriendActivity;
import com.norsazo.focus.activity.scan.UsersCommentActivity;
import com.norsazo.focus.activity.scan.WaitingReadActivity;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.bean.MsgInfo;
import com.norsazo.focus.db.model.GroupChatModel;
import com.norsazo.focus.db.task.MsgInfoTask;
import com.norsazo.focus.utils.FaceConversionUtil;
import com.norsazo.focus.utils.SharedPreferencesUtils;
import com.norsazo.focus.xmpp.XmppConnectionManager;

import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

public class ReceiveChatService extends Service {

	/**
	 * Set in initChatManager. Every notice path cancels and then re-posts id 1001 through it.
	 */
	private NotificationManager notificationManager;

	private Context context;
	
	/**
	 * Copied into Notification.defaults. The preference default of -1 has every bit set, which
	 * matches Notification.DEFAULT_ALL (sound, vibration and lights).
	 */
	private int NotiType;

	/**
	 * Registered with a chat-type MessageTypeFilter, so only Message packets arrive here and the
	 * cast below holds.
	 */
	PacketListener pListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			// Empty bodies and the literal text "null" are ignored completely, including the final
			// broadcast.
			if (message != null && message.getBody() != null
					&& !message.getBody().equals("null")) {

				// 查看NotiType通知类型
				NotiType = Integer.parseInt(String.valueOf(SharedPreferencesUtils.getValueOrDefault("NotificationType", -1)));

				// Decides between two branches. When the app is in the background, chat messages
				// always notify. When it is in front, the open group chat is spared a full notice.
				boolean isTopActivity = isTopActivity();
				JSONObject obj = null;
				MsgInfo msgInfo = null;
				boolean logout = false;
				boolean pushNewMsg = false;
				// A body that is not JSON leaves obj null. Only the raw broadcast at the end then
				// runs.
				try {
					obj = new JSONObject(message.getBody());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (obj != null) {
					try {
						// Parse failures are swallowed, and a null msgInfo is handled as a push
						// payload rather than a chat message.
						msgInfo = MsgInfo.createMsgInfoFromJSON(obj);
					} catch (Exception e) {
					}

					try {
						// A chat message counts as complete only with a chat model, group info and
						// a group id above zero. Anything else is classified by pushType, and the
						// read-later, article and praise notices are shown whatever the foreground
						// state.
						if (msgInfo == null || msgInfo.getChatModel() == null
								|| msgInfo.getGroupInfo() == null || msgInfo.getGroupId() <= 0) {
							String pushType = obj.optString("pushType");
							if ("logout".equals(pushType))
								logout = true;
							else if ("pushNewMsg".equals(pushType))
								pushNewMsg = true;
							else if ("readLater".equals(pushType)) {
								// 稍后阅读
								Intent in = new Intent(context, WaitingReadActivity.class);
								in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								showNotice(in, obj.optString("title"), obj.optString("content"));
							} else if ("newsDetail".equals(pushType)) {
								// 文章推送
								Intent in = new Intent(context, DetailActivity.class);
								in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// optInt yields 0 when contentId is missing.
								in.putExtra("contentId" , obj.optInt("contentId"));
								showNotice(in, obj.optString("title"), obj.optString("content"));
							} else if ("commentPraise".equals(pushType)) {
								// 赞评论消息
								Intent in = new Intent(context, UsersCommentActivity.class);
								in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								showNotice(in, obj.optString("title"), obj.optString("content"));
							} 
						}
							
						if (!isTopActivity) {
							if (msgInfo != null && msgInfo.getChatModel() != null
									&& msgInfo.getGroupInfo() != null && msgInfo.getGroupId() > 0) {
								// Each stored message carries an unread count of 1.
								msgInfo.setUnReadMsgCount(1);
								// The stored time is the local receipt time, not a time taken from
								// the payload.
								msgInfo.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
								MsgInfoTask imTask = new MsgInfoTask(context,
										Arrays.asList(msgInfo));
								// Storage runs on its own thread, so the listener does not wait
								// for the write.
								new Thread(imTask).start();

								// Friend-join system messages are stored but not notified. The
								// sender avatar is downloaded inline from userHead. If that fails,
								// the exception jumps to the catch below and skips the tab
								// broadcast that follows.
								if (msgInfo.getChatModel().getChatType() != GroupChatModel.GroupChatType.system_join_friends)
									showMsgNotice(BitmapFactory
											.decodeStream(new URL(msgInfo.getChatModel().getUserHead()).openStream()),
											msgInfo.getChatModel().getUserName(),
											msgInfo.getChatModel().getContent(),
											MessageActivity.class,
											MainActivity.TYPE_MSG);

								// Tells in-package receivers to raise the message-tab badge by 1.
								Intent intent = new Intent("MessageTabCountAction");
								intent.putExtra("MessageTabCountAction", 1);
								intent.setPackage(context.getPackageName());
								sendBroadcast(intent);
							} else if (logout) {
								Constant.updateUserInfo(Constant.ACCESS_TOKEN, Constant.USERID,
										Constant.USERNAME, Constant.HEADPIC,
										Constant.USERSEX, "birthday", false,
										Constant.XMPP_USERNAME, Constant.XMPP_PASSWORD);
								// 应用到后台 就弹系统通知 ;
								Intent in = new Intent(context,
										MainActivity.class);
								in.putExtra("serviceTo", "logout");
								in.putExtra("logout.key",
										obj.toString());
								in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								// The logout notice takes its text from "desc", not "content".
								showNotice(in, obj.optString("title"), obj.optString("desc"));

								// 退出登录
								Map<String, Object> map = new HashMap<String, Object>();
								// Persists the logout flag together with the full JSON so it
								// survives outside this listener.
								map.put("logout.key", true);
								map.put("logout_json", obj.toString());
								SharedPreferencesUtils.saveData(map);
							} else if (pushNewMsg) {
								// optInt returns 0 for missing fields. A missing userId therefore
								// fails the match unless Constant.USERID is 0, and a missing count
								// shows no notice.
								int newFriendsCount = obj.optInt("newFriendsCount");
								int userId = obj.optInt("userId");
								int groupMsgCount = obj.optInt("groupMsgCount");
								boolean isRegisterNotice = obj.optBoolean("isRegisterNotice", false);

								if (userId == Constant.USERID) {
									if (newFriendsCount > 0) {
										// 应用到后台 就弹系统通知 ;
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("newFriendsCount", newFriendsCount);
										SharedPreferencesUtils.saveData(map);
										
										Intent in = new Intent(context, NewFriendActivity.class);
										in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										// The notice text is built from the friend count, with the
										// last word chosen by isRegisterNotice.
										showNotice(in, context.getString(R.string.app_name), "有" + newFriendsCount + "个好友" + (isRegisterNotice?"注册":"请求"));
									}
								}
							} 
						} else {
							// getInt throws if userId is absent. The catch then ends this branch,
							// but the pushType checks after the try still run.
							if (logout && Constant.USERID == obj.getInt("userId")) {
								Intent intent = new Intent("logout");
								intent.putExtra("logout.key", obj.toString());
								intent.setPackage(context.getPackageName());
								sendBroadcast(intent);
							}
							
							if (msgInfo != null && msgInfo.getChatModel() != null
										&& msgInfo.getGroupInfo() != null && msgInfo.getGroupId() > 0) {
								Log.e("class", (Constant.CUR_TAB_CLASS.toString()));
								// Anywhere other than the group chat screen, this repeats the
								// background handling. Here the badge broadcast goes out before
								// the avatar download, so it survives a failed download.
								if (!GroupChatActivity.class.getName().equals(getPreActivity())) {
									msgInfo.setUnReadMsgCount(1);
									msgInfo.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
									MsgInfoTask imTask = new MsgInfoTask(context,
											Arrays.asList(msgInfo));
									new Thread(imTask).start();

									Intent intent = new Intent("MessageTabCountAction");
									intent.putExtra("MessageTabCountAction", 1);
									intent.setPackage(context.getPackageName());
									sendBroadcast(intent);

									if (msgInfo.getChatModel().getChatType() != GroupChatModel.GroupChatType.system_join_friends)
										showMsgNotice(BitmapFactory
												.decodeStream(new URL(msgInfo.getChatModel().getUserHead()).openStream()),
												msgInfo.getChatModel().getUserName(),
												msgInfo.getChatModel().getContent(),
												MessageActivity.class,
												MainActivity.TYPE_MSG);
								} else {
									// 消息处理
									if (GroupChatActivity.class.getName().equals(
											getPreActivity())) {
										// GroupChatActivity.groupId marks the open group. For
										// example, with group 5 open, a message for group 5 is
										// stored without the unread count of 1, while one for
										// group 7 gets it.
										if (msgInfo.getGroupId() != GroupChatActivity.groupId) {
											msgInfo.setUnReadMsgCount(1);
										}
										msgInfo.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
										MsgInfoTask imTask = new MsgInfoTask(
												context,
												Arrays.asList(msgInfo));
										new Thread(imTask).start();
										// When the screen is unlocked and the message is for the
										// open group, only a bare notification carrying NotiType
										// defaults is posted under id 1001, giving sound or
										// vibration with no message text. A locked screen or a
										// different group gets the full notice.
										if (ReceiveChatService.isScreenUnlocked(context) && msgInfo.getGroupId() == GroupChatActivity.groupId) {
											NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
											Notification n = new Notification();
											n.defaults=NotiType;
											m.notify(1001, n);
										} else {
											if (msgInfo.getChatModel().getChatType() != GroupChatModel.GroupChatType.system_join_friends)
												showMsgNotice(BitmapFactory
														.decodeStream(new URL(msgInfo.getChatModel().getUserHead()).openStream()),
														msgInfo.getChatModel().getUserName(),
														msgInfo.getChatModel().getContent(),
														MessageActivity.class,
														MainActivity.TYPE_MSG);
										}
									}
								}
							} else if (pushNewMsg) {
								// Forwards the whole JSON to receivers. The getInt calls below
								// throw on any missing field, which skips saving the counts and
								// the notice.
								Intent intent = new Intent("new_push_message_count");
								intent.putExtra("new_push_message_count_key", obj.toString());
								intent.setPackage(context.getPackageName());
								context.sendBroadcast(intent);

								int userId = obj.getInt("userId");
								int groupMsgCount = obj.getInt("groupMsgCount");
								int newFriendsCount = obj.getInt("newFriendsCount");
								Map<String, Object> dataMap = new HashMap<String, Object>();
								dataMap.put("userId", userId);
								dataMap.put("groupMsgCount", groupMsgCount);
								dataMap.put("newFriendsCount", newFriendsCount);

								boolean isRegisterNotice = obj.optBoolean("isRegisterNotice", false);
								SharedPreferencesUtils.saveData(dataMap);
								if (newFriendsCount > 0) {
									Intent in = new Intent(context, NewFriendActivity.class);
									in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									showNotice(in, context.getString(R.string.app_name), "有" + newFriendsCount + "个好友" + (isRegisterNotice?"注册":"请求"));
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Runs outside the try above, so comment, startApp and recommentNews pushes
					// are handled in both foreground states and even after an earlier exception.
					if ("comment".equals(obj.optString("pushType"))) {
						try {
							Intent in = new Intent(context , DetailActivity.class);
							in.putExtra("contentId" , obj.optInt("contentId"));
							in.putExtra("openCommentPop" , true);
							in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							PendingIntent appIntent = PendingIntent.getActivity(
									context, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
							// Emoji codes in "desc" are replaced before the text is used as ticker
							// and content.
							Notification myNoti = new Notification(
									R.drawable.icon,
									FaceConversionUtil.getInstace(context).replaceEmoji(obj.optString("desc")),
									System.currentTimeMillis());
							
							myNoti.flags = Notification.FLAG_AUTO_CANCEL;
							myNoti.icon = R.drawable.icon;
							myNoti.defaults = NotiType;
							
							myNoti.setLatestEventInfo(context, obj.optString("title"), FaceConversionUtil.getInstace(context).replaceEmoji(obj.optString("desc")), appIntent);
							try {
								// Looks up the platform's internal icon view id through reflection
								// and puts the commenter's avatar into the legacy content view.
								// Any failure leaves the app icon in place.
								Field field = Class.forName("com.android.internal.R$id").getField("icon");
								field.setAccessible(true);
								int id_icon = field.getInt(null);
								myNoti.contentView.setImageViewBitmap(id_icon, BitmapFactory.decodeStream(new URL(obj.optString("userHead")).openStream()));
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Cancelling first makes the same id show up as a fresh notification.
							notificationManager.cancel(1001);
							notificationManager.notify(1001, myNoti);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if ("startApp".equals(obj.optString("pushType"))) {
						Intent in = new Intent(context, MainActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						showNotice(in, obj.optString("title"), obj.optString("content"));
					} else if ("recommentNews".equals(obj.optString("pushType"))) {
						// 每日推荐
						Intent in = new Intent(context, MainActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						showNotice(in, obj.optString("title"), obj.optString("content"));
					}          
				}

				// Every non-empty body, parsed or not, is rebroadcast raw within the package. Only
				// receivers holding the app's NEW_MESSAGE permission get it.
				Intent intent = new Intent("roster.newmessage");
				intent.putExtra("immessage.key", message.getBody());
				intent.setPackage(context.getPackageName());
				sendBroadcast(intent, "com.norsazo.focus.permission.NEW_MESSAGE");
				Log.e("msg", message.getBody());
			}
		}

		// Uses desc as both ticker and content text, and NotiType from the latest packet as
		// defaults.
		@SuppressLint("NewApi") private void showNotice(Intent in , String title , String desc) {
			// 同一界面的通知换上这次的 extras(文章、评论各带自己的 contentId)
			PendingIntent appIntent = PendingIntent.getActivity(
					context, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification myNoti = new Notification(
					R.drawable.icon,
					desc,
					System.currentTimeMillis());
			myNoti.flags = Notification.FLAG_AUTO_CANCEL;
			myNoti.icon = R.drawable.icon;
			myNoti.defaults = NotiType;

			myNoti.setLatestEventInfo(context, title, desc, appIntent);
			notificationManager.cancel(1001);
			notificationManager.notify(1001, myNoti);
		}

	};

	@Override
	public void onCreate() {
		// The listener reads context, so it is set before initChatManager registers that listener.
		this.context = this;
		super.onCreate();
		initChatManager();

		// Set here as a starting value. Each packet reads it again from preferences before any
		// notice is built.
		NotiType = Integer.parseInt(String.valueOf(SharedPreferencesUtils.getValueOrDefault("NotificationType", -1)));
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Every start runs the connection and login thread again.
		initChatManager();
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		initChatManager();
		return super.onStartCommand(intent, Service.START_REDELIVER_INTENT, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only runs when started.
		return null;
	}

	@Override
	public void onDestroy() {
		// 此处在service呗destroy的时候重启该service
		Intent intent = new Intent();
		// Starting the service from its own onDestroy brings it back whenever it is stopped.
		intent.setClass(ReceiveChatService.this, ReceiveChatService.class);
		startService(intent);
	}

	private void initChatManager() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The connection is fetched and logged in on a worker thread. The listener is
				// added only after login returns.
				XMPPConnection connection = XmppConnectionManager.getInstance()
						.getConnection();
				XmppConnectionManager.getInstance().login();
				// 注册一个packetlistener给conn对象，
				connection.addPacketListener(pListener, new MessageTypeFilter(
						org.jivesoftware.smack.packet.Message.Type.chat));
			}
		}).start();
	}

	/**
	 * Checks only the most recent task from getRunningTasks(1). An empty list counts as
	 * background.
	 */
	private boolean isTopActivity() {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = mActivityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			return getPackageName().equals(
					tasksInfo.get(0).topActivity.getPackageName());
		}
		return false;
	}

	/**
	 * Returns the class name of the top activity, which may belong to another app. Null on an
	 * empty list makes the equals checks fail, so the caller treats it as "not in group chat".
	 */
	private String getPreActivity() {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = mActivityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			return tasksInfo.get(0).topActivity.getClassName();
		}
		return null;
	}

	private void showMsgNotice(Bitmap mBitmap, String title, String ticker,
			Class<?> cls, String serviceTo) {
		// Emoji codes are converted before the text reaches the notification. The ticker is built
		// from the title plus a fixed suffix.
		ticker = FaceConversionUtil.getInstace(context).replaceEmoji(ticker);

		Intent notifyIntent = new Intent(this, cls);
		// serviceTo tells the opened activity which screen to show; callers pass
		// MainActivity.TYPE_MSG.
		notifyIntent.putExtra("serviceTo", serviceTo);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, 0);
		Notification myNoti = new Notification(R.drawable.icon, title + "发来1条消息",
				System.currentTimeMillis());
		myNoti.flags = Notification.FLAG_AUTO_CANCEL;
		myNoti.icon = R.drawable.icon;
		myNoti.defaults = NotiType;

		myNoti.setLatestEventInfo(this, title, ticker, appIntent);
		try {
			Field field = Class.forName("com.android.internal.R$id").getField(
					"icon");
			field.setAccessible(true);
			int id_icon = field.getInt(null);
			myNoti.contentView.setImageViewBitmap(id_icon, mBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notificationManager.cancel(1001);
		notificationManager.notify(1001, myNoti);
	}
	
	/**
	 * 屏幕未锁定时返回 true
	 */
	public final static boolean isScreenUnlocked(Context c) {
		android.app.KeyguardManager mKeyguardManager = (KeyguardManager) c
			.getSystemService(Context.KEYGUARD_SERVICE);
		// inKeyguardRestrictedInputMode is true while the lock screen is up, so the negation means
		// unlocked.
		return !mKeyguardManager.inKeyguardRestrictedInputMode();
	}
}
