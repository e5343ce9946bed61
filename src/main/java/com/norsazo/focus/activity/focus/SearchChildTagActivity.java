/*
 * Shows the second-level tags of one category on two swipeable pages and lets the user start a
 * free-text tag search. onCreate reads the category id and name from the launching intent, wires
 * the views, then requests recommendations over HTTP. DataLoader hands the JSON text back to a
 * listener, which posts it to the handler. The handler builds the pages in initPager and hides the
 * loading view. The tab buttons and onPageSelected keep the two-tab header styled to match the
 * visible page.
 */
package com.norsazo.focus.activity.focus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.adapter.WebsiteListAdapter;
import com.norsazo.focus.clickEvent.EditTextWatcher;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.db.model.WebsiteInfo;
import com.norsazo.focus.image.utils.ImageFetcher;
import com.norsazo.focus.utils.UrlUtility;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchChildTagActivity extends BaseActivity implements
		OnClickListener, OnPageChangeListener {

	/**
	 * Used as the `what` code for messages posted to this activity's own handler. It hides
	 * Activity.RESULT_OK inside this class.
	 */
	public static final int RESULT_OK = 100;

	/**
	 * Found in the shared search_tag layout and hidden here, because this screen shows its lists
	 * inside the ViewPager instead.
	 */
	private ListView listview;
	private View backBtn, searchBtn, clearTextBtn;
	private EditText searchET;
	private View loading;
	private TextView titleTV;
	private TextView tab1, tab2;
	private View tabLL;
	private ViewPager viewPager;

	private String cateName;

	/**
	 * Set to this activity in onCreate and passed to adapters, loaders and toasts.
	 */
	Context context;

	private ImageFetcher loader;
	private ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();

	// tab 数据列表
	private List<View> viewList = new ArrayList<View>();

	private DataLoader dataLoader;
	private int categoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_tag);
		context = this;
		loader = new ImageFetcher(context);
		dataLoader = new DataLoader();
		// Falls back to 0 when the intent carries no categoryId. That value is still sent to the
		// server as "0".
		categoryId = getIntent().getIntExtra("categoryId", 0);
		cateName = getIntent().getStringExtra("cateName");
		initViews();
		initData();
	}

	public void initViews() {

		loading = findViewById(R.id.loading_ll);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		listview = (ListView) findViewById(R.id.tag_listview);

		listview.setVisibility(View.GONE);
		viewPager.setVisibility(View.VISIBLE);
		viewPager.setOnPageChangeListener(this);

		tabLL = findViewById(R.id.tab_ll);
		tabLL.setVisibility(View.VISIBLE);
		tab1 = (TextView) findViewById(R.id.tab_1);
		tab2 = (TextView) findViewById(R.id.tab_2);

		backBtn = findViewById(R.id.back_btn);
		searchET = (EditText) findViewById(R.id.search_input);
		clearTextBtn = findViewById(R.id.clear_text_btn);
		searchBtn = findViewById(R.id.search_btn);

		titleTV = (TextView) findViewById(R.id.title);
		// cateName comes straight from the intent extra; if the extra is absent the title is set
		// to null.
		titleTV.setText(cateName);

		clearTextBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);

		searchET.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The listener returns true for every editor action, so all of them are consumed,
				// but only the search action runs a search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
				}
				return true;
			}
		});

		searchET.addTextChangedListener(new EditTextWatcher(context,
				clearTextBtn, 0));

		// The search button is visible only while the input has focus.
		searchET.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					searchBtn.setVisibility(View.VISIBLE);
				} else {
					searchBtn.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Builds the request URL from fixed parameters plus the category id, converted to a string.
	 * The reply is parsed as a JSON object and posted to the handler. Text that is not valid JSON
	 * is only printed, so no page is built.
	 */
	public void initData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("typeNumber", "20");
		params.put("tagNumber", "5");
		params.put("imageSize", "100");
		params.put("categoryId", categoryId + "");
		String url = UrlUtility.getUrl(
				"http://api.newsapp.example/focus/getRegRecommand", params);

		dataLoader.getData(url, context, new DataLoader.DataListener() {

			@Override
			public void onFinish(String source) {
				try {
					JSONObject json = new JSONObject(source);
					// Posting through the handler moves initPager and the view changes onto the
					// thread that created the handler, the UI thread here, whatever thread runs
					// the callback.
					handler.sendMessage(handler.obtainMessage(RESULT_OK, json));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String msg) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == clearTextBtn) {
			searchET.setText("");
		} else if (v == backBtn) {
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
		} else if (v == searchBtn) {
			search();
		} else if (v == tab1) {
			viewPager.setCurrentItem(0);
			tab1.setBackgroundResource(R.drawable.search_tab_left_press);
			tab2.setBackgroundResource(R.drawable.search_tab_right_normal);
			tab1.setTextColor(Color.WHITE);
			tab2.setTextColor(Color.BLACK);

		} else if (v == tab2) {
			viewPager.setCurrentItem(1);
			tab1.setBackgroundResource(R.drawable.search_tab_left_normal);
			tab2.setBackgroundResource(R.drawable.search_tab_right_press);
			tab1.setTextColor(Color.BLACK);
			tab2.setTextColor(Color.WHITE);

		}
	}

	/**
	 * Serves a fixed list of prebuilt views as pages. Each view acts as its own page key, so
	 * isViewFromObject is an identity check.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		private List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is inserted at child index 0 and returned as the key that destroyItem and
			// isViewFromObject later receive.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Created as a field initializer while the activity is constructed, so its messages run on the
	 * main thread. The loading view is hidden for any message, but pages are built only for
	 * RESULT_OK.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == RESULT_OK) {
				JSONObject json = (JSONObject) msg.obj;
				initPager(json);
			}
			loading.setVisibility(View.GONE);
		};
	};

	/**
	 * Always adds exactly two pages. Each page is either a filled list or a "no child tag"
	 * placeholder. For example, three entries under "list" and a missing or empty "weixinList"
	 * give page 0 as a three-row list and page 1 as the placeholder.
	 */
	private void initPager(JSONObject json) {

		// Each page needs its own inflated instance, because one view cannot sit in two parents.
		// That is why the list and placeholder layouts are each inflated twice.
		ListView listview = (ListView) getLayoutInflater().inflate(
				R.layout.listview, null);
		ListView listview2 = (ListView) getLayoutInflater().inflate(
				R.layout.listview, null);
		View noChildTagLayout = getLayoutInflater().inflate(
				R.layout.no_child_tag, null);
		View noChildTagLayout2 = getLayoutInflater().inflate(
				R.layout.no_child_tag, null);

		// optJSONArray yields null for a missing key, so the size checks below also guard against
		// a null parsed list.
		JSONArray array = json.optJSONArray("list");
		JSONArray weixinArray = json.optJSONArray("weixinList");
		List<WebsiteInfo> list = WebsiteInfo.parseJSONOArrayToWebsite(array);
		List<WebsiteInfo> weixinList = WebsiteInfo
				.parseJSONOArrayToWebsite(weixinArray);

		WebsiteListAdapter adapter = new WebsiteListAdapter(context);
		WebsiteListAdapter weixinAdapter = new WebsiteListAdapter(context);
		listview.setAdapter(adapter);
		listview2.setAdapter(weixinAdapter);

		if (list != null && list.size() > 0) {
			adapter.addItemLast(list);
			viewList.add(listview);
		} else {
			viewList.add(noChildTagLayout);
		}

		if (weixinList != null && weixinList.size() > 0) {
			viewList.add(listview2);
			weixinAdapter.addItemLast(weixinList);
		} else {
			viewList.add(noChildTagLayout2);
		}

		// The adapter holds the viewList field itself, so pages added to that list later would
		// also show up in the pager.
		MyPagerAdapter viewPagerAdapter = new MyPagerAdapter(viewList);
		viewPager.setAdapter(viewPagerAdapter);
		viewPagerAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(0);
	}

	/**
	 * An empty query only shows a toast. A non-empty query is logged as an analytics event and
	 * opens TagDetailActivity with the text as tagName and isMyFocus set to false.
	 */
	public void search() {
		closeInput();
		String s = searchET.getText().toString();
		if (s.equals("")) {
			Toast.makeText(context, "请输入要搜索的内容", Toast.LENGTH_SHORT).show();
		} else {
			MobclickAgent.onEvent(context, "register_question", s);
			Intent intent = new Intent();
			intent.setClass(context, TagDetailActivity.class);
			intent.putExtra("tagName", s);
			intent.putExtra("isMyFocus", false);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_out,
					R.anim.slide_right_in);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Mirrors the tab-click styling, so swiping and tapping leave the header in the same state.
	 * Positions other than 0 and 1 leave the styling unchanged.
	 */
	@Override
	public void onPageSelected(int arg0) {
		if (arg0 == 0) {
			tab1.setBackgroundResource(R.drawable.search_tab_left_press);
			tab2.setBackgroundResource(R.drawable.search_tab_right_normal);
			tab1.setTextColor(Color.WHITE);
			tab2.setTextColor(Color.BLACK);
		} else if (1 == arg0) {
			tab1.setBackgroundResource(R.drawable.search_tab_left_normal);
			tab2.setBackgroundResource(R.drawable.search_tab_right_press);
			tab1.setTextColor(Color.BLACK);
			tab2.setTextColor(Color.WHITE);
		}
	}

}
