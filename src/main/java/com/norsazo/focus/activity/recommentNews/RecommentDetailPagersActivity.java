/*
 * Shows recommended news details as swipeable pages. The page views come either from the shared
 * static list RecommentListActivity.detailViewList or, when no orderId extra is given, from one
 * freshly inflated view. orderId is a 1-based position, so page index is orderId - 1, and
 * newsIdList must line up index for index with the views. Each page is bound through
 * RecommentDetailView.init: the opening page in a posted runnable, and later pages in
 * onPageSelected. Each news id shown is added once to the shared CLICK_NEWS_IDS list. onDestroy
 * swaps in fresh blank views for the next opening.
 */
package com.norsazo.focus.activity.recommentNews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class RecommentDetailPagersActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	
	private Context context;
	private ArrayList<Integer> newsIdList;
    private int orderId;
    private CustomViewPager viewPager;
    private Intent recommentDetailIntent;
    private List<View> viewList = new ArrayList<View>();
    public ArrayList<Fragment> mFragments;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recomment_detail_pagers);
		context = this;
		
		newsIdList = getIntent().getIntegerArrayListExtra("newsIdList");
		recommentDetailIntent = getIntent();
		orderId = getIntent().getIntExtra("orderId", 0);
		// The default 0 means no orderId extra, so one placeholder page is built with news id 0
		// and position 1.
		if(orderId == 0){
			orderId = 1;
			newsIdList = new ArrayList<Integer>();
			newsIdList.add(0);
			View view = getLayoutInflater().inflate(R.layout.recomment_detail, null);
			viewList.add(view);
		}else{
			// Uses the shared list object itself, so views bound here stay bound in
			// RecommentListActivity until onDestroy replaces the list.
			viewList = RecommentListActivity.detailViewList;
		}
		initView();
    	initPager();
	}
	
	private void initView(){
		viewPager = (CustomViewPager)findViewById(R.id.viewpager);
	}
	
	@SuppressWarnings("deprecation")
	private void initPager(){
		Handler handler = new Handler();
		// The runnable runs after onCreate returns, on a later pass of the main thread's loop,
		// while the listener below is set right away.
		handler.post(new Runnable() {
			public void run(){
		        MyPagerAdapter viewPagerAdapter = new MyPagerAdapter(viewList);  
		        viewPager.setAdapter(viewPagerAdapter);
		        viewPagerAdapter.notifyDataSetChanged();
				viewPager.setCurrentItem(orderId - 1);
				RecommentDetailView recommentDetailView = new RecommentDetailView(context);
				// The opening page is bound with the unchanged launch intent, which already holds
				// that page's newsId and orderId extras.
				recommentDetailView.init(recommentDetailIntent, viewList.get(orderId - 1));
				if(!RecommentListActivity.CLICK_NEWS_IDS.contains(newsIdList.get(orderId - 1))){
					RecommentListActivity.CLICK_NEWS_IDS.add(newsIdList.get(orderId - 1));
				}
			}
		});
	    viewPager.setOnPageChangeListener(RecommentDetailPagersActivity.this);
	}
	
    public class MyPagerAdapter extends PagerAdapter {  
        public List<View> getmListViews() {
			return mListViews;
		}

		private List<View> mListViews;  
          
        public MyPagerAdapter(List<View> mListViews) {  
            this.mListViews = mListViews;  
        }  

        @Override  
        public void destroyItem(ViewGroup container, int position, Object object) {  
            // The view is only detached; it stays in mListViews, so a later instantiateItem adds
            // the same view object back.
            container.removeView(mListViews.get(position));  
        }  

        @Override  
        public Object instantiateItem(ViewGroup container, int position) {    
            container.addView(mListViews.get(position), 0);  
            return mListViews.get(position);  
        }  

        @Override  
        public int getCount() {  
            return  mListViews.size();  
        }  
          
        @Override  
        public boolean isViewFromObject(View view, Object obj) {  
            // Each page's key object is its own view, as instantiateItem returns it.
            return view==obj;   
        }  
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
    	// A view whose tag is still null is bound here; a view that has a tag is left as it is.
    	if(viewList.get(arg0).getTag() == null){
    		RecommentDetailView recommentDetailView = new RecommentDetailView(context);
    		// The same intent is reused and its extras are overwritten: for example, selecting
    		// index 2 sets newsId to newsIdList.get(2) and orderId to 3.
    		recommentDetailIntent.putExtra("newsId", newsIdList.get(arg0));
    		recommentDetailIntent.putExtra("orderId", arg0 + 1);
    		recommentDetailView.init(recommentDetailIntent, viewList.get(arg0));
    		// The contains check keeps each news id from being added twice.
    		if(!RecommentListActivity.CLICK_NEWS_IDS.contains(newsIdList.get(arg0))){
    			RecommentListActivity.CLICK_NEWS_IDS.add(newsIdList.get(arg0));
    		}
    	}
    }

	@Override
	protected void onDestroy() {
		System.gc();
		viewPager.removeAllViews();
		viewPager = null;
		// Refill the shared list with fresh, unbound detail views for the next opening
		RecommentListActivity.detailViewList = new ArrayList<View>();
		// Only runs when there was more than one view; for example, 5 views lead to 5 fresh
		// inflated ones, while a single view leaves the shared list empty.
		if(viewList.size() > 1){
			for (int i = 0; i < viewList.size(); i++) {
				View detailView = getLayoutInflater().inflate(R.layout.recomment_detail, null);
				RecommentListActivity.detailViewList.add(detailView);
			}
		}
		viewList = null;
		super.onDestroy();
	}
}
