/*
 * Shows one article. onCreate asks ContentInfoManager for it by the contentId and userId extras,
 * and the answer comes back on the handler. The handler hides the loading view, renders the
 * content in the web view, and only then builds the share popup and shows the share button. The
 * same handler is given to the popup, so share failures come back as a toast.
 */
package com.norsazo.focus.activity.focus;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.db.manager.ContentInfoManager;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.db.model.ResultDTO;
import com.norsazo.focus.utils.ShareUtils;
import com.norsazo.focus.view.BTWebView;

/**
 * 文章详情：按contentId取内容，在BTWebView中显示，可分享
 */
public class DetailActivity extends BaseActivity implements OnClickListener {

	private BTWebView webView;
	private View backBtn, shareBtn, loading;
	private View sharePop, shareLayer;
	private SharePopWindow sharePopWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		webView = (BTWebView) findViewById(R.id.web_view);
		backBtn = findViewById(R.id.back_btn);
		shareBtn = findViewById(R.id.share_btn);
		loading = findViewById(R.id.loading_ll);
		sharePop = findViewById(R.id.share_pop);
		shareLayer = findViewById(R.id.share_layer);
		backBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);

		int contentId = getIntent().getIntExtra("contentId", 0);
		int userId = getIntent().getIntExtra("userId", 0);
		// The handler field is initialised when the object is constructed, so it already exists
		// when it is passed here.
		ContentInfoManager.getInstance(this).getContentInfo(handler, userId, contentId);
	}

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ContentInfoManager.REQUEST_OK:
				loading.setVisibility(View.GONE);
				ContentInfo info = ((ResultDTO<ContentInfo>) msg.obj).getObj();
				webView.loadContent(info);
				sharePopWindow = new SharePopWindow(DetailActivity.this, handler, info, sharePop, shareLayer);
				// The share button becomes visible only here, after sharePopWindow exists, which
				// onClick relies on.
				shareBtn.setVisibility(View.VISIBLE);
				break;
			case ContentInfoManager.REQUEST_FAIL:
				loading.setVisibility(View.GONE);
				// On failure only the loading view is hidden; no content is loaded and no share
				// popup is created.
				break;
			case ShareUtils.SHARE_FAIL:
				Toast.makeText(DetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
			overridePendingTransition(R.anim.translate_scale_in, R.anim.slide_right_out);
		} else if (v == shareBtn) {
			sharePopWindow.show();
		}
	}
}
