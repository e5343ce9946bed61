/*
 * Shows one group's page: a header with its cover, counts, creator, member avatars and join
 * button, above a paged list of the group's posts. onCreate wires the list and header, asks
 * GroupInfoManager for the group record with this activity's handler, and starts the first content
 * request. The Handler applies every result on the main thread, and the message's what decides
 * whether it appends posts, replaces them or fills the header. The sort menu, pull-to-refresh and
 * load-more all go through initGroupData and share sortType, the lastSortId paging cursor and
 * actionType. actionType must be set before each request because the response callback reads it to
 * pick the handler case and stop the right list indicator.
 */
package com.norsazo.focus.activity.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.activity.person.ProfileActivity;
import com.norsazo.focus.adapter.ContentListAdapter;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.commom.http.DataLoader.DataListener;
import com.norsazo.focus.db.manager.GroupInfoManager;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.db.model.GroupInfo;
import com.norsazo.focus.db.model.ResultDTO;
import com.norsazo.focus.db.model.UserInfo;
import com.norsazo.focus.image.utils.ImageFetcher;
import com.norsazo.focus.utils.LoadingDialog;
import com.norsazo.focus.utils.UIUtils;
import com.norsazo.focus.utils.UrlUtility;
import com.norsazo.focus.view.pullAndLoad.XListView;
import com.norsazo.focus.view.pullAndLoad.XListView.IXListViewListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailActivity extends BaseActivity implements IXListViewListener, OnClickListener {
	Context context;
	private ImageView coverImgIV,createrHeadIV;
	private TextView groupNameTV,userCountTV,shareCountTV,createrNameTV,memberSummaryTV;
	private LinearLayout memberLL;
	private Button applyJoinBtn;
	private View backBtn,memberBtn,chatBtn,byNewBtn,byHotBtn,byPersonBtn,slideBtn,memberBox;
	private ListView groupDetailList;
	private View header,loading;
	private ImageFetcher imageFetcher;
	private DataLoader dataLoader;
	private  LoadingDialog loadingDialog;
	private XListView mAdapterView;
	private ContentListAdapter adapter;
	private int groupId;
	private String groupName;
	/**
	 * sortOpen is 0 while the sort menu shows only the current order and 1 while it shows every
	 * choice; actionType starts at LOAD, so the first page is appended.
	 */
	private int sortType = BY_NEW,sortOpen = 0, actionType = LOAD;
	private static final int BY_NEW = 1;//最近更新排序
	private static final int BY_HOT = 2;//热门排序
	private static final int BY_PERSON = 3;//个人推荐排序
	/**
	 * Kinds of content request, kept in actionType and reused as Message what values.
	 */
	private static final int LOAD = 1;
	private static final int LOADMORE = 2;
	private static final int REFRESH = 3;
	private boolean isFresh = false;
	/**
	 * Paging cursor: sent with each request and replaced by the lastSortId of each response; 0
	 * means start from the top.
	 */
	private int lastSortId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_detail);
		context = this;
		dataLoader = new DataLoader();
		imageFetcher = new ImageFetcher(context);
		loadingDialog = LoadingDialog.createDialog(context);
		// groupId falls back to 0 when the extra is missing; groupName may be null until the
		// RESULT_OK case overwrites it.
		groupId = getIntent().getIntExtra("groupId", 0);
		groupName = getIntent().getStringExtra("groupName");
		adapter = new ContentListAdapter(context);
		// The header is inflated first because initAdapter attaches it to the list and initViews
		// looks up the header's widgets inside it.
		header = LayoutInflater.from(this).inflate(R.layout.group_detail_head, null);
		// Load-more is on and pull-to-refresh is off.
		initAdapter(adapter, true, false);
		initViews();
		// The handler's case RESULT_OK expects a ResultDTO holding a GroupInfo list, and fills the
		// header from it.
		GroupInfoManager.getInstance(context).getGroupById(handler, groupId);
		// The first call passes cursor 0 while actionType is LOAD, so the loading dialog shows and
		// the page is appended.
		initGroupData(sortType, lastSortId);
	}
	
	public void initViews(){
		coverImgIV = (ImageView)header.findViewById(R.id.cover_img);
		groupNameTV = (TextView)header.findViewById(R.id.group_name);
		userCountTV = (TextView)header.findViewById(R.id.user_count);
		shareCountTV = (TextView)header.findViewById(R.id.share_img_count);
		createrNameTV = (TextView)header.findViewById(R.id.creater_name);
		createrHeadIV = (ImageView)header.findViewById(R.id.creater_head);
		memberLL = (LinearLayout)header.findViewById(R.id.member_ll);
		memberSummaryTV = (TextView)header.findViewById(R.id.member_summary);
		applyJoinBtn = (Button)header.findViewById(R.id.apply_join_btn);
		memberBox = header.findViewById(R.id.member_box);
		// From here on the views come from the activity layout, not from the header.
		backBtn = findViewById(R.id.back_btn);
		memberBtn = findViewById(R.id.member_btn);
		chatBtn = findViewById(R.id.chat_btn);
		loading = findViewById(R.id.loading_ll);
		loading.setVisibility(View.GONE);
		
		byNewBtn = findViewById(R.id.by_new_btn);
		byHotBtn = findViewById(R.id.by_hot_btn);
		byPersonBtn = findViewById(R.id.by_person_btn);
		slideBtn = findViewById(R.id.slide_btn);
		
		// All four sort buttons share one listener, which opens or closes the menu and switches
		// the order.
		byNewBtn.setOnClickListener(sortAction);
		byHotBtn.setOnClickListener(sortAction);
		byPersonBtn.setOnClickListener(sortAction);
		slideBtn.setOnClickListener(sortAction);
		
		backBtn.setOnClickListener(this);
		memberBtn.setOnClickListener(this);
		chatBtn.setOnClickListener(this);
		memberLL.setOnClickListener(this);
		applyJoinBtn.setOnClickListener(this);
	}
	
	/**
	 * Requests 20 posts in the given order after iLastSortId. The full-screen dialog shows only
	 * for a first page (cursor 0); later pages rely on the list's own footer.
	 */
	public void initGroupData(int sortType,int iLastSortId){
		if(iLastSortId == 0){
			loadingDialog.setMessage(getString(R.string.msg_loading)).show();
		}
		HashMap<String,String>params = new HashMap<String,String>();
		params.put("groupId", String.valueOf(groupId));
		params.put("count", "20");
		params.put("lastSortId", String.valueOf(iLastSortId));
		params.put("sortType", String.valueOf(sortType));
		String url = UrlUtility.getUrl("http://androidapi.readerapp.example/focus/groupContent", params);
		dataLoader.getData(url, context, new DataListener(){

			@Override
			public void onFinish(String source) {
				loading.setVisibility(View.GONE);
				loadingDialog.hideDialog();
				try {
					JSONObject json = new JSONObject(source);
					// The cursor the next onLoadMore sends.
					lastSortId = json.getInt("lastSortId");
					JSONArray contentArray = json.getJSONArray("contentList");
					// An empty page marks the list as having no more to load.
					if(contentArray.length()==0){
						mAdapterView.stopLoadMore(XListView.LOAD_NO_MORE); 
					}
					List<ContentInfo> list = ContentInfo.parseJSONArrayToList(GroupDetailActivity.this, null, contentArray, true);
					// The message's what is actionType, so LOAD, LOADMORE and REFRESH must match
					// the handler cases and stay distinct from RESULT_OK.
					handler.sendMessage(handler.obtainMessage(actionType,list));
					// The indicators stop once the message is queued; the list itself changes
					// later, when the handler runs.
					if(actionType == REFRESH){
						mAdapterView.stopRefresh();
					}
					if(actionType == LOADMORE){
						mAdapterView.stopLoadMore(XListView.LOAD_NORMAL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String msg) {
				loading.setVisibility(View.GONE);
				loadingDialog.hideDialog();
				
				if(actionType == REFRESH){
					mAdapterView.stopRefresh();
				}
				if(actionType == LOADMORE){
					mAdapterView.stopLoadMore(XListView.LOAD_NORMAL);
				}
			}
			
		});
	}
	
	/**
	 * Created as a field of the activity, so it is bound to the main thread's looper and can touch
	 * views.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				// LOAD appends and notifies the adapter, LOADMORE only appends, and REFRESH
				// replaces the adapter's items, as after a sort change.
				case LOAD:
					adapter.addItemLast((List<ContentInfo>)msg.obj);
					adapter.notifyDataSetChanged();
					break;
				case LOADMORE:
					adapter.addItemLast((List<ContentInfo>)msg.obj);
					break;
				case REFRESH:
					adapter.refresh((List<ContentInfo>)msg.obj);
					break;
				case GroupInfoManager.RESULT_OK:
					ResultDTO<List<GroupInfo>> result = (ResultDTO<List<GroupInfo>>)msg.obj;
					// A null result or an empty list leaves the header as it is.
					List<GroupInfo> groupInfos = result != null ? result.getObj() : null;
					if(groupInfos != null && groupInfos.size() > 0){
						// Only the first record is used.
						GroupInfo groupInfo = groupInfos.get(0);
						groupName = groupInfo.getGroupName();
						updateHeadUI(groupInfo);
					}
					break;
			}
		}
	};
	
	/**
	 * Fills the header from one group record. It reads the creator and the member list without
	 * null checks, so both must be present.
	 */
	public void updateHeadUI(GroupInfo info){
		imageFetcher.loadImage(info.getCoverImg(), coverImgIV);
		groupNameTV.setText(info.getGroupName());
		userCountTV.setText(String.valueOf(info.getUserCount()));
		shareCountTV.setText(String.valueOf(info.getShareImgCount()));
		List<UserInfo> userInfos = info.getMemberList();
		UserInfo creater = info.getCreater();
		createrNameTV.setText(creater.getUserName());
		imageFetcher.loadImage(creater.getHeadPic(), createrHeadIV);
		createrHeadIV.setOnClickListener(new ToProfileClick(creater.getUserId()));
		// The settings button appears for the group's creator or when curStatus is 1.
		if(creater.getUserId() == Constant.USERID || info.getCurStatus() == 1){
			memberBtn.setVisibility(View.VISIBLE);
		}
		if(userInfos.size() != 0){
			// At most eight avatars are added (i 0 to 7); for example, with 12 members the ninth
			// slot becomes the "more" icon, so the row holds 9 views.
			for(int i = 0; i < userInfos.size(); i++){
				UserInfo item = userInfos.get(i);
				ImageView memberIV = new ImageView(context);
				LayoutParams lp = new LayoutParams(UIUtils.dip2px(50), UIUtils.dip2px(50));
				lp.rightMargin = UIUtils.dip2px(5);
				memberIV.setLayoutParams(lp);
				// after eight avatars, show a "more" icon and stop
				if(i > 7){
					memberIV.setImageResource(R.drawable.more_member);
					memberLL.addView(memberIV);
					break;
				}
				imageFetcher.loadImage(item.getHeadPic(), memberIV);
				// The tag keeps the user id; taps on the row as a whole open the member list.
				memberIV.setTag(item.getUserId());
				memberLL.addView(memberIV);
			}
		}else{
			// With no members the whole member box is hidden.
			memberBox.setVisibility(View.GONE);
		}
		// The friend summary appears only for curStatus -100 with at least one friend count above
		// zero.
		if(info.getCurStatus() == -100 && (info.getMyFirendCount() > 0 || info.getHisFriendCount() > 0)){
			memberSummaryTV.setText("有 "+info.getMyFirendCount()+"个 你认识的好友 以及 "+info.getHisFriendCount()+"个 "+creater.getUserName()+"的好友");
			memberSummaryTV.setVisibility(View.VISIBLE);
		}
		if(info.getApplyJoin() == GroupInfo.APPLYJOIN_CAN_JOIN && info.getCurStatus() == -100 && info.getCurStatus() != 0){
			applyJoinBtn.setVisibility(View.VISIBLE);
		}else if(info.getApplyJoin() == GroupInfo.APPLYJOIN_CAN_JOIN && !info.getIsMy() && info.getCurStatus() == 0){
			applyJoinBtn.setVisibility(View.VISIBLE);
			applyJoinBtn.setText("已提交申请");
			applyJoinBtn.setBackgroundResource(R.drawable.btn_style_one_disabled);
			applyJoinBtn.setEnabled(false);
		}
	}
	/**
	 * Two-state menu. While it is closed, any tap opens every choice. While it is open, tapping a
	 * different order keeps only that button, resets the cursor, sets REFRESH and reloads.
	 * slideBtn closes the menu back to the current order's button, and tapping the current order
	 * leaves the menu open.
	 */
	public OnClickListener sortAction = new OnClickListener(){

		@Override
		public void onClick(View v) {
			if(sortOpen == 0){
				byNewBtn.setVisibility(View.VISIBLE);
				byHotBtn.setVisibility(View.VISIBLE);
				byPersonBtn.setVisibility(View.VISIBLE);
				slideBtn.setVisibility(View.VISIBLE);
				sortOpen = 1;
			}else{
				if(v==byNewBtn&&sortType != BY_NEW){
					byHotBtn.setVisibility(View.GONE);
					byPersonBtn.setVisibility(View.GONE);
					slideBtn.setVisibility(View.GONE);
					sortOpen = 0;
					sortType = BY_NEW;
					// Resetting to 0 makes the new order start from its first page and brings up
					// the loading dialog.
					lastSortId = 0;
					actionType = REFRESH;
					initGroupData(sortType, lastSortId);
				}else if(v==byHotBtn&&sortType != BY_HOT){
					byNewBtn.setVisibility(View.GONE);
					byPersonBtn.setVisibility(View.GONE);
					slideBtn.setVisibility(View.GONE);
					sortOpen = 0;
					sortType = BY_HOT;
					lastSortId = 0;
					actionType = REFRESH;
					initGroupData(sortType, lastSortId);
				}else if(v==byPersonBtn&&sortType != BY_PERSON){
					byHotBtn.setVisibility(View.GONE);
					byNewBtn.setVisibility(View.GONE);
					slideBtn.setVisibility(View.GONE);
					sortOpen = 0;
					sortType = BY_PERSON;
					lastSortId = 0;
					actionType = REFRESH;
					initGroupData(sortType, lastSortId);
				}else if(v==slideBtn){
					if(sortType == BY_NEW){
						byHotBtn.setVisibility(View.GONE);
						byPersonBtn.setVisibility(View.GONE);
					}else if(sortType == BY_HOT){
						byNewBtn.setVisibility(View.GONE);
						byPersonBtn.setVisibility(View.GONE);
					}else if(sortType == BY_PERSON){
						byHotBtn.setVisibility(View.GONE);
						byNewBtn.setVisibility(View.GONE);
					}
					slideBtn.setVisibility(View.GONE);
					sortOpen = 0;
				}
			}
		}
		
	};
	
	
	/**
	 * The header is added before setAdapter, the order that ListView needs on older Android
	 * versions; the activity itself listens for refresh and load-more.
	 */
	private void initAdapter(DiguBaseAdapter<ContentInfo> adapter,
			boolean isPullLoad, boolean isRefresh) {
		mAdapterView = (XListView) findViewById(R.id.list_view);
		mAdapterView.addHeaderView(header);
		mAdapterView.setPullLoadEnable(isPullLoad);
		mAdapterView.setPullRefreshEnable(isRefresh);
		mAdapterView.setXListViewListener(this);
		
		mAdapterView.setAdapter(adapter);
	}

	@Override
	public void onRefresh() {
		isFresh = true;
		actionType = REFRESH;
		lastSortId = 0;
		initGroupData(sortType, lastSortId);
	}

	@Override
	public void onLoadMore() {
		isFresh = false;
		actionType = LOADMORE;
		initGroupData(sortType, lastSortId);
	}
	
	@Override
	public void onClick(View v) {
		if(v==backBtn){
			this.finish();
			overridePendingTransition(R.anim.translate_scale_in, R.anim.slide_right_out);
		}else if(v==memberBtn){
			Intent intent = new Intent();
			intent.setClass(context, GroupSettingActivity.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.translate_scale_out);
		}else if(v==memberLL){
			Intent intent = new Intent();
			intent.setClass(context, GroupMemberActivity.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.translate_scale_out);
		}else if(v==applyJoinBtn){
			applyJoinGroup((Button)v);
		}else if(v==chatBtn){
			Intent intent = new Intent();
			intent.setClass(context, GroupChatActivity.class);
			intent.putExtra("groupId", groupId);
			intent.putExtra("groupName", groupName);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.translate_scale_out);
			this.finish();
		}
	}
	
	/**
	 * Sends a join request for groupId. On success it shows the server's msg and turns the button
	 * into the disabled "submitted" state. On failure it reads the failure text as JSON with a msg
	 * field.
	 */
	public void applyJoinGroup(final Button btn){
		HashMap<String,String>params = new HashMap<String,String>();
		params.put("groupId", String.valueOf(groupId));
		params.put("method", "joinGroup");
		String url = UrlUtility.getUrl("http://androidapi.readerapp.example/focus/group", params);
		dataLoader.getData(url, context, new DataListener(){

			@Override
			public void onFinish(String source) {
				try {
					JSONObject json = new JSONObject(source);
					Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
					btn.setText("已提交申请");
					btn.setBackgroundResource(R.drawable.btn_style_one_disabled);
					btn.setEnabled(false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String msg) {
				try {
					JSONObject json = new JSONObject(msg);
					Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	/**
	 * Opens the profile of the user id captured when the header was filled.
	 */
	class ToProfileClick implements OnClickListener{
		int userId;

		public ToProfileClick(int userId) {
			super();
			this.userId = userId;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, ProfileActivity.class);
			intent.putExtra("uid", this.userId);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.translate_scale_out);
		}
		
	}

	@Override
	public void onHideSoftKeyboard() {
		
	}

}
