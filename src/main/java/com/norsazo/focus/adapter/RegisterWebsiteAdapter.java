/*
 * Shows a grid of websites where the user can tap icons to choose several of them. The list passed
 * to the constructor is kept as the selection, so the caller's own list changes as the user taps.
 * getView marks a site as selected when that list contains it. Each tap on an icon flips the mark,
 * adds the site to the list or removes it, and sends the whole list to the handler as a
 * SELECTED_WEBSITE message.
 */
package com.norsazo.focus.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.lead.RegisterWebsiteActivity;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.db.model.WebsiteInfo;
import com.norsazo.focus.view.DefaultImageView;

import java.util.List;

public class RegisterWebsiteAdapter extends DiguBaseAdapter<WebsiteInfo> {

	private Handler handler;
	private List<WebsiteInfo> infoList;

	public RegisterWebsiteAdapter(final Context context, Handler handler,
			List<WebsiteInfo> list) {
		super(context);
		this.handler = handler;
		this.infoList = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		WebsiteInfo info = mInfos.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_website, null);
			viewHolder.image = (DefaultImageView) convertView
					.findViewById(R.id.item);
			viewHolder.text = (TextView) convertView.findViewById(R.id.text);
			viewHolder.selected = convertView
					.findViewById(R.id.selected);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.text.setText(info.getWebsitename());
		// The mark is worked out from list membership on every bind, so recycled cells always
		// match the current selection.
		viewHolder.selected.setVisibility(infoList.contains(info) ? View.VISIBLE : View.GONE);
		imageFetcher.loadImage(info.getWebsiteImg(), viewHolder.image);
		viewHolder.image.setOnClickListener(new ImageClick(viewHolder, info));
		return convertView;
	}

	static class ViewHolder {
		View selected;
		DefaultImageView image;
		TextView text;
	}

	class ImageClick implements View.OnClickListener {
		private ViewHolder viewHolder;
		private WebsiteInfo info;

		public ImageClick(ViewHolder viewHolder, WebsiteInfo info) {
			this.viewHolder = viewHolder;
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			// The tap reads the mark's current visibility to decide whether to add or remove. This
			// relies on getView having set that visibility to match the list.
			if (viewHolder.selected.getVisibility() == View.GONE) {
				viewHolder.selected.setVisibility(View.VISIBLE);
				infoList.add(info);
			} else {
				viewHolder.selected.setVisibility(View.GONE);
				if (infoList.contains(info)) {
					infoList.remove(info);
				}
			}
			// The whole list goes out after every tap, even when nothing was removed, so the
			// receiver always gets the current selection.
			handler.sendMessage(handler.obtainMessage(RegisterWebsiteActivity.SELECTED_WEBSITE, infoList));
		}
	}
}
