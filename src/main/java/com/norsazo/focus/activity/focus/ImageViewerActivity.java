/*
 * Shows a swipeable set of images from the images extra, starting at currentPage. Every page view
 * is built up front in onCreate. The pager adapter only adds and removes those same views, so each
 * page keeps its image while the activity lives.
 */
package com.norsazo.focus.activity.focus;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览：images为地址数组，picType 0 为网络图片，1 为本地文件
 */
public class ImageViewerActivity extends BaseActivity {

	private List<View> viewList = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer);
		String[] images = getIntent().getStringArrayExtra("images");
		int picType = getIntent().getIntExtra("picType", 0);
		for (int i = 0; i < images.length; i++) {
			ImageView imageView = new ImageView(this);
			if (picType == 1) {
				// Local files are decoded on the calling thread; other addresses go through the
				// inherited imageFetcher.
				imageView.setImageBitmap(BitmapFactory.decodeFile(images[i]));
			} else {
				imageFetcher.loadImage(images[i], imageView);
			}
			viewList.add(imageView);
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(viewList.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(viewList.get(position), 0);
				// The view itself serves as the page key, which is why isViewFromObject compares
				// by identity.
				return viewList.get(position);
			}

			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object obj) {
				return view == obj;
			}
		});
		// Without this extra the first image is shown.
		viewPager.setCurrentItem(getIntent().getIntExtra("currentPage", 0));
	}
}
