/*
 * Shows one round of recommended news as a list under a square cover image. onCreate builds the
 * views and asks RecommentInfoManager for the list, whose reply comes back through handler. On
 * success the handler sets the date, the day or night colours and the cover image, then calls
 * initListView. initListView builds one row and one badge on a circle for each item, then starts
 * the countdown to the next round through initNextTime and runCountDown. onResume repaints as read
 * any ids found in the static CLICK_NEWS_IDS. The touch and scroll callbacks stretch the cover
 * image when the list is pulled down.
 */
package com.norsazo.focus.activity.recommentNews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsazo.focus.FocusApplication;
import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.commom.http.DataLoader.DataListener;
import com.norsazo.focus.db.manager.RecommentInfoManager;
import com.norsazo.focus.db.model.RecommentInfo;
import com.norsazo.focus.utils.LoadingDialog;
import com.norsazo.focus.utils.StringUtils;
import com.norsazo.focus.utils.TimeUtils;
import com.norsazo.focus.utils.Trace;
import com.norsazo.focus.utils.UIUtils;
import com.norsazo.focus.utils.UrlUtility;
import com.norsazo.focus.view.CustomScrollView;
import com.norsazo.focus.view.CustomScrollView.ScrollViewListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RecommentListActivity extends BaseActivity implements OnClickListener, OnTouchListener,ScrollViewListener{
	Context context;
	/**
	 * Set in every onCreate, so it holds the most recently created instance.
	 */
	public static Activity instance;
	private View mainView;
	private View loading;
	private CustomScrollView scrollView;
	private View topView;
	private LinearLayout itemList;
	private TextView dayTimeTV;
	private TextView dateTV;
	private TextView readCountTV;
	private TextView leftTimeTitle;
	private View leftTimeLL;
	private View leftTimeInner;
	private TextView hourTV;
	private TextView minTV;
	private TextView secondTV;
	
	private View recommentMenu;
	
	/**
	 * Null until the first REQUEST_OK reply; then used as the "date=" prefix when checking read
	 * items and passed on to the detail pages.
	 */
	private String date;
	/**
	 * 0 selects day colours (black text on white); any other value selects night colours. The
	 * first request is sent with date null and time 0.
	 */
	private int time = 0;
	/**
	 * Both colours are set in the handler before initListView, which reads them for rows and
	 * badges.
	 */
	private int mainBackColor;
	private int mainFrontColor;
	
	/**
	 * Scroll position captured at ACTION_DOWN; only a drag that starts near the top stretches the
	 * image.
	 */
	private int scrollY;
	private RelativeLayout numList;
	private ImageView topImageView;
	private float mLastY;

	private String coverImg = "";
	private LoadingDialog loadingDialog;
	private String timeText;
	
	/**
	 * Created again in every onCreate; onResume consumes its ids and then clears it.
	 */
	public static List<Integer> CLICK_NEWS_IDS;
	/**
	 * Static, so it outlives this activity; it is filled with one inflated recomment_detail view
	 * per list item, and only while it is empty.
	 */
	public static ArrayList<View> detailViewList = new ArrayList<View>();
	

	/**
	 * Raw stored string; an item counts as read when it contains the "date=newsId" text.
	 */
	private String readedNewsData;
	/**
	 * Maps newsId to the parsed item colour, or -1 when parsing failed; onResume reads it to fill
	 * badges.
	 */
	private Map<Integer,Integer> colorMap = new HashMap<Integer,Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recomment_list);
		context = this;
		instance = this;
		// Must exist before onResume, which runs after onCreate and calls size() on it.
		CLICK_NEWS_IDS = new ArrayList<Integer>();
		loadingDialog = LoadingDialog.createDialog(context);
		// Views are looked up before initData, because the handler reply touches them.
		initViews();
		initData();
	}
	
	
	public void initViews (){
		topView = findViewById(R.id.top);
		mainView = findViewById(R.id.main);
		loading = findViewById(R.id.loading_ll);
		itemList = (LinearLayout)findViewById(R.id.item_list);
		numList =  (RelativeLayout)findViewById(R.id.num_list);
		readCountTV = (TextView)findViewById(R.id.read_count);
		topImageView = (ImageView)findViewById(R.id.top_img);
		recommentMenu = findViewById(R.id.recomment_menu);
		dayTimeTV = (TextView)findViewById(R.id.day_time);
		dateTV = (TextView)findViewById(R.id.date);
		leftTimeLL = findViewById(R.id.left_time_ll);
		hourTV  = (TextView)findViewById(R.id.hour);
		minTV  = (TextView)findViewById(R.id.min);
		secondTV  = (TextView)findViewById(R.id.second);
		leftTimeTitle = (TextView)findViewById(R.id.left_time_title);
		leftTimeInner = findViewById(R.id.left_time_inner);
		recommentMenu.setOnClickListener(this);
		scrollView = (CustomScrollView)findViewById(R.id.scroll_view);
		scrollView.setScrollViewListener(this);
		// The scroll view feeds both onScrollChanged and onTouch, which together drive the
		// cover-image stretch.
		scrollView.setOnTouchListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v == recommentMenu){
			Intent intent = new Intent();
			intent.setClass(context, RecommentSettingActivity.class);
			startActivity(intent);
		}
	}


	public void initData(){
		
		/*get readed news data*/
		SharedPreferences sp = FocusApplication.getInstance().getSharedPreferences("digufocus", Context.MODE_PRIVATE);
		// Read before the request so initListView can mark items already read; the empty default
		// marks none.
		readedNewsData = sp.getString("recomment_readed_data", "");
		
		// On first launch date is still null and time 0; the countdown's refresh tap calls this
		// again with the values from the last reply.
		RecommentInfoManager.getInstance(context).getRecommentList(date,time,handler);
	}

	
	private void initNextTime(){
		leftTimeTitle.setText("正在加载下一轮的更新时间！");
		DataLoader dataLoader = new DataLoader();
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("method", "getNextTime");
		// The query carries method=getNextTime; the reply is JSON with a "nextTime" field.
		String url = UrlUtility.getUrl("http://api.newsapp.example/focus/recommentNews", params);
		dataLoader.getData(url, context, new DataListener(){
			@Override
			public void onFinish(String source) {
				leftTimeLL.setVisibility(View.VISIBLE);
				leftTimeTitle.setText("距离下轮更新还有");
				leftTimeInner.setVisibility(View.VISIBLE);
				try {
					JSONObject json = new JSONObject(source);
					String nextTime = json.optString("nextTime");
					Date now = new Date();
					// nextTime must match yyyy-MM-dd HH:mm:ss; a parse failure is only printed, so
					// the title shows but no countdown runs.
					Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(nextTime);
					// Only indexes 1 to 3 of the result are used, as hours, minutes and seconds.
					int[] leftTime = TimeUtils.getBetweenDDHHMMSS(now, date);
					runCountDown(leftTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFail(String msg) {
				// On failure only the title changes; the countdown panel keeps whatever visibility
				// it had.
				leftTimeTitle.setText("时间获取失败，请检查网络！");
			}
		});
	}


	private void initListView(final List<RecommentInfo> list) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The list overlaps the bottom 80dp of the square cover image. For example, at 1080px
		// width and density 3 the margin is 1080 - 240 = 840px.
		lp.topMargin = Constant.screenWidth - UIUtils.dip2px(80);
		itemList.setLayoutParams(lp);
		// Cleared so that a refresh through initData does not append a second set of rows and
		// badges.
		itemList.removeAllViews();
		numList.removeAllViews();
		
		// One list is shared by every clickItem; it is filled as the loop runs, so by the time any
		// click happens it holds all ids in display order.
		ArrayList<Integer> newsIdsList = new ArrayList<Integer>();
		int count = list.size();
		int readCount = 0;
		for (int i = 0 ; i < count ; i++){
			RecommentInfo info = list.get(i);
			int orderId = i + 1;
			int newsId = info.getNewsId();
			newsIdsList.add(newsId);
			String category = info.getCategory();
			String color = info.getColor();
			String focusColor = info.getFocusColor();
			// -1 is 0xFFFFFFFF, opaque white. If color fails to parse, focusColor is not parsed
			// and both stay white.
			int color_int = -1;
			int focusColor_int = -1;
			try {
				color_int = Color.parseColor("#" + color);
				focusColor_int = Color.parseColor("#" + focusColor);
			} catch (Exception e) {
				e.printStackTrace();
			}
			colorMap.put(newsId, color_int);
			String title = info.getTitle();
			String siteSource = info.getWebsiteSource();
			View itemView = getLayoutInflater().inflate(R.layout.recomment_list_item, null);
			View item = itemView.findViewById(R.id.item);
			TextView orderIdTV = (TextView) itemView.findViewById(R.id.order);
			// The tag lets onResume find this view again with findViewWithTag.
			orderIdTV.setTag("order_" + newsId);
			TextView categoryTV = (TextView) itemView.findViewById(R.id.category);
			TextView titleTV = (TextView) itemView.findViewById(R.id.title);
			TextView siteSourceTV = (TextView) itemView.findViewById(R.id.website_source);
			LinearLayout iconList = (LinearLayout)itemView.findViewById(R.id.icon_list);
			
			orderIdTV.setText(orderId + "");
			categoryTV.setText(category);
			titleTV.setText(title);
			siteSourceTV.setText(siteSource);
			
			orderIdTV.setTextColor(color_int);
			categoryTV.setTextColor(color_int);
			titleTV.setTextColor(mainFrontColor);
			
			// A ring only; it is filled with the item colour when the item is read.
			GradientDrawable orderBg = new GradientDrawable();
			orderBg.setColor(android.graphics.Color.TRANSPARENT);
			orderBg.setStroke(UIUtils.dip2px((float) 1.5), color_int);
			orderBg.setCornerRadius(UIUtils.dip2px(28));
			orderIdTV.setBackgroundDrawable(orderBg);
			
			// One params object is shared by all icons of the row: 26dp square with a 5dp gap on
			// the right.
			LayoutParams iconLp = new LayoutParams (UIUtils.dip2px(26), UIUtils.dip2px(26));
			iconLp.rightMargin = UIUtils.dip2px(5);
			
			if (info.getHasMap() == 1){
				ImageView icon = new ImageView(context);
				icon.setLayoutParams(iconLp);
				icon.setBackgroundResource(R.drawable.has_map);
				iconList.addView(icon);
			}
			if (info.getHasPic() == 1){
				ImageView icon = new ImageView(context);
				icon.setLayoutParams(iconLp);
				icon.setBackgroundResource(R.drawable.has_pic);
				iconList.addView(icon);
			}
			if (info.getHasVideo() == 1){
				ImageView icon = new ImageView(context);
				icon.setLayoutParams(iconLp);
				icon.setBackgroundResource(R.drawable.has_video);
				iconList.addView(icon);
			}
			if (info.getHasWeibo() == 1){
				ImageView icon = new ImageView(context);
				icon.setLayoutParams(iconLp);
				icon.setBackgroundResource(R.drawable.has_weibo);
				iconList.addView(icon);
			}
			int numListWidth = Constant.screenWidth - UIUtils.dip2px(120);
			TextView tv = new TextView(context);
			tv.setTag("num_" + newsId);
			// numbers are laid out on a circle around the list centre
			int r = numListWidth / 2 - UIUtils.dip2px(13);
			// Integer division, so with 7 items deg is 51 and the last gap is 54 degrees. An empty
			// list never enters the loop, so there is no division by zero.
			int deg = 360 / count;
			RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(UIUtils.dip2px(26), UIUtils.dip2px(26));
			double degToRad = Math.PI / 180;
			// Badge 0 sits at the top centre (left r, top 0), and later badges go clockwise. With
			// r = 100 and deg = 90, badge 1 lands at left 200, top 100.
			tlp.leftMargin = (int) (r + r * Math.sin(i * deg * degToRad));
			tlp.topMargin = (int) (r - r * Math.cos(i * deg * degToRad));
			tv.setLayoutParams(tlp);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(color_int);
			GradientDrawable numBg = new GradientDrawable();
			numBg.setColor(mainBackColor);
			numBg.setStroke(UIUtils.dip2px(1), color_int);
			numBg.setCornerRadius(UIUtils.dip2px(28));
			tv.setBackgroundDrawable(numBg);
			tv.setText(orderId + "");
			numList.addView(tv);
			// Read items get a filled badge and ring with white text. onResume uses that white
			// text colour to avoid counting an item twice.
			if (readedNewsData.contains(date + "=" + info.getNewsId())){
				readCount ++;
				numBg.setColor(color_int);
				tv.setTextColor(Color.WHITE);
				
				orderBg.setColor(color_int);
				orderIdTV.setTextColor(Color.WHITE);
			}
			// The badge and the row open the same detail page.
			tv.setOnClickListener(new clickItem(orderId,newsId,newsIdsList));
			itemView.setOnClickListener(new clickItem(orderId,newsId,newsIdsList));
			// The first row gets extra top padding and the slanted background from
			// itemDrawable(true, ...).
			if (i == 0){
				item.setPadding(0, UIUtils.dip2px(35), 0, UIUtils.dip2px(12));
				itemView.setBackgroundDrawable(itemDrawable(true,mainBackColor,focusColor_int));
			}else{
				itemView.setBackgroundDrawable(itemDrawable(false,mainBackColor,focusColor_int));
			}
			
			itemList.addView(itemView);
		}
		// Kept in "read/total" form because onResume splits this text on "/".
		readCountTV.setText(readCount + "/" + count);
		initNextTime();
		leftTimeLL.setVisibility(View.VISIBLE);
		numList.setVisibility(View.VISIBLE);
		
	}
	/**
	 * Opens RecommentDetailPagersActivity at one item, passing the 1-based position, the round's
	 * date and time, and the full id list for paging.
	 */
	private class clickItem implements OnClickListener{
		int newsId;
		int orderId;
		ArrayList<Integer> newsIdList;
		public clickItem(int orderId,int newsId,ArrayList<Integer> newsIdList){
			this.newsId = newsId;
			this.orderId = orderId;
			this.newsIdList = newsIdList;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, RecommentDetailPagersActivity.class);
			intent.putExtra("newsId", newsId);
			intent.putExtra("orderId", orderId);
			intent.putExtra("date", date);
			intent.putExtra("time", time);
			intent.putIntegerArrayListExtra("newsIdList", newsIdList);
			((Activity) context).startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}
	
	@Override
	protected void onResume() {
		// Ids whose row is already painted white are skipped, so only newly read items raise the
		// count. Any failure for one id is printed and the loop goes on.
		if (CLICK_NEWS_IDS.size() > 0){
			int newReadCount = 0;
			for (int i = 0 ; i < CLICK_NEWS_IDS.size() ; i ++ ){
				try {
					int newsId = CLICK_NEWS_IDS.get(i);
					TextView orderTV = (TextView)itemList.findViewWithTag("order_" + newsId);
					TextView numTV = (TextView)numList.findViewWithTag("num_" + newsId);
					if (orderTV != null && numTV != null){
						if (orderTV.getTextColors().getDefaultColor() != Color.WHITE){
							newReadCount ++;
							orderTV.setTextColor(Color.WHITE);
							numTV.setTextColor(Color.WHITE);
							GradientDrawable numBg = (GradientDrawable) numTV.getBackground();
							GradientDrawable orderBg = (GradientDrawable) orderTV.getBackground();
							numBg.setColor(colorMap.get(newsId));
							orderBg.setColor(colorMap.get(newsId));
							orderTV.startAnimation(AnimationUtils.loadAnimation(context,R.anim.scale_in));
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			// For example, "3/10" with two newly read ids becomes "5/10".
			String[] countStr = readCountTV.getText().toString().split("/");
			readCountTV.setText(String.valueOf(Integer.parseInt(countStr[0]) + newReadCount) + "/" + countStr[1]);
			// Cleared so the same ids are not counted again on the next resume.
			CLICK_NEWS_IDS.clear();
		}
		super.onResume();
	}

	@SuppressLint("HandlerLeak") 
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// REQUEST_OK carries a JSONObject with "dayInfo" and a "list" of RecommentInfo
			// objects; REQUEST_FAIL means the request failed.
			case RecommentInfoManager.REQUEST_OK:
				loading.setVisibility(View.GONE);
				topView.setVisibility(View.VISIBLE);
				JSONObject json = (JSONObject) msg.obj;
				JSONObject dayInfo = json.optJSONObject("dayInfo");
				date = dayInfo.optString("date");
				time = dayInfo.optInt("time");
				// time 0 gives black text on a white background; any other value gives white on
				// black.
				mainFrontColor = time == 0 ? Color.BLACK : Color.WHITE;
				mainBackColor = time == 0 ? Color.WHITE : Color.BLACK;
				coverImg = dayInfo.optString("coverImg");
				// The URL is only resized when non-empty; an empty coverImg is still passed to the
				// loader.
				if (coverImg != null && !coverImg.equals("")){
					coverImg = StringUtils.parseImageUrlToSize(coverImg,Constant.imageDetailPicSize,Constant.imageDetailPicSize);
				}
				// Square at screen width, matching the 80dp overlap that initListView sets for the
				// list.
				RelativeLayout.LayoutParams ilp = new RelativeLayout.LayoutParams(Constant.screenWidth, Constant.screenWidth);
				topImageView.setLayoutParams(ilp);
				imageFetcher.loadImage(coverImg, topImageView);
				List<RecommentInfo> list = (List<RecommentInfo>) json.opt("list");
				initListView(list);
				
				// Inflation runs as a later message, so the list is shown first. Because
				// detailViewList is static and only filled when empty, later refreshes reuse the
				// views sized to the first list.
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						if (detailViewList.size() > 0 ){
							
						}else{
							for (int i = 0 ; i < list.size() ; i ++){
								View detailView = getLayoutInflater().inflate(R.layout.recomment_detail, null);
								detailViewList.add(detailView);
							}
						}
					}
				});
				try {
					// The header shows the weekday plus a day or night label; if date does not
					// parse as yyyy-MM-dd, both texts are left as they were.
					timeText = time == 0 ? getResources().getString(R.string.day_time) : getResources().getString(R.string.night_time);
					dayTimeTV.setText(TimeUtils.getWeekDay(new SimpleDateFormat("yyyy-MM-dd").parse(date)) + " " + timeText);
					dateTV.setText(TimeUtils.parseToMonthDay(new SimpleDateFormat("yyyy-MM-dd").parse(date)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				/*setting main back color */
				mainView.setBackgroundColor(mainBackColor);
				break;
			// On failure only the spinner is hidden; the top view stays hidden.
			case RecommentInfoManager.REQUEST_FAIL:
				Toast.makeText(context, "请求出错", Toast.LENGTH_SHORT).show();
				loading.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	/**
	 * The countdown keeps its state in the three TextViews: each tick parses what is shown,
	 * subtracts a second and borrows. For example, 1:00:00 goes to 0:59:59. When all three reach
	 * zero, ticking stops and the title becomes a tap target that reloads through initData.
	 */
	private void runCountDown(final int[] leftTime){
		hourTV.setText(leftTime[1] + "");
		minTV.setText(leftTime[2] + "");
		secondTV.setText(leftTime[3] + "");
		Handler h = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				int hour = Integer.parseInt(hourTV.getText().toString());
				int min = Integer.parseInt(minTV.getText().toString());
				int second = Integer.parseInt(secondTV.getText().toString());
				second --;
				if (second < 0){
					second = 59;
					min --;
				}
				if (min < 0){
					min = 59;
					hour --;
				}
				hourTV.setText(hour + "");
				minTV.setText(min + "");
				secondTV.setText(second + "");
				if (second <= 0 && min <= 0 && hour <= 0){
					leftTimeTitle.setText("点击此处刷新加载新一轮内容");
					leftTimeTitle.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							initData();
						}
					});
				}else{
					h.postDelayed(this, 1000);
				}
			}
		};
		// The first tick runs at once, so the shown time drops by a second right after it is set.
		h.postDelayed(r, 0);
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scrollY = scrollView.getScrollY();
			mLastY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			updateTopImageSize((float) 0); 
			break;
		case MotionEvent.ACTION_MOVE:
			if (scrollY < 200){
				updateTopImageSize((event.getRawY() - mLastY) / (float)1.8);
			}
			break;
		}
		return false;
	}
	
	@SuppressWarnings("deprecation")
	private void updateTopImageSize(float addWidth){
		if (addWidth < 0){
			return;
		}
		int iWidth = Constant.screenWidth + (int)addWidth ;
		int iLeft =  (iWidth - Constant.screenWidth) / 2;
		int iTop =  (iWidth - Constant.screenWidth);
		int i = Constant.screenWidth + (iWidth - Constant.screenWidth) / 2;
		Trace.log("new Width:"+  iWidth);
		RelativeLayout.LayoutParams ilp = new RelativeLayout.LayoutParams(iWidth, iWidth);
		ilp.leftMargin = -iLeft;
		ilp.rightMargin = -iLeft ;
		topImageView.setLayoutParams(ilp);
		RelativeLayout.LayoutParams wlp = new RelativeLayout.LayoutParams(Constant.screenWidth, LayoutParams.WRAP_CONTENT);
		wlp.topMargin =  Constant.screenWidth - UIUtils.dip2px(80) + iTop;
		itemList.setLayoutParams(wlp);
	}
	
	
	/**
	 * Returns a background that swaps to focusColor while pressed. The entries are matched in
	 * order, so the not-pressed set covers every other state.
	 */
	private Drawable itemDrawable (boolean isTop,final int color,final int focusColor){
		StateListDrawable sld = new StateListDrawable ();
		ColorDrawable normalDrawable;
		ColorDrawable pressDrawable;
		if (isTop){
			 normalDrawable = new ColorDrawable()
			{
				@Override
				public void draw(Canvas canvas)
				{
					Paint mPaint = new Paint();
					mPaint.setFlags(Paint.ANTI_ALIAS_FLAG); 
					mPaint.setColor(color);
					Path path = new Path();
					// The top row's shape is a polygon with a slanted top edge: from (0,0) on the
					// left down to 70dp at the right edge. It is drawn down to a fixed 900px; the
					// plain colours are used for every other row.
					path.moveTo(Constant.screenWidth,UIUtils.dip2px(70));
					path.lineTo(Constant.screenWidth, 900);
					path.lineTo(0, 900);
					path.lineTo(0, 0);
					path.close();
					canvas.drawPath(path, mPaint); 
				}
			};
			
			 pressDrawable = new ColorDrawable()
			{
				@Override
				public void draw(Canvas canvas)
				{
					Paint mPaint = new Paint();
					mPaint.setFlags(Paint.ANTI_ALIAS_FLAG); 
					mPaint.setColor(focusColor);
					Path path = new Path();
					path.moveTo(Constant.screenWidth,UIUtils.dip2px(70));
					path.lineTo(Constant.screenWidth, 900);
					path.lineTo(0, 900);
					path.lineTo(0, 0);
					path.close();
					canvas.drawPath(path, mPaint); 
				}
			};
		}else{
			 normalDrawable = new ColorDrawable(color);
			 pressDrawable = new ColorDrawable(focusColor);
		}
		sld.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable); 
		sld.addState(new int[]{android.R.attr.state_pressed}, pressDrawable); 
		return sld;
	}


	@Override
	public void onScrollChanged(CustomScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Runs only when the reported y drops below zero after a previous y above 10. It then
		// plays a 200ms pulse: the image scales up 5% around its centre and the list shifts down
		// 5% of screen width, and neither change is kept after the animation ends.
		if (y < 0 && oldy > 10){
			ScaleAnimation sa = new ScaleAnimation(1.0f,1.05f,1.0f,1.05f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
			sa.setFillAfter(false);
			sa.setDuration(200);
			topImageView.startAnimation(sa);
			
			TranslateAnimation ta = new TranslateAnimation(0, 0, 0, Constant.screenWidth * 0.05f);
			ta.setFillAfter(false);
			ta.setDuration(200);
			itemList.startAnimation(ta);
		}
	}

}
