/*
 * Shows a user's magazines with name, description, article count and latest image, and opens the
 * magazine detail screen when a row is tapped. The owner uid given to the constructor is sent
 * along with the tapped MagazineInfo.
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
import com.norsazo.focus.activity.person.MyMagazineDetailActivity;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.db.model.MagazineInfo;

/**
 * 杂志列表, 点击进入杂志详情
 */
public class MagazineListAdapter extends DiguBaseAdapter<MagazineInfo> {

	/** 杂志所属用户 */
	private int uid;

	public MagazineListAdapter(Context context, int uid) {
		super(context);
		this.uid = uid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so that the click listener captures this row's item.
		final MagazineInfo info = mInfos.get(position);
		ViewHolder viewHolder;
		if (convertView != null && convertView.getTag() != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.magazine_list_item, null);
			viewHolder.magazineRow = convertView.findViewById(R.id.magazine_row);
			viewHolder.lastImg = (ImageView) convertView.findViewById(R.id.last_img);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.desc = (TextView) convertView.findViewById(R.id.desc);
			viewHolder.contentCount = (TextView) convertView.findViewById(R.id.content_count);
			convertView.setTag(viewHolder);
		}
		viewHolder.name.setText(info.getName());
		viewHolder.desc.setText(info.getDesc());
		// A count of 12 shows as "12篇".
		viewHolder.contentCount.setText(info.getContentCount() + "篇");
		imageFetcher.loadImage(info.getLastImg(), viewHolder.lastImg);
		// A new listener on each bind, so a recycled row opens the right magazine.
		viewHolder.magazineRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyMagazineDetailActivity.class);
				intent.putExtra(MyMagazineDetailActivity.MAGAZINEINFO, info);
				intent.putExtra(MyMagazineDetailActivity.USERID, uid);
				// The cast on the next line needs the adapter's context to be an Activity. Any
				// other context throws ClassCastException.
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.translate_scale_out);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		View magazineRow;
		ImageView lastImg;
		TextView name;
		TextView desc;
		TextView contentCount;
	}
}
