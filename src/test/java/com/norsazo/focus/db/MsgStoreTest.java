package com.norsazo.focus.db;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.bean.MsgInfo;
import com.norsazo.focus.db.manager.MsgInfoManager;
import com.norsazo.focus.db.service.MsgInfoService;
import com.norsazo.focus.db.task.MsgInfoTask;
import com.norsazo.focus.testing.Backend;
import com.norsazo.focus.utils.MsgInfoTimeSortComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MsgStoreTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		Backend.fresh();
		context = RuntimeEnvironment.getApplication();
		Constant.USERID = 3;
	}

	@Test
	public void unreadCountsAccumulatePerGroupAndClear() {
		MsgInfoService service = MsgInfoManager.getInstance(context).getMsgInfoService();
		service.insert(Arrays.asList(msg(5, 2, "2014-01-01 10:00:00"), msg(6, 1, "2014-01-01 09:00:00")));
		service.insert(Arrays.asList(msg(5, 3, "2014-01-01 11:00:00")));
		assertEquals(5, service.getMsgInfoByGroupId(5).getUnReadMsgCount());
		assertEquals(6, MsgInfoManager.getInstance(context).getUnReadMsgCount());
		MsgInfoManager.getInstance(context).clearUnReadMsg(5);
		assertEquals(1, MsgInfoManager.getInstance(context).getUnReadMsgCount());
		assertEquals(0, service.getMsgInfoByGroupId(5).getUnReadMsgCount());
	}

	@Test
	public void taskStoresChatAndGroupForLocalList() throws Exception {
		MsgInfo info = MsgInfo.createInviteUserInfoFromJSON(new JSONObject("{groupId:5,name:'读书',time:'2014-01-01 10:00:00',unReadMsgCount:1,"
				+ "userList:[{userId:3,userName:'me'},{userId:4,userName:'he'}],lastChat:{sendUid:4,sendUserHead:'',sendUserNickName:'he',"
				+ "textContent:'你好',chatGroupId:5,msgType:0,msgTime:'2014-01-01 10:00:00',chatServerMsgId:11,contentId:0,msgImgUrl:''}}"));
		new MsgInfoTask(context, Arrays.asList(info)).run();

		final List<Object> got = new ArrayList<Object>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.obj);
			}
		};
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
