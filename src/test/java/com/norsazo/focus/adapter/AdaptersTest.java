package com.norsazo.focus.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.focus.TagDetailActivity;
import com.norsazo.focus.activity.person.MyMagazineDetailActivity;
import com.norsazo.focus.db.model.MagazineInfo;
import com.norsazo.focus.db.model.UserInfo;
import com.norsazo.focus.db.model.WebsiteInfo;

import java.util.Arrays;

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
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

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
		final int[] changed = {0};
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0]++;
			}
		});
		adapter.addItemLast(null);
		assertEquals(0, adapter.getCount());
		adapter.addItemLast(Arrays.asList(user(1, "a", "a", true), null));
		adapter.getList().add(user(2, "b", "b", true));
		assertEquals(3, adapter.getCount());

		adapter.refresh(Arrays.asList(user(3, "c", "c", true)));
		assertEquals(1, adapter.getCount());
		assertEquals(3, ((UserInfo) adapter.getItem(0)).getUserId());
		assertEquals(1, changed[0]);

		adapter.reomveAllImage();
		assertEquals(0, adapter.getCount());
	}

	/** 分组: '#'在最前(字母跳转见 ViewsTest 的 ABCbar); 每组第一行显示字母 */
	@Test
	public void abcSectionsAndHeaders() {
		UserListAdapterWithABCsort adapter = new UserListAdapterWithABCsort(activity, 0);
		adapter.addItemLast(Arrays.asList(user(1, "u1", "#", false), user(2, "u2", "#", true),
				user(0, "Amy", "a", false), user(0, "Bob", "b", false), user(0, "Ben", "b", false)));
		assertEquals(0, adapter.getPositionForSection('#'));

		ListView parent = new ListView(activity);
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
		sites.getView(0, null, parent).findViewById(R.id.website_row).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TagDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(8, ((WebsiteInfo) intent.getSerializableExtra("websiteInfo")).getWebsiteId());
		assertEquals("科技日报", intent.getStringExtra("tagName"));
		assertFalse(intent.getBooleanExtra("isMyFocus", true));

		MagazineInfo magazine = new MagazineInfo();
		magazine.setMagazineId(3);
		magazine.setName("周末");
		MagazineListAdapter magazines = new MagazineListAdapter(activity, 77);
		magazines.addItemLast(Arrays.asList(magazine));
		magazines.getView(0, null, parent).findViewById(R.id.magazine_row).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyMagazineDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(3, ((MagazineInfo) intent.getSerializableExtra("magazineInfo")).getMagazineId());
		assertEquals(77, intent.getIntExtra("userId", 0));
	}

	private static void assertButton(View row, String text, boolean enabled) {
		TextView btn = (TextView) row.findViewById(R.id.add_btn);
		assertEquals(text, btn.getText().toString());
		assertEquals(enabled, btn.isEnabled());
		assertTrue(enabled == btn.hasOnClickListeners());
	}
}
