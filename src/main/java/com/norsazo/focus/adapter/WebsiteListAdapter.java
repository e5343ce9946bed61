/*
 * Shows recommended websites with name and image. Tapping opens TagDetailActivity for that site,
 * passing the WebsiteInfo, its name as tagName, and isMyFocus set to false.
 */
package com.norsazo.focus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.focus.TagDetailActivity;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.db.model.WebsiteInfo;

/**
 * 分类下推荐的网站列表, 点击进入该网站的内容列表
 */
public class WebsiteListAdapter extends DiguBaseAdapter<WebsiteInfo> {

	public WebsiteListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so that the click listener captures this row's site.
		final WebsiteInfo info = mInfos.get(position);
		ViewHolder viewHolder;
		if (convertView != null && convertView.getTag() != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.website_list_item, null);
			viewHolder.websiteRow = convertView.findViewById(R.id.website_row);
			viewHolder.websiteImg = (ImageView) convertView.findViewById(R.id.website_img);
			viewHolder.websiteName = (TextView) convertView.findViewById(R.id.website_name);
			convertView.setTag(viewHolder);
		}
		viewHolder.websiteName.setText(info.getWebsitename());
		imageFetcher.loadImage(info.getWebsiteImg(), viewHolder.websiteImg);
		// A new listener on each bind, so a recycled row opens the right site.
		viewHolder.websiteRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TagDetailActivity.class);
				intent.putExtra("websiteInfo", info);
				intent.putExtra("tagName", info.getWebsitename());
				intent.putExtra("isMyFocus", false);
				// The cast below needs the context to be an Activity.
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		View websiteRow;
		ImageView websiteImg;
		TextView websiteName;
	}
}
