package com.norsazo.focus.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.focus.TagDetailActivity;
import com.norsazo.focus.activity.person.MyMagazineDetailActivity;
import com.norsazo.focus.db.model.MagazineInfo;
import com.norsazo.focus.db.model.WebsiteInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RowClickTest {

	/** 网站行打开该网站的内容列表(未订阅), 杂志行打开杂志详情并带上所属用户 */
	@Test
	public void rowsOpenTheirDetailScreens() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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
}
