/*
 * Lists all categories and offers a free-text tag search that opens the tag detail screen.
 * onCreate wires the views in the shared search_tag layout, then asks CategoryInfoManager for
 * categories. The manager reports back through this activity's handler. The handler fills the list
 * on success and hides the loading view for any message.
 */
package com.norsazo.focus.activity.focus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.adapter.CategoryListAdapter;
import com.norsazo.focus.clickEvent.EditTextWatcher;
import com.norsazo.focus.db.manager.CategoryInfoManager;
import com.norsazo.focus.db.model.CategoryInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SearchTagActivity extends BaseActivity implements OnClickListener {
	private ListView listview;
	private View backBtn, searchBtn, clearTextBtn;
	private EditText searchET;
	/**
	 * Holds this activity. It is used as the Context for the adapter, the toast and the intents.
	 */
	Context context;
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_tag);
		context = this;
		initViews();
		initData();
	}

	public void initViews() {
		loading = findViewById(R.id.loading_ll);
		listview = (ListView) findViewById(R.id.tag_listview);
		backBtn = findViewById(R.id.back_btn);
		searchET = (EditText) findViewById(R.id.search_input);
		clearTextBtn = findViewById(R.id.clear_text_btn);
		searchBtn = findViewById(R.id.search_btn);

		clearTextBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		// Returns true for every editor action, so the keyboard's other actions are consumed too.
		// Only IME_ACTION_SEARCH triggers a search.
		searchET.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
				}
				return true;
			}
		});

		searchET.addTextChangedListener(new EditTextWatcher(context,
				clearTextBtn, 0));

		// The search button shows only while the input has focus and is hidden as soon as focus
		// leaves.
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

	public void initData() {
		// The handler expects RESULT_OK with a List<CategoryInfo> as its object. Any other
		// code only hides the loading view.
		CategoryInfoManager.getInstance(context).getCategory(handler);
	}

	@Override
	public void onClick(View v) {
		if (v == clearTextBtn) {
			searchET.setText("");
		} else if (backBtn == v) {
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
		} else if (v == searchBtn) {
			search();
		}
	}

	/**
	 * Runs on the thread that created it, here the main thread, so setting the adapter is done on
	 * the UI thread. Each success message builds a fresh adapter instead of appending to the
	 * previous one.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == CategoryInfoManager.RESULT_OK) {
				@SuppressWarnings("unchecked")
				List<CategoryInfo> result = (List<CategoryInfo>) msg.obj;
				CategoryListAdapter adapter = new CategoryListAdapter(context);
				adapter.addItemLast(result);
				listview.setAdapter(adapter);
			}
			loading.setVisibility(View.GONE);
		};
	};

	/**
	 * Blank input gives a toast and nothing else. Any other text is logged to analytics and passed
	 * to TagDetailActivity as tagName, with isMyFocus false.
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
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		}
	}
}
