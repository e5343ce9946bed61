/*
 * Checks that the scan mode chosen on RecommentSettingActivity decides which row adapter
 * TagDetailActivity uses: small-picture rows before any change, and no-picture rows after
 * scan_mode_none is clicked.
 */
package com.norsazo.focus.activity.recommentNews;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.norsazo.focus.R;
import com.norsazo.focus.activity.focus.TagDetailActivity;
import com.norsazo.focus.adapter.ContentListNoPicAdapter;
import com.norsazo.focus.adapter.ContentListSmallPicAdapter;
import com.norsazo.focus.testing.Backend;
import com.norsazo.focus.view.pullAndLoad.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecommentSettingActivityTest {

	/**
	 * A new TagDetailActivity is built on each call so it reads the current setting; the header
	 * wrapper and then the swing-in animation adapter are peeled off to reach the app's own
	 * adapter.
	 */
	private Object tagDetailAdapter() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagDetailActivity.class);
		intent.putExtra("tagName", "科技");
		TagDetailActivity activity = Robolectric.buildActivity(TagDetailActivity.class, intent).setup().get();
		XListView list = (XListView) activity.findViewById(R.id.list_view);
		return ((SwingBottomInAnimationAdapter) ((HeaderViewListAdapter) list.getAdapter())
				.getWrappedAdapter()).getDecoratedBaseAdapter();
	}

	@Test
	public void scanModeChoosesTagDetailRows() throws Exception {
		Backend.fresh();
		Backend.start();
		assertTrue(tagDetailAdapter() instanceof ContentListSmallPicAdapter);
		RecommentSettingActivity setting = Robolectric.buildActivity(RecommentSettingActivity.class).setup().get();
		// The click has to store the mode before the next TagDetailActivity is built.
		setting.findViewById(R.id.scan_mode_none).performClick();
		assertTrue(tagDetailAdapter() instanceof ContentListNoPicAdapter);
	}
}
