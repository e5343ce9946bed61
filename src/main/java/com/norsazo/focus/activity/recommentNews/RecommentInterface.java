/*
 * Starts screens from recommended content. It can open the detail pager with a parsed id list, a
 * URL in the system browser, DetailActivity by numeric or string content id, or the image viewer
 * over the picture URLs in the held RecommentInfo. Methods that cast context to Activity need an
 * Activity; the others only need a Context.
 */
package com.norsazo.focus.activity.recommentNews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.focus.DetailActivity;
import com.norsazo.focus.activity.focus.ImageViewerActivity;
import com.norsazo.focus.db.model.RecommentInfo;
import com.norsazo.focus.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RecommentInterface {
	Context context;
	private LoadingDialog loadingDialog;
	private RecommentInfo info;
	
	public RecommentInterface(Context context, RecommentInfo info, LoadingDialog loadingDialog){
		this.context = context;
		this.info = info;
		this.loadingDialog = loadingDialog;
	}
	
	/**
	 * Splits newsIdListStr on commas and skips empty pieces: "12,,34," gives [12, 34]. A piece
	 * that is not an integer makes parseInt throw before the activity starts.
	 */
	public void intentToDetail(int newsId, int orderId, String date, int time, String newsIdListStr){
		loadingDialog.setMessage("加载中···").show();
		ArrayList<Integer> newsIdsList = new ArrayList<Integer>();
		String[] ids = newsIdListStr.split(",");
		for(int i = 0; i < ids.length; i++){
			if(!ids[i].equals("")){
				newsIdsList.add(Integer.parseInt(ids[i]));
			}
		}
		Intent intent = new Intent();
		intent.setClass(context, RecommentDetailPagersActivity.class);
		intent.putExtra("newsId", newsId);
		intent.putExtra("orderId", orderId);
		intent.putExtra("date", date);
		intent.putExtra("time", time);
		intent.putIntegerArrayListExtra("newsIdList", newsIdsList);
		((Activity)context).startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		// Hidden straight after startActivity returns, so the dialog only covers the id parsing
		// and intent setup.
		loadingDialog.hideDialog();
	}

	public void openDefaultBrowser(String url){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		context.startActivity(intent);
	}
	
	public void intentToNormalDetail(int contentId){
		Intent intent = new Intent();
		intent.setClass(context, DetailActivity.class);
		intent.putExtra("contentId", contentId);
		((Activity)context).startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	
	/**
	 * Unlike intentToNormalDetail, this method parses a string id and sends userId 0 and position
	 * 0. It calls startActivity on the plain context and sets no slide transition.
	 */
	public void openDetailActivity(String contentId){
		Intent intent = new Intent();
		intent.setClass(context, DetailActivity.class);
		intent.putExtra("userId", 0);
		intent.putExtra("contentId", Integer.parseInt(contentId));
		intent.putExtra("position", 0);
		context.startActivity(intent);
	}
	
	public void openImageView(int cur){
		if(info != null){
			List<String> piclist = new ArrayList<String>();
			// Collects each entry's picUrl; optString gives an empty string when the key is
			// absent. An entry that cannot be read as an object is skipped, after its stack trace
			// is printed.
			for(int i=0; i<info.getPicList().length(); i++){
				try {
					piclist.add(info.getPicList().getJSONObject(i).optString("picUrl"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// The array is sized to the full picture count, so skipped entries leave null slots at
			// the end. cur is passed on as the page to open first.
			String[] picArr = new String[info.getPicList().length()];
			piclist.toArray(picArr);
			Intent intent = new Intent();
			intent.setClass(context, ImageViewerActivity.class);
			intent.putExtra("images", picArr);
			intent.putExtra("currentPage", cur);
			((Activity)context).startActivity(intent);
		}else{
			Toast.makeText(context, "没有图片", Toast.LENGTH_SHORT).show();
		}
	}
	
}
