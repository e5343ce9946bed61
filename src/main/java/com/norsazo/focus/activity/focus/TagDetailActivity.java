/*
 * Shows a paged list of content items for one tag or website. The list is filled from replies that
 * ContentInfoManager posts to the handler field. onCreate reads the intent extras and the stored
 * scan_mode, which picks one of three list adapters. It then calls initViews to wire buttons and
 * item clicks, initAdapter to wrap the adapter for animation, and initData to issue the first
 * request. The refresh and load-more callbacks change the shared actionType and pageId fields
 * before calling initData again, and each reply's arg1 tells handler whether to append or replace.
 * The subscribe button's click objects also post to handler, which switches the button between add
 * and delete modes.
 */
package com.norsazo.focus.activity.focus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsazo.focus.FocusApplication;
import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.adapter.ContentListAdapter;
import com.norsazo.focus.adapter.ContentListNoPicAdapter;
import com.norsazo.focus.adapter.ContentListSmallPicAdapter;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.clickEvent.AddFocusClick;
import com.norsazo.focus.clickEvent.DeleteFocusClick;
import com.norsazo.focus.commom.AddFocusPlace;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.commom.http.DataLoader.DataListener;
import com.norsazo.focus.commom.http.DataUploader;
import com.norsazo.focus.db.manager.ContentInfoManager;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.db.model.FocusTagInfo;
import com.norsazo.focus.db.model.WebsiteInfo;
import com.norsazo.focus.utils.LoadingDialog;
import com.norsazo.focus.utils.Trace;
import com.norsazo.focus.utils.UIUtils;
import com.norsazo.focus.utils.UrlUtility;
import com.norsazo.focus.view.pullAndLoad.XListView;
import com.norsazo.focus.view.pullAndLoad.XListView.IXListViewListener;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own XListView listener and click listener. actionType, pageId and pageSize
 * are read by initData and handler, so they must be set before each initData call.
 */
public class TagDetailActivity extends BaseActivity implements
		IXListViewListener, OnClickListener {

	Context context;
	private XListView mAdapterView;
	private View backBtn;
	/**
	 * websiteId stays 0 unless a websiteInfo extra arrives while isMyFocus is false; it chooses
	 * place and is sent with every request.
	 */
	private int websiteId;
	private WebsiteInfo websiteInfo;
	private int focusId;
	private boolean isMyFocus;
	private DiguBaseAdapter<ContentInfo> adapter;
	/**
	 * LOAD, LOADMORE and REFRESH go out as actionType in each request and come back to handler as
	 * msg.arg1.
	 */
	public static final int LOAD = 1;
	public static final int LOADMORE = 2;
	public static final int REFRESH = 3;
	private TextView add_to_focus;
	private AddFocusPlace place;
	private int actionType = LOAD;
	private boolean isFresh = false;
	private FocusTagInfo tagInfo;
	/**
	 * One-based page number: onRefresh resets it to 1 and onLoadMore raises it before requesting,
	 * so with pageSize 20 page 3 lets the list hold up to 60 items.
	 */
	private int pageId = 1;
	private int pageSize = 20;
	private View loading;
	private TextView tagTitleTV;
	private String tagName = "";
	private PopupWindow tagPop;
	private String type = "";
	private DataUploader uploader;
	/**
	 * A value of 1 selects the small-picture adapter and 2 the no-picture adapter; any other value
	 * selects the full adapter. Only modes 1 and 2 mark tapped items as read.
	 */
	private int scanMode;
	private Date beginTime;
	private Date endTime;
	/** 时分的旋转角度 */
	private float hourDeg = 0;
	private float minDeg = 0;
	private LoadingDialog loadingDialog;
	private View topTipsBar;
	private TextView tipsTitle,tipsContent;
	private Button tipsBtn;
	private View tipsClose;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Taken before super.onCreate, so the interval measured against endTime includes layout
		// inflation and setup.
		beginTime = new Date();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_detail);
		context = this;
		uploader = new DataUploader();
		mAdapterView = (XListView) findViewById(R.id.list_view);
		loadingDialog = LoadingDialog.createDialog(context);

		tagName = getIntent().getStringExtra("tagName");
		focusId = getIntent().getIntExtra("focusId", 0);
		tagInfo = (FocusTagInfo) getIntent().getSerializableExtra("tagInfo");
		websiteInfo = (WebsiteInfo) getIntent().getSerializableExtra("websiteInfo");
		// With no extra, isMyFocus defaults to true, which skips all subscribe-button setup in
		// initViews.
		isMyFocus = getIntent().getBooleanExtra("isMyFocus", true);
		scanMode = FocusApplication.getInstance()
				.getSharedPreferences("digufocus", Context.MODE_PRIVATE)
				.getInt("scan_mode", 1);
		
		// The adapter must exist before initAdapter wraps it and before any item click reads its
		// list.
		if(scanMode == 1){
			adapter = new ContentListSmallPicAdapter(context);
		}else if(scanMode == 2){
			adapter = new ContentListNoPicAdapter(context);
		}else{
			adapter = new ContentListAdapter(context);
		}
		
		// 初始化listView属性
		mAdapterView.setSmoothScrollbarEnabled(true);

		// 初始化控件
		initViews();

		// 初始化XListView的属性
		initAdapter(adapter, true, true);

		// 加载数据
		initData();
		
	}

	public void initViews() {
		backBtn = findViewById(R.id.back_btn);
		loading = findViewById(R.id.loading_ll);

		tagTitleTV = (TextView) findViewById(R.id.tag_name);
		add_to_focus = (TextView) findViewById(R.id.add_to_focus);
		
		topTipsBar = findViewById(R.id.top_tips_bar);
		tipsTitle = (TextView)findViewById(R.id.tips_title);
		tipsContent = (TextView)findViewById(R.id.tips_content);
		tipsBtn = (Button)findViewById(R.id.tips_btn);
		tipsClose = findViewById(R.id.tips_close);
		
		backBtn.setOnClickListener(this);
		tipsClose.setOnClickListener(this);
		tipsBtn.setOnClickListener(this);
		
		if (!isMyFocus) {
			// Without a websiteInfo extra, a placeholder with ids 0 and the tag name is built so
			// AddFocusClick has an object to send. websiteId then stays 0, so place becomes
			// search.
			if (websiteInfo == null) {
				websiteInfo = new WebsiteInfo();
				websiteInfo.setWebsiteId(0);
				websiteInfo.setFocusId(0);
				websiteInfo.setWebsitename(tagName);
				add_to_focus.setVisibility(View.VISIBLE);
			}else{
				focusId = websiteInfo.getFocusId();
				tagName = websiteInfo.getWebsitename();
				websiteId = websiteInfo.getWebsiteId();
			}
			if (websiteId > 0) {
				place = AddFocusPlace.select;
			} else {
				place = AddFocusPlace.search;
			}
			// A positive focusId means the site is already followed. The button then gets the gray
			// style and a DeleteFocusClick for that id; otherwise it gets an AddFocusClick.
			if (websiteInfo.getFocusId() > 0) {
				add_to_focus.setVisibility(View.VISIBLE);
				add_to_focus.setText("已订阅");
				add_to_focus.setBackgroundResource(R.drawable.gray_btn);
				add_to_focus.setOnClickListener(new DeleteFocusClick(context, handler,
						focusId, 0));
			} else {
				add_to_focus.setVisibility(View.VISIBLE);
				add_to_focus.setOnClickListener(new AddFocusClick(context, handler,
						websiteInfo, 0, place));
			}
			
		}
		// type is sent with every request and stays an empty string when no tagInfo extra was
		// passed.
		if (tagInfo != null) {
			type = tagInfo.getType();
		}
		tagTitleTV.setText(tagName);
	
		mAdapterView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions are shifted by one, so the first content row arrives as arg2 1 and
				// maps to list index 0; the same shifted index is passed on as position.
				ContentInfo itemInfo = adapter.getList().get(arg2-1);
				Intent intent = new Intent();
				intent.setClass(context, DetailActivity.class);
				intent.putExtra("userId", itemInfo.getUserId());
				intent.putExtra("contentId", itemInfo.getContentId());
				intent.putExtra("position", arg2-1);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.slide_right_in,
						R.anim.translate_scale_out);
				// In scan modes 1 and 2, an unread item's title is grayed in place and its read
				// status is stored at once, so the row looks read without reloading the list.
				if(itemInfo != null && itemInfo.getReadStatus() == 0 && (scanMode == 1 || scanMode == 2)){
					TextView titleTV = (TextView)arg1.findViewById(R.id.title);
					if(titleTV != null){
						titleTV.setTextColor(Color.GRAY);
					}
					ContentInfoManager.getInstance(context).getContentInfoService().updateReadStatus(itemInfo.getContentId());
				}
			}
			
		});
	}

	public void initData() {
		// A refresh issues one request. Every other action issues two that differ only in the
		// ninth argument (FROM_LOCAL, then FROM_WEB), and both replies reach handler.
		if (actionType == REFRESH) {
			ContentInfoManager.getInstance(this).getTagDetailContent(pageId,
					pageSize, actionType, type, tagName, focusId, websiteId,
					handler, ContentInfoManager.FROM_WEB, null, null);
		} else {
			ContentInfoManager.getInstance(this).getTagDetailContent(pageId,
					pageSize, actionType, type, tagName, focusId, websiteId,
					handler, ContentInfoManager.FROM_LOCAL, null, null);
			ContentInfoManager.getInstance(this).getTagDetailContent(pageId,
					pageSize, actionType, type, tagName, focusId, websiteId,
					handler, ContentInfoManager.FROM_WEB, null, null);
		}
	}

	private void initAdapter(DiguBaseAdapter<ContentInfo> iAdapter, boolean isPullLoad,
			boolean isRefresh) {
		mAdapterView.setPullLoadEnable(isPullLoad);
		mAdapterView.setPullRefreshEnable(isRefresh);
		mAdapterView.setXListViewListener(this);
		// setAbsListView is called before the wrapper becomes the list's adapter, so rows animate
		// in from the bottom after the 300 ms initial delay.
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
                iAdapter);
        swingBottomInAnimationAdapter.setInitialDelayMillis(300);
        swingBottomInAnimationAdapter.setAbsListView(mAdapterView); 
        mAdapterView.setAdapter(swingBottomInAnimationAdapter);
		initRefreshTime(context, mAdapterView, tagName);
	}

	/**
	 * For REQUEST_OK_WEB, REQUEST_OK_LOCAL and REQUEST_OK, arg1 carries the action type: LOAD,
	 * LOADMORE or REFRESH. 0 is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ContentInfoManager.REQUEST_OK_WEB:
				loading.setVisibility(View.GONE);
				switch (msg.arg1) {
				case LOAD:
					List<ContentInfo> list = (List<ContentInfo>) msg.obj;
					List<ContentInfo> oldList = adapter.getList();
					// A web LOAD reply arriving after the local one changes the list only when its
					// first content id differs. For example, if the local first id is 9, a web
					// first id of 9 leaves the rows as they are. A web first id of 10 calls
					// reomveAllImage and then appends the web list.
					if(oldList != null && oldList.size() > 0){
						if(list != null && list.size() > 0){
							if (list.get(0).getContentId() != oldList.get(0).getContentId()) {
								adapter.reomveAllImage();
								adapter.addItemLast(list);
								adapter.notifyDataSetChanged();
							}
						}
					}else{
						adapter.addItemLast(list);
						adapter.notifyDataSetChanged();
					}
					break;
				case LOADMORE:
					List<ContentInfo> list2 = (List<ContentInfo>) msg.obj;
					List<ContentInfo> oldList2 = adapter.getList();
					// The load-more footer is stopped before the checks so it never stays spinning
					// when the reply is dropped.
					mAdapterView.stopLoadMore(XListView.LOAD_NORMAL);
					// The reply is dropped when the list already holds a full set of pages (at
					// least 40 items on page 2, for example, filled by the local reply) or when
					// the web list is empty. The return leaves the handler at once.
					if (oldList2 != null && oldList2.size() >= pageId*pageSize
							|| (list2 == null || list2.size() <= 0)) {
						return;
					} else {
						adapter.addItemLast(list2);
						adapter.notifyDataSetChanged();
					}
					break;
				case REFRESH:
					adapter.refresh((List<ContentInfo>) msg.obj);
					mAdapterView.stopRefresh();
					break;
				case 0:
					break;
				}
				break;
			// Message 201 puts the button back in add mode: blue style and a fresh AddFocusClick
			// with the same websiteInfo and place.
			case 201:
				add_to_focus.setText("订阅");
				add_to_focus.setBackgroundResource(R.drawable.blue_btn);
				add_to_focus.setOnClickListener(new AddFocusClick(context, handler,
						websiteInfo, 0, place));
			// Local replies append without comparing ids, because they normally arrive before the
			// web reply for the same page.
			case ContentInfoManager.REQUEST_OK_LOCAL:
				loading.setVisibility(View.GONE);
				switch (msg.arg1) {
				case LOAD:
					adapter.addItemLast((List<ContentInfo>) msg.obj);
					adapter.notifyDataSetChanged();
					break;
				case LOADMORE:
					mAdapterView.stopLoadMore(XListView.LOAD_NORMAL);
					adapter.addItemLast((List<ContentInfo>) msg.obj);
					adapter.notifyDataSetChanged();
					break;
				case REFRESH:
					adapter.refresh((List<ContentInfo>) msg.obj);
					mAdapterView.stopRefresh();
					break;
				case 0:
					break;
				}
				break;
			// msg.obj must be a WebsiteInfo here, because its focusId becomes the target of the
			// new DeleteFocusClick.
			case 200:
				add_to_focus.setText("已订阅");
				add_to_focus.setBackgroundResource(R.drawable.gray_btn);
				add_to_focus.setOnClickListener(new DeleteFocusClick(context, handler,
						((WebsiteInfo) msg.obj).getFocusId(), 0));
				break;
			// For REQUEST_OK, both LOAD and LOADMORE append the list, while REFRESH replaces it
			// and closes the pull header.
			case ContentInfoManager.REQUEST_OK:
				// Paired with beginTime from onCreate, this marks the time from opening the screen
				// to the first REQUEST_OK.
				endTime = new Date();
				loading.setVisibility(View.GONE);
				switch (msg.arg1) {
				case LOAD:
					adapter.addItemLast((List<ContentInfo>) msg.obj);
					adapter.notifyDataSetChanged();
					break;
				case LOADMORE:
					adapter.addItemLast((List<ContentInfo>) msg.obj);
					adapter.notifyDataSetChanged();
					break;
				case REFRESH:
					adapter.refresh((List<ContentInfo>) msg.obj);
					mAdapterView.stopRefresh();
					break;
				case 0:
					break;
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
			// The exit uses its own pair of animations, which differs from the pair used when
			// DetailActivity opens.
			overridePendingTransition(R.anim.translate_scale_in,
					R.anim.slide_right_out);
		}else if(tipsClose == v){
			topTipsBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets REFRESH so initData sends only the web request. The page restarts at 1 so handler's
	 * adapter.refresh replaces the list with the first page.
	 */
	public void onRefresh() {
		Trace.log("refreshing");
		isFresh = true;
		actionType = REFRESH;
		pageId = 1;
		initRefreshTime(context, mAdapterView, tagName);
		initData();
	}

	public void onLoadMore() {
		isFresh = false;
		actionType = LOADMORE;
		// The page number is raised before the request; for example, after the first page,
		// load-more asks for page 2 and handler checks the list against 40 items.
		pageId++;
		initData();
	}

	@Override
	public void onHideSoftKeyboard() {

	}

	/**
	 * Must run before showTagPop, since tagPop is null until then. The empty BitmapDrawable
	 * background is set along with setOutsideTouchable, and the interceptor dismisses the popup on
	 * ACTION_OUTSIDE. The interceptor returns false in both cases, so touches are never consumed.
	 */
	public void initTagPop() {
		LayoutInflater inflaterDl = getLayoutInflater();
		View contentView = inflaterDl.inflate(R.layout.top_tags_bar, null);
		tagPop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		tagPop.setAnimationStyle(R.style.Animations_PopDownMenu_Center);
		tagPop.setTouchable(true);
		tagPop.setOutsideTouchable(true);
		tagPop.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		tagPop.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					tagPop.dismiss();
					return false;
				}
				return false;
			}
		});
	}

	public void showTagPop() {
		// The vertical offset is the header height plus the status bar minus 16 dp, so the popup's
		// top edge sits 16 dp above the bottom of the header.
		tagPop.showAtLocation((View) findViewById(R.id.layout_main), Gravity.TOP, 0,
				UIUtils.headHeight() + Constant.statusBarHeight - UIUtils.dip2px(16));
	}
	
	/**
	 * Adds a header row to the list and fills it from a getXingzuo request. Its views are captured
	 * as finals so the listener can update them when the reply arrives.
	 */
	public void initXingzuoData(){
		View view = getLayoutInflater().inflate(R.layout.xingzuo_item, null);
		mAdapterView.addHeaderView(view);
		final ImageView xingzuoImg = (ImageView)view.findViewById(R.id.xingzuo_img);
		final LinearLayout tradeLL = (LinearLayout)view.findViewById(R.id.trade);
		final TextView luckyColor = (TextView)view.findViewById(R.id.lucky_color);
		final TextView matchXingzuo = (TextView)view.findViewById(R.id.match_xingzuo);
		final TextView xingzuoContent = (TextView)view.findViewById(R.id.xingzuo_content);
		final TextView loadingView = (TextView)view.findViewById(R.id.loading);
		final View xingzuoItem = view.findViewById(R.id.xingzuo_item);
		DataLoader dataLoader = new DataLoader();
		HashMap<String, String> params = new HashMap<String,String>();
		params.put("method", "getXingzuo");
		String url = UrlUtility.getUrl("http://androidapi.app.example/focus/content", params);
		dataLoader.getData(url, context, new DataListener() {
			
			@Override
			public void onFinish(String source) {
				try {
					JSONObject json = new JSONObject(source);
					// The item is revealed before parsing, so a reply that fails partway still
					// shows the fields already set.
					xingzuoItem.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					imageFetcher.loadImage(json.optString("xingzuoImg"), xingzuoImg);
					luckyColor.setText(json.optString("luckyColor"));
					matchXingzuo.setText(json.optString("matchXingzuo"));
					xingzuoContent.setText(json.optString("content"));
					// Only the first character of trade is parsed as a digit. A missing or
					// non-numeric value throws, and the catch below swallows it, so no stars are
					// added.
					int tradeNum = Integer.parseInt(json.optString("trade").substring(0,1));
					android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UIUtils.dip2px(18), UIUtils.dip2px(18));
					lp.rightMargin = UIUtils.dip2px(5);
					// The digit is halved into filled stars and the rest of five are empty: 8
					// gives 4 on and 1 off, and 5 gives 2 on and 3 off. Every digit from 0 to 9
					// yields five stars in total.
					for(int i=0;i<tradeNum/2;i++){
						ImageView star = new ImageView(context);
						star.setLayoutParams(lp);
						star.setBackgroundResource(R.drawable.star_on);
						tradeLL.addView(star);
					}
					for(int i=0;i<5-tradeNum/2;i++){
						ImageView star = new ImageView(context);
						star.setLayoutParams(lp);
						star.setBackgroundResource(R.drawable.star_off);
						tradeLL.addView(star);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFail(String msg) {
				// On failure only the loading text changes; xingzuoItem is not made visible on
				// this path.
				loadingView.setText("加载失败");
			}
		});
	}
}
