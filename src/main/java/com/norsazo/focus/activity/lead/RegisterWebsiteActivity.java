/*
 * Runs a registration step in which the user picks recommended websites from up to two grids and
 * submits the picks. onCreate reads the intent extras, shows a loading dialog, and then calls
 * initViews and initData, both of which branch on those extras. In setting mode, initData builds
 * only the SNS grid from the JSON extra. Otherwise it posts the roles to the server and fills both
 * grids, skipping duplicate site ids, then sizes them with setMainHeight. Grid adapters report the
 * current selection to the handler as a SELECTED_WEBSITE message, which replaces infoList. The
 * next button then serializes infoList and posts it.
 */
package com.norsazo.focus.activity.lead;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsazo.focus.FocusApplication;
import com.norsazo.focus.R;
import com.norsazo.focus.activity.MainActivity;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.adapter.RegisterWebsiteAdapter;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.http.DataUploader;
import com.norsazo.focus.commom.http.PostParameter;
import com.norsazo.focus.db.model.WebsiteInfo;
import com.norsazo.focus.utils.LoadingDialog;
import com.norsazo.focus.utils.UIUtils;
import com.norsazo.focus.view.gridview.SimpleGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterWebsiteActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Message code the handler matches; when it arrives, msg.obj is taken as the full current
	 * selection list.
	 */
	public static final int SELECTED_WEBSITE = 110;

	private GridView gridView;

	private SimpleGridView weiboGridView;

	private ProgressBar progress;

	private TextView next, back, text;

	/**
	 * roleIdList is passed through unchanged in both requests; snsRecomment is JSON text whose
	 * snsSourceList array fills the SNS grid.
	 */
	private String roleIdList, snsRecomment;

	private LoadingDialog loadingDialog;

	private View buttomView, title;

	/**
	 * True when opened with the from_setting extra: the main grid and title are hidden, the roles
	 * request is skipped, and the submit sends bindSina as 1.
	 */
	private boolean isSetting = false;

	public static final String SNS_RECOMMENT = "sns_recomment";

	private DataUploader uploader;

	private Context context;
	
	/**
	 * Item counts per grid, read by the height calculations; sys_itemCount stays 0 in setting mode
	 * because the main grid is never filled there.
	 */
	int sns_itemCount = 0, sys_itemCount = 0;

	/**
	 * Starts empty and is replaced whole by each handler message; every adapter is built with this
	 * initial list, and next refuses to submit while it is empty.
	 */
	private List<WebsiteInfo> infoList = new ArrayList<WebsiteInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_websites);
		uploader = new DataUploader();
		context = this;
		// The extras must be read before initViews and initData, since both branch on them.
		roleIdList = getIntent().getStringExtra("roleIdList");
		snsRecomment = getIntent().getStringExtra(SNS_RECOMMENT);
		isSetting = getIntent().getBooleanExtra("from_setting", false);
		loadingDialog = LoadingDialog.createDialog(this);
		// Each path through initData dismisses this dialog once loading ends or fails.
		loadingDialog.setMessage("加载中").show();
		initViews();
		initData();
	}

	private void initViews() {
		next = (TextView) findViewById(R.id.next);
		back = (TextView) findViewById(R.id.back);
		gridView = (GridView) findViewById(R.id.job_list);
		progress = (ProgressBar) findViewById(R.id.progress);
		text = (TextView) findViewById(R.id.text);
		weiboGridView = (SimpleGridView) findViewById(R.id.weibo_recomment_list);
		buttomView = findViewById(R.id.website_buttom);
		title = findViewById(R.id.title);
		next.setOnClickListener(this);
		back.setOnClickListener(this);

		// Setting mode shows only the SNS section and the bottom bar, so the bottom view is made
		// visible here rather than after sizing.
		if (isSetting) {
			gridView.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
			buttomView.setVisibility(View.VISIBLE);
		} else {
			MobclickAgent.onEvent(context, "reg_choose_recomment");
		}

		// The SNS title and grid are shown only when the extra carries non-empty text.
		if (TextUtils.isEmpty(snsRecomment)) {
			findViewById(R.id.weibo_title).setVisibility(View.GONE);
			weiboGridView.setVisibility(View.GONE);
		} else {
			findViewById(R.id.weibo_title).setVisibility(View.VISIBLE);
			weiboGridView.setVisibility(View.VISIBLE);
		}

	}

	private void initData() {
		if (isSetting) {
			progress.setVisibility(View.GONE);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			try {
				// Ids are collected as in the other path, but in this mode only the SNS grid is
				// filled, so they are not compared against anything.
				List<Integer> websiteIdList = new ArrayList<Integer>();
				if (!TextUtils.isEmpty(snsRecomment)) {
					JSONObject snsJson = new JSONObject(snsRecomment);
					JSONArray snsArray = snsJson.optJSONArray("snsSourceList");
					List<WebsiteInfo> list = new ArrayList<WebsiteInfo>();
					for (int i = 0; i < snsArray.length(); i++) {
						WebsiteInfo info = WebsiteInfo
								.getRegisterWebsite(snsArray.getJSONObject(i));
						list.add(info);
						websiteIdList.add(info.getWebsiteId());
					}
					RegisterWebsiteAdapter adapter = new RegisterWebsiteAdapter(
							context, handler, infoList);
					adapter.addItemLast(list);
					weiboGridView.setAdapter(adapter);
					sns_itemCount = list.size();
				}
				
				if(sns_itemCount > 0){
					// Rows of three at 80dp each: 7 items give ceil(7/3.0) = 3 rows, or 240dp.
					// That value is raised to at least screen height minus 50dp, and then 60dp is
					// added on top.
					int height = (int) (Math.ceil(sns_itemCount/3.0) * UIUtils.dip2px(80));
					if(height < Constant.screenHeight - UIUtils.dip2px(50)){
						height = Constant.screenHeight - UIUtils.dip2px(50);
					}
					height += UIUtils.dip2px(60); 
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							weiboGridView.getLayoutParams());
					
					params.addRule(RelativeLayout.BELOW, R.id.weibo_title);
					params.height = height;
					weiboGridView.setLayoutParams(params);
					
					RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
							buttomView.getLayoutParams());
					p.addRule(RelativeLayout.BELOW, R.id.weibo_recomment_list);
					// Places the bottom view 200dp below the SNS grid, since no main grid appears
					// in this mode.
					p.setMargins(0, UIUtils.dip2px(200), 0, 0);
					buttomView.setLayoutParams(p);
				}
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			// The first request sends the method submitRoles with the role ids and token; the
			// response JSON is expected to hold a "list" array of sites.
			PostParameter p_method = new PostParameter("method", "submitRoles");
			PostParameter p_roles = new PostParameter("roleIdList", roleIdList);
			PostParameter access_token = new PostParameter("access_token",
					Constant.ACCESS_TOKEN);
			PostParameter[] pArray = { p_method, p_roles, access_token };
			uploader.upload("http://api.example/focus/reg/registerQuestion",
					pArray, context, new DataUploader.UploadListener() {
						@Override
						public void onFinish(String source) {
							// The spinner and dialog are cleared before parsing, so the screen is
							// released even if the JSON below throws.
							progress.setVisibility(View.GONE);
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							try {
								
								// SNS ids are recorded before the server list is read, so the
								// duplicate check below can drop server sites already shown in the
								// SNS grid.
								List<Integer> websiteIdList = new ArrayList<Integer>();
								if (!TextUtils.isEmpty(snsRecomment)) {
									JSONObject snsJson = new JSONObject(snsRecomment);
									JSONArray snsArray = snsJson.optJSONArray("snsSourceList");
									
									List<WebsiteInfo> list = new ArrayList<WebsiteInfo>();
									for (int i = 0; i < snsArray.length(); i++) {
										JSONObject obj = snsArray.getJSONObject(i);
										WebsiteInfo info = WebsiteInfo.getRegisterWebsite(obj);
										
										list.add(info);
										websiteIdList.add(info.getWebsiteId());
									
									}
									RegisterWebsiteAdapter adapter = new RegisterWebsiteAdapter(
											context, handler, infoList);
									adapter.addItemLast(list);
									weiboGridView.setAdapter(adapter);
									sns_itemCount = list.size();
								}
								
								JSONObject json = new JSONObject(source);
								JSONArray array = json.optJSONArray("list");
								// When the response has no list or an empty one, the main grid
								// gets no adapter and sys_itemCount stays 0.
								if(array != null && array.length() > 0){
									List<WebsiteInfo> list = new ArrayList<WebsiteInfo>();
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										WebsiteInfo info = WebsiteInfo
												.getRegisterWebsite(obj);
										// skip sites already listed among the SNS recommendations
										if(websiteIdList.contains(info.getWebsiteId())){
											continue;
										}
										// Adding each kept id also drops repeats within the server
										// list itself.
										websiteIdList.add(info.getWebsiteId());
										list.add(info);
									}
									gridView.setVisibility(View.VISIBLE);
									if (list.size() > 0) {
										RegisterWebsiteAdapter adapter = new RegisterWebsiteAdapter(
												context, handler, infoList);
										adapter.addItemLast(list);
										gridView.setAdapter(adapter);
										sys_itemCount = list.size();
									}
								}
								// Sizing runs only after both item counts are final.
								setMainHeight();

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFail(String msg) {
							progress.setVisibility(View.GONE);
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							try {
								// The failure text is parsed as JSON and its "msg" field is
								// toasted; text that is not JSON only prints a stack trace.
								JSONObject json = new JSONObject(msg);
								Toast.makeText(context, json.optString("msg"),
										Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
	
	// Sizes both grids (three items per row) so they fill at least the screen height
	private void setMainHeight(){
		// h is the height taken by the SNS section: max(rows × 80dp, screen height − 50dp) + 60dp,
		// or 0 when there are no SNS items.
		int h = 0;
		if(sns_itemCount > 0){
			int height1 = (int) (Math.ceil(sns_itemCount/3.0) * UIUtils.dip2px(80));
			if(height1 < Constant.screenHeight - UIUtils.dip2px(50)){
				height1 = Constant.screenHeight - UIUtils.dip2px(50);
			}
			h = height1+UIUtils.dip2px(60);
			
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					weiboGridView.getLayoutParams());
			
			params.addRule(RelativeLayout.BELOW, R.id.weibo_title);
			params.height = h;
			weiboGridView.setLayoutParams(params);
		}else{
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					weiboGridView.getLayoutParams());
			
			// With no SNS items, the grid is collapsed to zero height and made invisible; it keeps
			// its place in the layout rather than being removed.
			params.height = 0;
			weiboGridView.setLayoutParams(params);
			weiboGridView.setVisibility(View.INVISIBLE);
		}
		
		// The main grid takes max(rows × 80dp, screen height − 50dp − h). For example, with h = 0
		// and 5 items, this is 2 rows, or 160dp, raised to the floor if the screen is taller.
		int height = (int) (Math.ceil(sys_itemCount/3.0) * UIUtils.dip2px(80));
		if(height < Constant.screenHeight - UIUtils.dip2px(50) -h){
			height = Constant.screenHeight - UIUtils.dip2px(50) -h;
		}
		// With an SNS section present, 200dp is added; without one, 150dp is taken off instead.
		if(h > 0){
			height += UIUtils.dip2px(200); 
		}else{
			height -= UIUtils.dip2px(150);
		}
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				gridView.getLayoutParams());
		
		params.addRule(RelativeLayout.BELOW, R.id.title);
		params.height = height;
		gridView.setLayoutParams(params);
		buttomView.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				buttomView.getLayoutParams());
		// Anchors the bottom bar under the main grid now that the grid's height is set.
		p.addRule(RelativeLayout.BELOW, R.id.job_list);
		buttomView.setLayoutParams(p);
		
	}

	/**
	 * Created as a field with the no-argument constructor, so it uses the looper of the thread
	 * that builds the activity; the adapters post selection changes through it.
	 */
	Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SELECTED_WEBSITE:
				infoList = (List<WebsiteInfo>) msg.obj;
				// The counter text shows the size of the newly received selection.
				text.setText("已选择  " + infoList.size() + " 个");
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		// Finishes with the same slide animation as the back key in onKeyDown.
		if (back == v) {
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
		} else if (next == v) {
			// At least one website must be selected; otherwise a toast is shown and nothing is
			// sent.
			if (infoList.size() <= 0) {
				Toast.makeText(context, "请最少选择一个推荐内容",
						Toast.LENGTH_SHORT).show();
				return;
			}
			loadingDialog.setMessage("提交中").show();
			try {
				PostParameter p_list = new PostParameter("roleIdList", roleIdList);
				PostParameter p_method = new PostParameter("method","submitMylike");
				// bindSina is sent as 1 in setting mode and 0 during registration.
				PostParameter p_bindSina = new PostParameter("bindSina",isSetting ? 1 : 0);
				JSONArray array = new JSONArray();

				// Each selected site becomes an object with name, tags, webSiteId, categoryId and
				// recommendType, and the whole array is sent as one string in the "data"
				// parameter.
				for (WebsiteInfo info : infoList) {
					JSONObject json = new JSONObject();

					json.put("name", info.getWebsitename());
					json.put("tags", info.getTags());
					json.put("webSiteId", info.getWebsiteId());
					json.put("categoryId", info.getCategoryId());
					json.put("recommendType", info.getRecommentType());

					array.put(json);
				}

				PostParameter p_data = new PostParameter("data",array.toString());
				PostParameter access_token = new PostParameter("access_token",Constant.ACCESS_TOKEN);
				PostParameter[] pArray = { p_list, p_method, p_data,access_token, p_bindSina };

				uploader.upload("http://api.example/focus/reg/registerQuestion",pArray, context, new DataUploader.UploadListener() {
							@Override
							public void onFinish(String source) {
								// In setting mode, the dialog is dismissed and clear(2) is called
								// on the application. Otherwise, clearAll runs and MainActivity
								// starts with fromRegister set to true.
								if (isSetting) {
									if(loadingDialog != null){
										loadingDialog.dismiss();
									}
									FocusApplication.getInstance().clear(2);
								} else {
									FocusApplication.getInstance().clearAll();
									Intent intent = new Intent();
									intent.putExtra("fromRegister", true);
									intent
											.setClass(context,
													MainActivity.class);
									startActivity(intent);
									MobclickAgent.onEvent(context, "reg_choose_recomment_over");
								}
							}

							@Override
							public void onFail(String msg) {
								// On failure, the dialog is dismissed and the "msg" field of the
								// JSON reply is shown; a reply that is not JSON only logs a stack
								// trace.
								if(loadingDialog != null){
									loadingDialog.dismiss();
								}
								try {
									JSONObject json = new JSONObject(msg);
									Toast.makeText(context,
											json.optString("msg"),
											Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key behaves like the back button and returns true to consume the event; other
		// keys go to the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}
}
