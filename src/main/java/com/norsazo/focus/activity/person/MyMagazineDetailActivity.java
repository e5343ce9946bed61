/*
 * Shows the articles of one magazine in a pull-to-refresh list whose row style follows the saved
 * scan_mode setting. Every request goes through ContentInfoManager.getMyMagazineContent with the
 * current actionType and lastId. The reply returns on the handler, which appends or replaces rows
 * and stores the new lastId as the cursor for the next page. onRefresh and onLoadMore set
 * actionType before requesting, and the value stays until the other one runs, so the first request
 * is the only LOAD.
 */
package com.norsazo.focus.activity.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsazo.focus.FocusApplication;
import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.activity.focus.DetailActivity;
import com.norsazo.focus.adapter.ContentListAdapter;
import com.norsazo.focus.adapter.ContentListNoPicAdapter;
import com.norsazo.focus.adapter.ContentListSmallPicAdapter;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.http.DataUploader;
import com.norsazo.focus.db.manager.ContentInfoManager;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.db.model.MagazineInfo;
import com.norsazo.focus.utils.LoadingDialog;
import com.norsazo.focus.view.pullAndLoad.XListView;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.List;

public class MyMagazineDetailActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {

	public static final String USERID = "userId";
	public static final String MAGAZINEINFO = "magazineInfo";

	/**
	 * Action types sent with each request and echoed back in arg1; they decide how the handler
	 * merges rows.
	 */
	public static final int LOAD = 1;
	public static final int LOADMORE = 2;
	public static final int REFRESH = 3;

	Context context;
	private XListView mAdapterView;
	private DiguBaseAdapter<ContentInfo> adapter;

	private MagazineInfo magazineInfo;
	// 默认加载
	private int actionType = LOAD;
	// 是否刷新
	private boolean isFresh = false;
	// 上一次获取数据同步时拿到的最后一个动态id
	private int lastId = 0;
	private View backBtn;
	private View loading;
	private TextView tagTitleTV;

	private int scanMode;
	private DataUploader uploader;

	private float minDeg;
	private float hourDeg;

	// 加载等待控件
	private LoadingDialog loadingDialog;

	// 杂志所属用户id
	private int uid;

	/**
	 * Reply contract: what is REQUEST_OK, arg1 is the action type (LOAD, LOADMORE or REFRESH), arg2
	 * is the new lastId, and obj is a List<ContentInfo>.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			// 内容列表数据返回
			case ContentInfoManager.REQUEST_OK:
				loading.setVisibility(View.GONE);
				// The cursor is taken from every reply, so the next onLoadMore continues after the
				// last row received.
				lastId = msg.arg2;
				if (msg.obj != null

						&& ((List<ContentInfo>) msg.obj).size() == 0) {
					// An empty page turns off pull-to-load; a refresh turns it back on when its
					// first page has rows.
					mAdapterView.setPullLoadEnable(false);
				}

				switch (msg.arg1) {
				case LOAD:
					// The first load only appends; unlike the other two cases it stops no refresh
					// or load-more indicator.
					adapter.addItemLast((List<ContentInfo>) msg.obj);
					adapter.notifyDataSetChanged();
					break;
				case LOADMORE:
					adapter.addItemLast((List<ContentInfo>) msg.obj);
					mAdapterView.stopLoadMore(XListView.LOAD_NORMAL);
					adapter.notifyDataSetChanged();
					break;
				case REFRESH:
					adapter.refresh((List<ContentInfo>) msg.obj);
					mAdapterView.setPullLoadEnable(adapter.getCount() > 0);
					mAdapterView.stopRefresh();
					break;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_detail);
		this.context = this;
		uploader = new DataUploader();
		mAdapterView = (XListView) findViewById(R.id.list_view);
		magazineInfo = (MagazineInfo) getIntent().getSerializableExtra(
				MAGAZINEINFO);

		// 获取SharedPreference设置的阅读模式，分别设置adapter
		scanMode = FocusApplication.getInstance()
				.getSharedPreferences("digufocus",
						Context.MODE_PRIVATE)
				.getInt("scan_mode", 1);

		// scan_mode 1, which is also the default when unset, gives small pictures, 2 gives no
		// pictures, and any other value gives the full-picture adapter.
		if (scanMode == 1) {
			adapter = new ContentListSmallPicAdapter(context);
		} else if (scanMode == 2) {
			adapter = new ContentListNoPicAdapter(context);
		} else {
			adapter = new ContentListAdapter(context);
		}

		// The adapter is built first, but this null check has to come before initViews, which
		// reads the magazine name for the title.
		if (magazineInfo == null) {
			Toast.makeText(context, "不存在此杂志！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		uid = getIntent().getIntExtra(USERID, Constant.USERID);

		initViews();
		initAdapter(adapter, true, true);
		// 开始进入时数据请求
		initData(lastId);
	}

	public void initViews() {
		backBtn = findViewById(R.id.back_btn);
		loading = findViewById(R.id.loading_ll);
		tagTitleTV = (TextView) findViewById(R.id.tag_name);
		backBtn.setOnClickListener(this);
		// The title reads 我 when the magazine belongs to the logged-in user and TA otherwise.
		tagTitleTV.setText((Constant.USERID == uid ? "我" : "TA") + "的杂志-"
				+ magazineInfo.getName());

		mAdapterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions run one ahead of the adapter's list, so position 1 maps to index
				// 0; the same shifted index is passed to DetailActivity as position.
				ContentInfo itemInfo = adapter.getList().get(position - 1);
				Intent intent = new Intent();
				intent.setClass(context, DetailActivity.class);
				intent.putExtra("userId", itemInfo.getUserId());
				intent.putExtra("contentId",
						itemInfo.getContentId());
				intent.putExtra("position", position - 1);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.slide_right_in, R.anim.translate_scale_out);

				if (itemInfo != null) {
					if (itemInfo.getReadStatus() == 0) {// 未阅读
						// Only the two compact modes gray the clicked title and mark the row as
						// read in the database; the full-picture mode leaves the read status
						// unchanged.
						if ((scanMode == 1) || (scanMode == 2)) {
							TextView titleTV = (TextView) view
									.findViewById(R.id.title);
							if (titleTV != null)
								titleTV.setTextColor(Color.GRAY);

							ContentInfoManager
									.getInstance(context)
									.getContentInfoService()
									.updateReadStatus(itemInfo.getContentId());
						}
					}
				}
			}
		});
	}

	/**
	 * 按上一次请求的最后一个id和当前加载方式请求数据
	 * 参数1:	lastId
	 */
	public void initData(final int lastId) {
		// The parameter shadows the lastId field; actionType is read from the field at call time.
		ContentInfoManager.getInstance(this).getMyMagazineContent(lastId,
				actionType, magazineInfo.getMagazineId(), handler);
	}

	private void initAdapter(DiguBaseAdapter<ContentInfo> iAdapter, boolean isPullLoad,
			boolean isRefresh) {
		mAdapterView.setPullLoadEnable(isPullLoad);
		mAdapterView.setPullRefreshEnable(isRefresh);
		// Registering this activity makes pull gestures call onRefresh and onLoadMore.
		mAdapterView.setXListViewListener(this);
		// The list view holds this animating wrapper, while the handler updates and notifies the
		// inner adapter directly. setAbsListView gives the wrapper the list it animates, and rows
		// start animating after 300 ms.
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
				iAdapter);
		swingBottomInAnimationAdapter.setInitialDelayMillis(300);
		swingBottomInAnimationAdapter.setAbsListView(mAdapterView);
		mAdapterView.setAdapter(swingBottomInAnimationAdapter);
	}

	/**
	 * Part of the list listener interface; nothing happens here.
	 */
	@Override
	public void onHideSoftKeyboard() {

	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
			overridePendingTransition(R.anim.translate_scale_in,
					R.anim.slide_right_out);
		}
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		isFresh = true;
		actionType = REFRESH;
		// Resetting lastId to 0 requests the first page again, and the REFRESH reply replaces all
		// rows.
		lastId = 0;
		initData(lastId);
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		isFresh = false;
		actionType = LOADMORE;
		// Keeps lastId from the last reply so that the request continues from there.
		initData(lastId);
	}

}
