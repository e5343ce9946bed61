/*
 * Builds one grid cell per FocusTagInfo, inflating a fresh view on every getView call instead of
 * reusing convertView. Cells are one third of the screen height left after the header, footer,
 * status bar and a 20px margin. An item with a type shows its name, either a cover image or
 * HTML-stripped text, and a background from avgColor, with extra handling for the "local" (weather
 * from shared preferences) and "weixin" types. A null item, or one without a type, becomes an "add
 * more" cell. The info is stored as the tag of both the grid and the row so callers can read it
 * back; exchange swaps two items in place.
 */
package com.norsazo.focus.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.focus.FocusApplication;
import com.norsazo.focus.R;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.db.model.FocusTagInfo;
import com.norsazo.focus.image.utils.ImageWorker;
import com.norsazo.focus.utils.StringUtils;
import com.norsazo.focus.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FocusTagAdapter extends DiguBaseAdapter<FocusTagInfo> {

	/**
	 * These fields are overwritten on each initView, so they point at the children of the most
	 * recently built cell only.
	 */
	private View grid;
	private TextView contentTitle;
	private ImageView contentPic;
	private TextView tagName;
	private ImageView addMore;
	private ImageView wechatIcon;
	private ImageView wechatFocusIcon;
	private TextView contentTV;
	private ImageView deleteBtn;
	private TextView weatherTV;
	private Handler handler = new Handler();

	public FocusTagAdapter(Context mContext) {
		super(mContext);
		
	}

	/**
	 * Swaps two entries by inserting the other item at each index and removing the element pushed
	 * one step right. For [A,B,C], exchange(0,2) gives [C,A,B,C], then [C,B,C], then [C,B,A,C],
	 * then [C,B,A]. The size is unchanged and no change notification is sent here.
	 */
	public void exchange(int starPostion, int endPosition) {
		Object endObject = getItem(endPosition);
		Object startObject = getItem(starPostion);
		mInfos.add(starPostion, (FocusTagInfo) endObject);
		mInfos.remove(starPostion + 1);
		mInfos.add(endPosition, (FocusTagInfo) startObject);
		mInfos.remove(endPosition + 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FocusTagInfo info = mInfos.get(position);
		// convertView is ignored, so each call costs a full inflation.
		return initView(info);
	}

	public View initView(final FocusTagInfo info) {
		final View convertView = LayoutInflater.from(mContext).inflate(R.layout.focus_tag_item, null);
		grid = convertView.findViewById(R.id.grid);
		contentTitle = (TextView) convertView.findViewById(R.id.content_text);
		contentPic = (ImageView) convertView.findViewById(R.id.content_pic);
		tagName = (TextView) convertView.findViewById(R.id.tag_name);
		addMore = (ImageView) convertView.findViewById(R.id.add_more);
		wechatIcon = (ImageView) convertView.findViewById(R.id.wechat_icon);
		wechatFocusIcon = (ImageView) convertView.findViewById(R.id.wechat_focsu_icon);
		contentTV = (TextView) convertView.findViewById(R.id.content);
		deleteBtn = (ImageView) convertView.findViewById(R.id.delete_icon);
		weatherTV = (TextView) convertView.findViewById(R.id.weather_view);
		
		// Integer division truncates; with screenHeight 1920, head 150, foot 130 and status bar
		// 75, the result is (1920-150-130-20-75)/3 = 515.
		int gridHeight = (Constant.screenHeight
				- UIUtils.headHeight() - UIUtils.footHeight() - 20 - Constant.statusBarHeight)/3;
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, gridHeight);
		grid.setLayoutParams(lp);
		
		if (info != null && info.getType() != null) {

			tagName.setText(info.getFocusTagName());
			// Province, city, weather and temperature come from the "digufocus" preferences, and
			// missing keys read as empty strings. The weather view is hidden only for other types.
			if (info.getType().equals("local")) {
				SharedPreferences sp = FocusApplication.getInstance().getSharedPreferences("digufocus", Context.MODE_PRIVATE);
				String weather = sp.getString("weather", "");
				String temp = sp.getString("temp", "");
				tagName.setText(sp.getString("province", "") + " " + sp.getString("city", ""));
				contentTitle.setText(weather + " " + temp);
				contentTitle.setVisibility(View.VISIBLE);
			} else {
				weatherTV.setVisibility(View.GONE);
			}
			
			// An empty cover URL shows the stripped text instead; a loaded cover slides in through
			// the callback, and a load error leaves the view as it is.
			if (info.getFrontCoverUrl().equals("")) {
				contentTV.setVisibility(View.VISIBLE);
				String content = info.getContent();
				content = delContentString(content);
				contentTV.setText(content);
			} else {
				imageFetcher.loadImage(info.getFrontCoverUrl(), contentPic, new ImageWorker.Callback() {
					@Override
					public void onImageLoaded(ImageView imageView, String url) {
						if(info != null) {
							imageView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_top_in));
						}
					}
					@Override
					public void onImageError(ImageView imageView, String uri, Throwable error) {
					}
				});
			}
			try {
				// Only a value of exactly six characters is used, prefixed with '#', so "ff8800"
				// becomes #ff8800. A non-hex value makes parseColor throw, the error is caught,
				// and the layout background stays.
				if(!info.getAvgColor().equals("") && info.getAvgColor().length() == 6) {
					try {
						grid.setBackgroundColor(Color.parseColor("#" + info.getAvgColor()));
					}catch(Exception e){
						e.printStackTrace();
					}
				} 
			}catch(Exception e){
				e.printStackTrace();
			}
			try {
				// This runs after the avgColor step, so a weixin cell always ends up with its
				// fixed background. Its text is the "tag" of each object in the includeTags JSON
				// array joined by commas, so [{"tag":"a"},{"tag":"b"}] gives "a,b"; unparsable
				// JSON gives an empty string.
				if (info.getType().equals("weixin")) {
					wechatFocusIcon.setVisibility(View.VISIBLE);
					tagName.setPadding(UIUtils.dip2px(45), UIUtils.dip2px(10), UIUtils.dip2px(10), UIUtils.dip2px(10));
					grid.setBackgroundColor(Color.parseColor("#57c331"));
					String includeTags = "";
					if (!TextUtils.isEmpty(info.getIncludeTags())) {
						JSONArray arr;
						try {
							arr = new JSONArray(info.getIncludeTags());
						} catch (JSONException e) {
							arr = new JSONArray();
						}
						int count = arr.length();
						for(int j = 0; j < count; j++) {
							JSONObject json = arr.optJSONObject(j);
							if(j+1 == count) {
								includeTags +=json.optString("tag");
							}else {
								includeTags +=json.optString("tag") + ",";
							}
						}
					}
					contentTV.setText(includeTags);
					contentTV.setVisibility(View.VISIBLE);
					tagName.setText(info.getFocusTagName());
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			grid.setTag(info);
			convertView.setTag(info);
		} else {
			// Placeholder cell: both tags are null, so a reader of the tag can tell it apart from
			// a real item.
			contentTitle.setVisibility(View.GONE);
			tagName.setVisibility(View.GONE);
			addMore.setVisibility(View.VISIBLE);
			contentPic.setBackgroundResource(R.drawable.add_more_bg);
			if (grid != null) {
				grid.setTag(null);
			}
			convertView.setTag(null);
		}
		return convertView;
	}

	
	/**
	 * Exposed as static so code elsewhere can strip content the same way the cells do.
	 */
	public static String delContentString(String content) {
		return StringUtils.removeContentHtml(content);
	}

}
