/*
 * Shows the user's focus tags as pages of two-column drag grids inside a horizontal ScrollLayout,
 * six tiles per page. FocusTagInfoManager delivers tag lists to handler with a request code. FIRST
 * and LOCAL results get a trailing null tile and are split into pages by parseDataAndAddView,
 * which rebuilds every grid through fillViews and addGridView. A NET result either rebuilds the
 * pages when its size differs from the local list or updates the shown tiles in place. The page
 * lists in lists, the static gridviews and Configure's page counters are shared by the grid
 * callbacks, so a grid's id, its index in gridviews and its page index are kept equal.
 */
package com.norsazo.focus.activity.focus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.activity.person.modify.CompleteTagsActivity;
import com.norsazo.focus.adapter.FocusTagAdapter;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.db.manager.FocusTagInfoManager;
import com.norsazo.focus.db.model.FocusTagInfo;
import com.norsazo.focus.db.task.FocusTagInfoTask;
import com.norsazo.focus.image.utils.ImageWorker;
import com.norsazo.focus.utils.NetUtils;
import com.norsazo.focus.utils.Trace;
import com.norsazo.focus.utils.UIUtils;
import com.norsazo.focus.view.drag.Configure;
import com.norsazo.focus.view.drag.DragGrid;
import com.norsazo.focus.view.drag.ScrollLayout;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFocusActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout scrollLayout;
	/**
	 * Tiles per page; parseDataAndAddView cuts the tag list into pages of this size.
	 */
	public static final int PAGE_SIZE = 6;
	private ScrollLayout lst_views;
	TranslateAnimation left,right;  
	Animation down,up;  
	public static boolean isUpadteFocus = false; 
	
	private TextView pageStatusTV;
	
	private View searchBtn;
	private View editBtn;
	private ImageView headPicIV;
	
	
	
	private TextView userFocusTV;
	
	private RelativeLayout topRelativeLayout;
	
	/**
	 * Static, so it holds the grids of the latest build; fillViews replaces it with a fresh list
	 * before addGridView appends each new grid.
	 */
	public static ArrayList<DragGrid> gridviews = new ArrayList<DragGrid>();
	
	LinearLayout.LayoutParams param;
	JSONArray list;
	/**
	 * Last list shown from FIRST or LOCAL, including its trailing null; case NET compares its size
	 * minus one with the remote list.
	 */
	private List<FocusTagInfo> localList =  new ArrayList<FocusTagInfo>();

	private Context context;

	private View loading;
	
	private ImageView delImage;
	
	/**
	 * 若第一次用，需显示加载画面
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.focus_tag);
		context = this;
		Configure.init(this);
		init();
		initData();
		
		// Swipes between pages refresh the "n/m" page label from Configure.curentPage.
		lst_views.setPageListener(new ScrollLayout.PageListener() {

			public void page(int page) {
				MyFocusActivity.this.setCurPage(page);
				MyFocusActivity.this.setCurrentPoint();
			}
		});
	}

	public void init() {
		scrollLayout =  (LinearLayout) this.findViewById(R.id.scroll_layout);
		lst_views = (ScrollLayout) findViewById(R.id.views);
		searchBtn = findViewById(R.id.search_btn);
		editBtn = findViewById(R.id.edit_tag_btn);
		headPicIV = (ImageView) findViewById(R.id.head_pic_iv);
		userFocusTV = (TextView) findViewById(R.id.user_focus_tv);
		imageFetcher.loadImage(Constant.HEADPIC, headPicIV);
		userFocusTV.setText(Constant.USERNAME + "");
		
		pageStatusTV = (TextView) findViewById(R.id.page_status);
		loading = findViewById(R.id.loading_ll);
		delImage=(ImageView) findViewById(R.id.del_image);
		
		// Shared by every page so each grid fills its page with no side margins.
		param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		param.rightMargin = 0;
		param.leftMargin = 0;
		searchBtn.setOnClickListener(this);
		editBtn.setOnClickListener(this);
	}

	public void initData() {
		SharedPreferences sp = context.getSharedPreferences("digufocus",
				Context.MODE_PRIVATE);
		// The flag defaults to true, so only the very first launch requests FIRST. Every later
		// launch requests LOCAL and then NET.
		boolean startApp = sp.getBoolean("first_start", true);
		if(startApp){
			FocusTagInfoManager.getInstance(this).getMyFocus(handler, FocusTagInfoManager.FIRST);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("first_start", false);
			editor.commit();
		}else{
			FocusTagInfoManager.getInstance(this).getMyFocus(handler, FocusTagInfoManager.LOCAL);
			FocusTagInfoManager.getInstance(this).getMyFocus(handler, FocusTagInfoManager.NET);

		}
	}

	public LinearLayout addGridView(final int index) {
		LinearLayout linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.VERTICAL);

		// ------添加gridview
		
		DragGrid gridView = new DragGrid(this,deleteHandler);

		// 添加数据
		FocusTagAdapter adapter = new FocusTagAdapter(context);

		// lists must already hold this page; parseDataAndAddView fills it before fillViews calls
		// here.
		List<FocusTagInfo> list = lists.get(index);
		adapter.addItemLast(list);
		gridView.setAdapter(adapter);
		gridView.setNumColumns(2);
		gridView.setHorizontalSpacing(10);
		gridView.setVerticalSpacing(10);
		gridView.setCacheColorHint(0);
		gridView.setBackgroundColor(0);

		// The id equals the page index. Case NET in handler finds grids by it.
		gridView.setId(index);
		final int pageIndex = index;
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 在OnItemClick里面写要跳转的页面
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Mode 1 is the mode whose delete icons revertToNormal hides, so a tap there only
				// leaves that mode.
				if (Configure.CURRENT_MODE == 1) {
					revertToNormal();
				} else {
					Intent intent = new Intent();
					// The null entry appended after the tags leads to SearchTagActivity instead of
					// a detail screen.
					FocusTagInfo tagInfo = lists.get(pageIndex).get(position);
					try {
						if (tagInfo != null) {
							String tagNameStr = tagInfo.getFocusTagName();
							int focusId = tagInfo.getId();
							intent.putExtra("tagName", tagNameStr);
							intent.putExtra("focusId", focusId);
							intent.putExtra("tagInfo", tagInfo);
							// Start and end bound the current day, from 00:00:00 to 23:59:59 of
							// today's "yyyy-MM-dd" date.
							intent.putExtra("startTime", new SimpleDateFormat("yyyy-MM-dd")
							.format(new Date()) + " 00:00:00");
					    	intent.putExtra("endTime", new SimpleDateFormat("yyyy-MM-dd")
							.format(new Date()) + " 23:59:59");
							intent.setClass(context,
									FocusTagDetailActivity.class);
							startActivity(intent);
							getParent().overridePendingTransition(
									R.anim.slide_right_in,
									R.anim.translate_scale_out);
						} else {
							intent.setClass(context, SearchTagActivity.class);
							startActivity(intent);
							getParent().overridePendingTransition(
									R.anim.slide_right_in,
									R.anim.translate_scale_out);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		gridView.setSelector(R.anim.grid_light);

		gridView.setPageListener(new DragGrid.G_PageListener() {

			// For case 0 the outer ScrollLayout snaps to the page the grid reports and
			// Configure.isChangingPage is cleared 800 ms later; other case values are ignored.
			public void page(int cases, final int page) {
				switch (cases) {
				case 0:
					lst_views.snapToScreen(page);
					MyFocusActivity.this.setCurPage(page);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							Configure.isChangingPage = false;
						}
					}, 800);
					break;

				}
			}
		});
		gridView.setOnItemChangeListener(new DragGrid.G_ItemChangeListener() {

			@Override
			public void change(int from, int to, int count) {
				// Swaps item from on page curentPage-count with item to on page curentPage by
				// insert then remove at index+1. Example: curentPage 1, count 1, from 2, to 0:
				// page 0 gets page 1's item 0 at index 2, its old item 2 moves to page 1 index 0,
				// then both adapters redraw.
				int curTo = to;
				FocusTagInfo toInfo = lists.get(
						Configure.curentPage - count).get(from);
				lists.get(Configure.curentPage - count).add(from,
						lists.get(Configure.curentPage).get(curTo));
				lists.get(Configure.curentPage - count)
						.remove(from + 1);

				lists.get(Configure.curentPage).add(curTo, toInfo);
				lists.get(Configure.curentPage).remove(curTo + 1);
				((FocusTagAdapter) gridviews.get(
						Configure.curentPage - count).getAdapter())
						.notifyDataSetChanged();
				((FocusTagAdapter) gridviews.get(
						Configure.curentPage)
						.getAdapter()).notifyDataSetChanged();
				Trace.log(from + "===" + to + "===" + count);
			}

		});

		// Appended in page order, so gridviews.get(i) is page i's grid for the change listener.
		gridviews.add(gridView);
		linear.addView(gridView, param);
		return linear;
	}

	public void setCurPage(int page){


		Animation a = AnimationUtils.loadAnimation(this, R.anim.scale_in);
		a.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				
			}
		});

	}
	private void parseDataAndAddView(List<FocusTagInfo> tagList) {
		try {
				List<FocusTagInfo> list = parseTopToFirst(tagList);
				// Ceiling division: 13 entries (12 tags plus the null tile) give 13/6 = 2 and
				// remainder 1, so 3 pages.
				int pages = list.size() / PAGE_SIZE;
				int remainder = list.size() % PAGE_SIZE;
				if (remainder > 0) {
					pages++;
				}
				Configure.countPages = pages;
				lists = null;
				lists = new ArrayList<List<FocusTagInfo>>();
				for (int i = 0; i < Configure.countPages; i++) {
					lists.add(new ArrayList<FocusTagInfo>());
					// The upper bound is the smaller of the page end and the list size, so page 2
					// of the example takes only entry 12.
					for (int j = i * PAGE_SIZE; j < (((i + 1) * PAGE_SIZE) > list.size() ? list
							.size() : ((i + 1) * PAGE_SIZE)) ; j++) {
						lists.get(i).add(list.get(j));
					}
				}

				// fillViews posts the rebuild, so the grids appear after this message returns,
				// while setCurrentPoint uses the new countPages at once.
				fillViews();
				setCurrentPoint();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		
	}
	ArrayList<List<FocusTagInfo>> lists = new ArrayList<List<FocusTagInfo>>();
	/**
	 * Receives tag lists from FocusTagInfoManager, with the request code in msg.what and the list
	 * in msg.obj.
	 */
	private Handler handler = new Handler() {

		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case FocusTagInfoManager.FIRST:
				// FIRST and LOCAL are handled alike; a null or empty list leaves the current pages
				// unchanged.
				List<FocusTagInfo> cFocusList = (List<FocusTagInfo>) msg.obj;
				if(cFocusList != null && cFocusList.size() > 0){
					localList = cFocusList;
					// The trailing null becomes the last tile, which opens the search screen when
					// tapped.
					localList.add(null);
					parseDataAndAddView(localList);
				}
				break;
			case FocusTagInfoManager.LOCAL:
				List<FocusTagInfo> localFocusList = (List<FocusTagInfo>) msg.obj;
				if(localFocusList != null && localFocusList.size() > 0){
					localList = localFocusList;
					localList.add(null);
					
					parseDataAndAddView(localList);
				}
				break;
			case FocusTagInfoManager.NET:
				List<FocusTagInfo> myFocusList = (List<FocusTagInfo>) msg.obj;
				loading.setVisibility(View.GONE);
  				// A null result counts as empty; parseTopToFirst drops blank-named tags and starts
  				// a FocusTagInfoTask with the list.
  				myFocusList=parseTopToFirst(myFocusList == null ? new ArrayList<FocusTagInfo>() : myFocusList);
				// localList ends with the null tile, so its size minus one is the local tag count;
				// 5 remote tags against 5 local tags plus null (size 6) skips the rebuild.
				if(myFocusList.size()!=localList.size()-1){
					// remote list differs from the local one: rebuild all pages
					myFocusList.add(null);
					parseDataAndAddView(myFocusList);
					// Returning here also skips super.dispatchMessage at the end.
					return;
				}
					if(myFocusList!=null&&myFocusList.size()>0){
						for(int i=0;i<Configure.countPages;i++){
							// Each page's grid is found by the id addGridView gave it, which
							// equals the page index.
							View childView = lst_views.getChildAt(i);
							DragGrid grid=(DragGrid) childView.findViewById(i);
							for(int j=0;j<grid.getChildCount();j++){
								RelativeLayout clildItem = (RelativeLayout) grid.getChildAt(j);
								for(int z=0;z<myFocusList.size();z++){
									if(clildItem.getTag()!=null){
										final FocusTagInfo item=myFocusList.get(z);
										FocusTagInfo shownItem = (FocusTagInfo) clildItem.getTag();
										// Only tiles matching by id whose last content id has
										// changed are refreshed.
										if(item.getId()==shownItem.getId()&&item.getLastContentId()!=shownItem.getLastContentId()){
											final ImageView pic=(ImageView) clildItem.findViewById(R.id.content_wait_pic);
											final TextView contentTV = (TextView) clildItem.findViewById(R.id.content);
											if(item.getFrontCoverUrl()!=null&&!item.getFrontCoverUrl().equals("")){
												imageFetcher.loadImage(item.getFrontCoverUrl(), pic, new ImageWorker.Callback(){

													@Override
													public void onImageLoaded(ImageView imageView,
															String imageUrl) {
														// Tiles of any type other than "weixin" hide the
														// text once the cover image has loaded.
														if(!item.getType().equals("weixin")){
												    		contentTV.setVisibility(View.GONE);
												    	}
														pic.setVisibility(View.VISIBLE);
														pic.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_top_in));
													}

													@Override
													public void onImageError(ImageView imageView,
															String imageUrl, Throwable error) {
														
													}
												});
											}else{
												contentTV.setVisibility(View.VISIBLE);
												contentTV.setText(FocusTagAdapter.delContentString(item.getContent()));
												// Only six-character colors are used, forming
												// "#RRGGBB"; a parse error leaves the background as
												// it was.
												if(item.getAvgColor().length()==6){
													try {
														pic.setBackgroundColor(Color
																.parseColor("#"
																		+ item.getAvgColor()));
													} catch (Exception e) {
													}
												}
												pic.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_top_in));
											}
											// For "weixin" tiles the text becomes the "tag" fields
											// of the includeTags JSON array joined by commas, e.g.
											// [{"tag":"a"},{"tag":"b"}] gives "a,b".
											if(item.getType().equals("weixin")){
												try {
													String head="";
													JSONArray list = new JSONArray(item.getIncludeTags());
													int count = list.length();
													for (int k = 0; k < count; k++) {
														JSONObject obj = list.optJSONObject(k);
														if(k+1==count){
															head+=obj.optString("tag");
														}else{
															head+=obj.optString("tag")+",";
														}
													}
													contentTV.setText(head);
													contentTV.setVisibility(View.VISIBLE);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}
									}
								}
							}
						}
					}
				break;
			default:
				break;
			}
			super.dispatchMessage(msg);
		};
	};

	/**
	 * The rebuild runs in a Runnable posted to this thread's looper; gridviews is reset first
	 * because addGridView appends to it.
	 */
	private void fillViews() {
		loading.setVisibility(View.GONE);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				lst_views.removeAllViews();
				gridviews = new ArrayList<DragGrid>();
				// 添加每页需要的gridView

				for (int i = 0; i < Configure.countPages; i++) {
					// 每页创建一个gridview
					lst_views.addView(addGridView(i));
				}
				// The page index from before the rebuild is kept.
				lst_views.snapToScreen(Configure.curentPage);
			}
		});

	}
	/**
	 * Removes in place every tag whose name is non-null but blank after trimming, and k--
	 * re-checks the index the next element shifted into; null entries stay. The same list object
	 * is handed to a FocusTagInfoTask run on a new thread and also returned.
	 */
	public List<FocusTagInfo> parseTopToFirst(List<FocusTagInfo> tagList){
		for(int k =0 ; k < tagList.size() ; k ++) {
		    if(tagList.get(k) != null && tagList.get(k).getFocusTagName() != null && tagList.get(k).getFocusTagName().trim().length() == 0) {
		        tagList.remove(k);
		        k--;
		    }
		}
		FocusTagInfoTask task = new FocusTagInfoTask(Constant.USERID,context,tagList);
		Thread t = new Thread(task);
		t.start();
		return tagList;
	}
	

	
	
	/**
	 * DragGrid reports 201 through this handler. The list is then reloaded with request LOCAL.
	 */
	private Handler deleteHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 201){
				// 更新成功，则重新加载焦点列表
				FocusTagInfoManager.getInstance(context).getMyFocus(handler, FocusTagInfoManager.LOCAL);
			}
		}
	};
	public void setCurrentPoint(){
		// Shows the 1-based page over the page count, e.g. curentPage 0 of 3 pages gives "1/3".
		pageStatusTV.setText(Configure.curentPage+1+"/"+Configure.countPages);
	};
	@Override
	public void onClick(View v) {

		// Views are compared by identity with the two buttons wired in init.
		if(v==searchBtn){
			// An analytics event is logged before the search screen opens.
			MobclickAgent.onEvent(context, "click_search_tag");
			Intent intent = new Intent();
			intent.setClass(context, SearchTagActivity.class);
			startActivity(intent);
			getParent().overridePendingTransition(R.anim.slide_right_in,R.anim.translate_scale_out);
		}else if(v == editBtn){
			Intent intent = new Intent();
			intent.setClass(context, CompleteTagsActivity.class);
			startActivity(intent);
			getParent().overridePendingTransition(R.anim.slide_right_in,R.anim.translate_scale_out);
		}

	}
	@SuppressWarnings("deprecation")
	public View initTopView(final FocusTagInfo info){
		LinearLayout focusTopView =  (LinearLayout) getLayoutInflater().inflate(R.layout.focus_top_item, null);
		View head = focusTopView.findViewById(R.id.top_item);
		final TextView contentTitle = (TextView) focusTopView.findViewById(R.id.content_text);
		ImageView contentPic= (ImageView) focusTopView.findViewById(R.id.content_pic);
		TextView tagName=(TextView) focusTopView.findViewById(R.id.tag_name);
		// Height is a third of the screen height left after header, footer, status bar and 20 px,
		// so three such items fit the content area.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (Constant.screenHeight - UIUtils.headHeight()
				- UIUtils.footHeight() - 20- Constant.statusBarHeight)/3);
		lp.bottomMargin=10;
		head.setLayoutParams(lp);
		info.getFocusTagName();
		contentTitle.setText(info.getContentTitle());
		// An empty color leaves the default background; a malformed one is caught and logged.
		if (!info.getAvgColor().equals("")) {
			try {
				head.setBackgroundColor(Color
						.parseColor("#" + info.getAvgColor()));
			} catch (Exception e) {		
				e.printStackTrace();
			}
		}
		tagName.setText(info.getParentTag());
		topRelativeLayout = (RelativeLayout) head;
		// The tag lets later code read the tag shown by this header view.
		topRelativeLayout.setTag(info);
		if(!info.getFrontCoverUrl().equals("")){
			imageFetcher.loadImage(info.getFrontCoverUrl(), contentPic);
		}
		head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				String tagNameStr = info.getFocusTagName();
				intent.putExtra("tagName", tagNameStr);
				intent.putExtra("focusId", info.getId());
				intent.putExtra("startTime", new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date()) + " 00:00:00");
		    	intent.putExtra("endTime", new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date()) + " 23:59:59");
				intent.setClass(context, FocusTagDetailActivity.class);
				startActivity(intent);
				getParent().overridePendingTransition(R.anim.slide_right_in,R.anim.translate_scale_out);
			}
		});
		return focusTopView;
	}
	@Override
	protected void onResume() {
		// isUpadteFocus is static, so other screens can request one reload here. It is cleared
		// afterwards. With a network connection, NET is requested, otherwise LOCAL.
		if (isUpadteFocus) {
				if (NetUtils.isNetworkAvailable(context)) {
					FocusTagInfoManager.getInstance(this).getMyFocus(handler,
							FocusTagInfoManager.NET);
				} else {
					FocusTagInfoManager.getInstance(this).getMyFocus(handler, FocusTagInfoManager.LOCAL);
				}
			isUpadteFocus = false;
		}
		imageFetcher.loadImage(Constant.HEADPIC, headPicIV);
		super.onResume();
	}
	
	public void revertToNormal() {
		Configure.CURRENT_MODE = 0;
		// Scales from 95% to full size around the center over 300 ms; fillAfter keeps the full
		// size after it ends.
		ScaleAnimation sc = new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sc.setFillAfter(true);
		sc.setDuration(300);
		for(int k=0;k<gridviews.size();k++){
			ViewGroup gridView=gridviews.get(k);
			for (int i = 0; i < gridView.getChildCount(); i++) {
				View view = gridView.getChildAt(i);

				Object tag = view.getTag();

				// Children without a tag are skipped and keep their current state.
				if (tag == null) {
					continue;
				}
				View item = view.findViewById(R.id.grid);
				ImageView delicon = (ImageView) view
						.findViewById(R.id.delete_icon);
				delicon.setVisibility(View.GONE);
				item.startAnimation(sc);
			}
		}
		

	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back in mode 1 is consumed to leave that mode; other keys and back in other modes go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& Configure.CURRENT_MODE == 1) {
			revertToNormal();
		} else {
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;
	}

	
}
