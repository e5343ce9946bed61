/*
 * Shows each RolesInfo as an image with text and a selection marker, and lets the user select up
 * to three by tapping the image. The ids of selected questions live in rolesIdList. getView reads
 * that list to restore the marker on recycled rows, and ImageClick updates it on every tap. After
 * each accepted tap, the whole list is posted to the Handler given to the constructor as message
 * 100.
 */
package com.norsazo.focus.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsazo.focus.R;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.commom.bean.RolesInfo;

import java.util.ArrayList;
import java.util.List;

public class RolesAdapter extends DiguBaseAdapter<RolesInfo> {

	private Handler handler;
	/**
	 * Question ids of the selected rows, in tap order; ImageClick never lets it grow past three
	 * entries.
	 */
	List<Integer> rolesIdList = new ArrayList<Integer>();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RolesInfo info = mInfos.get(position);
		RolesHolder viewHolder;
		if (convertView == null) {
			viewHolder = new RolesHolder();
			convertView = inflater.inflate(R.layout.item_roles, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.item);
			viewHolder.text = (TextView) convertView.findViewById(R.id.text);
			viewHolder.selectedView = (ImageView) convertView.findViewById(R.id.selected_bg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RolesHolder) convertView.getTag();
		}
		viewHolder.text.setText(info.getQuestion());
		// The marker comes from the list rather than from the recycled view, so a reused row never
		// shows the previous row's selection.
		viewHolder.selectedView.setVisibility(rolesIdList.contains(info.getQuestionId()) ? View.VISIBLE : View.GONE);
		imageFetcher.loadImage(info.getImg(), viewHolder.image);
		viewHolder.image.setOnClickListener(new ImageClick(viewHolder, info, mContext));
		return convertView;
	}

	class ImageClick implements View.OnClickListener {
		private RolesHolder viewHolder;
		private RolesInfo info;
		private Context context;

		public ImageClick(RolesHolder viewHolder, RolesInfo info, Context context) {
			this.viewHolder = viewHolder;
			this.info = info;
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			if (viewHolder.selectedView.getVisibility() == View.GONE) {
				// A fourth selection is refused with a toast and no message is sent. For example,
				// with ids 4, 7 and 9 already chosen, tapping another row changes nothing.
				if (rolesIdList.size() >= 3) {
					Toast.makeText(context, "最多只能选择3个", Toast.LENGTH_SHORT).show();
					return;
				}
				viewHolder.selectedView.setVisibility(View.VISIBLE);
				rolesIdList.add(info.getQuestionId());
			} else {
				int questionId = info.getQuestionId();
				if (rolesIdList.contains(questionId)) {
					// Removes by index found through indexOf, so the id is never taken as a list
					// position, as remove(int) would do with the raw int.
					rolesIdList.remove(rolesIdList.indexOf(questionId));
					viewHolder.selectedView.setVisibility(View.GONE);
				}
			}
			// The message carries the list object itself, not a snapshot, so later taps change
			// what the receiver holds.
			handler.sendMessage(handler.obtainMessage(100, rolesIdList));
		}

	}

	public RolesAdapter(Context context, Handler handler) {
		super(context);
		this.handler = handler;
	}

	static class RolesHolder {
		TextView text;
		ImageView image;
		ImageView selectedView;
	}

}
