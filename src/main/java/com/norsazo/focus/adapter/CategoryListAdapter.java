/*
 * Adapter for the list of tag categories, showing each category's name and cover image. Rows are
 * recycled through a ViewHolder stored in the view's tag, and the inflater and imageFetcher come
 * from the base adapter. Tapping a row opens SearchChildTagActivity when the category type is 0
 * and TagDetailActivity otherwise, and each target gets its own extras.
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
import com.norsazo.focus.activity.focus.SearchChildTagActivity;
import com.norsazo.focus.activity.focus.TagDetailActivity;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.db.model.CategoryInfo;

/**
 * 关注与推荐针对tag的大类adapter
 */
public class CategoryListAdapter extends DiguBaseAdapter<CategoryInfo> {
	
	public CategoryListAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CategoryInfo info = mInfos.get(position);
		ViewHolder viewHolder = null;
		// A recycled row keeps its holder; only new rows are inflated and wired up.
		if (convertView != null && convertView.getTag() != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.tag_list_item, null);
			viewHolder.tagRow = convertView.findViewById(R.id.tag_row);
			viewHolder.parentNameTV = (TextView) convertView.findViewById(R.id.parent_name);
			viewHolder.coverIV = (ImageView) convertView.findViewById(R.id.cover_pic);
			convertView.setTag(viewHolder);
		}

		viewHolder.parentNameTV.setText(info.getCategoryName());
		// This runs on every bind, so a recycled row's cover is requested again for its new item.
		imageFetcher.loadImage(info.getCategoryImg(), viewHolder.coverIV);

		viewHolder.tagRow.setTag(info.getCategoryId());
		final int categoryId = info.getCategoryId();
		final String cateName = info.getCategoryName();
		final int type = info.getType();
		final int focusId = info.getFocusId();
		// The listener is replaced on each bind and reads captured finals, so a recycled row
		// always opens the item it currently shows.
		viewHolder.tagRow.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            Intent intent = new Intent();
	           
	            if(type == 0) {
	            	intent.setClass(mContext, SearchChildTagActivity.class);
	            	intent.putExtra("categoryId", categoryId);
	            	intent.putExtra("cateName", cateName);
	            } else {
	            	intent.setClass(mContext, TagDetailActivity.class);
	            	// A focusId above zero counts as already followed; for example 0 gives
	            	// isMyFocus false.
	            	intent.putExtra("isMyFocus", focusId > 0);
	            	intent.putExtra("focusId", focusId);
	            	intent.putExtra("tagName", cateName);
	            }
	            // mContext must be an Activity for the transition cast below.
	            mContext.startActivity(intent);
	            ((Activity)mContext).overridePendingTransition(R.anim.slide_right_in,
	                    R.anim.slide_left_out);
	        }
	    });
		return convertView;
	}

    static class ViewHolder {
        View tagRow;
        TextView parentNameTV;
        ImageView coverIV;
    }
}
