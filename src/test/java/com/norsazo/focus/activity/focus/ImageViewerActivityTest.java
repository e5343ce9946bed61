/*
 * Checks that ImageViewerActivity pages through every path in the images extra and opens on
 * currentPage. Three paths with currentPage 2 give an adapter count of 3 and the third page
 * showing. picType is passed as 1 but not asserted.
 */
package com.norsazo.focus.activity.focus;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.norsazo.focus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {

	@Test
	public void opensOnTheAskedPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class);
		intent.putExtra("images", new String[] { "/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg" });
		// currentPage is zero-based, so 2 is the third and last path.
		intent.putExtra("currentPage", 2);
		intent.putExtra("picType", 1);
		ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
	}
}
