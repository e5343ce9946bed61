/*
 * Fetches one daily-pick article, renders it as an HTML page in the page's WebView, and records
 * the article as read. init must run first. It binds the views, enables JavaScript, sends the
 * request with handler as the callback and appends the read mark. handler later hides the loading
 * view, registers the recommentInterface bridge and loads the HTML that toHtml builds. toHtml uses
 * the time value set in init to choose the day or night body class, and the stored fontSize for
 * the body text.
 */
package com.norsazo.focus.activity.recommentNews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.norsazo.focus.FocusApplication;
import com.norsazo.focus.R;
import com.norsazo.focus.db.manager.RecommentInfoManager;
import com.norsazo.focus.db.model.RecommentInfo;
import com.norsazo.focus.db.model.ResultDTO;
import com.norsazo.focus.utils.LoadingDialog;

import org.json.JSONArray;

/**
 * 每日精选详情的一页：按newsId/contentId取内容，填进recomment_detail页，并记下已读
 */
public class RecommentDetailView {

	private Context context;
	private WebView webView;
	private View loading;
	/**
	 * Comes from the "time" extra. It is only ever compared with 0 in toHtml.
	 */
	private int time;

	public RecommentDetailView(Context context) {
		this.context = context;
	}

	public void init(Intent intent, View page) {
		// When the extras are missing, newsId, contentId and time fall back to 0 and date is null.
		int newsId = intent.getIntExtra("newsId", 0);
		String date = intent.getStringExtra("date");
		time = intent.getIntExtra("time", 0);
		// 有tag的页面不再重复绑定
		page.setTag(newsId);
		webView = (WebView) page.findViewById(R.id.web_view);
		loading = page.findViewById(R.id.loading_ll);
		webView.getSettings().setJavaScriptEnabled(true);
		// The request is asynchronous and its result arrives as a Message on handler, so views
		// must be bound before this call.
		RecommentInfoManager.getInstance(context).getRecommentInfo(handler, newsId,
				intent.getIntExtra("contentId", 0), false);

		// 已读记为"<date>=<newsId>"，RecommentListActivity按此查找
		if (date != null) {
			SharedPreferences sp = FocusApplication.getInstance().getSharedPreferences("digufocus", Context.MODE_PRIVATE);
			String readed = sp.getString("recomment_readed_data", "");
			// The trailing comma keeps ids apart. Without it, checking for newsId 1 would wrongly
			// match a stored "date=12," entry.
			if (!readed.contains(date + "=" + newsId + ",")) {
				// Appends to the existing string, so the record only grows. commit writes
				// synchronously.
				sp.edit().putString("recomment_readed_data", readed + date + "=" + newsId + ",").commit();
			}
		}
	}

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Hidden on both success and failure.
			loading.setVisibility(View.GONE);
			if (msg.what == RecommentInfoManager.REQUEST_OK) {
				RecommentInfo info = ((ResultDTO<RecommentInfo>) msg.obj).getObj();
				// The bridge is added before the page loads. The generated links call it by the
				// name recommentInterface for openImageView, intentToNormalDetail and
				// openDefaultBrowser.
				webView.addJavascriptInterface(new RecommentInterface(context, info,
						LoadingDialog.createDialog(context)), "recommentInterface");
				// The asset base URL lets the relative content.css link resolve from the app's
				// assets folder.
				webView.loadDataWithBaseURL("file:///android_asset/", toHtml(info),
						"text/html", "UTF-8", null);
			} else {
				Toast.makeText(context, "请求出错", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private String toHtml(RecommentInfo info) {
		// Same file and key that RecommentSettingActivity writes. When nothing is stored, it
		// defaults to 1.1em.
		String fontSize = FocusApplication.getInstance().getSharedPreferences("digufocus", Context.MODE_PRIVATE)
				.getString("fontSize", "1.1em");
		// time 0 为日间，其他为夜间
		String html = "<link rel='Stylesheet' type='text/css' href='content.css'/>"
				+ "<body class='" + (time == 0 ? "day" : "night") + "'>"
				+ "<h6 id='contentTitle' style='color:#" + info.getColor() + "'>" + info.getTitle() + "</h6>"
				+ "<div id='webSiteWrap'>" + info.getCategory() + " · " + info.getWebsiteSource() + "</div>";
		JSONArray picList = info.getPicList();
		// Checking for null in the loop condition means a missing picList adds no images. The
		// index is passed to openImageView, so the third picture calls openImageView(2).
		for (int i = 0; picList != null && i < picList.length(); i++) {
			html += "<img class='pic' src='" + picList.optJSONObject(i).optString("picUrl")
					+ "' onclick='recommentInterface.openImageView(" + i + ")'/>";
		}
		// Only the body text takes the chosen font size; the title and source line do not.
		html += "<div id='focusContent' style='font-size:" + fontSize + "'>" + info.getContent() + "</div>";
		// 相关阅读
		JSONArray newsList = info.getNewsList();
		for (int i = 0; newsList != null && i < newsList.length(); i++) {
			// Each related item becomes a javascript: link with that item's contentId. If the id
			// is missing, optInt gives 0.
			html += "<div class='news'><a href='javascript:recommentInterface.intentToNormalDetail("
					+ newsList.optJSONObject(i).optInt("contentId") + ")'>"
					+ newsList.optJSONObject(i).optString("title") + "</a></div>";
		}
		// The view-source footer appears only when fromUrl is neither null nor empty.
		if (!TextUtils.isEmpty(info.getFromUrl())) {
			html += "<div id='foot'><a id='footLookSource' href=\"javascript:recommentInterface.openDefaultBrowser('"
					+ info.getFromUrl() + "')\">查看原文</a></div>";
		}
		return html + "</body>";
	}
}
