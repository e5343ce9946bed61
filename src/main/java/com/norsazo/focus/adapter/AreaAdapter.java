/*
 * Adapter for an area list with dialing codes, grouped under letter headers. A row shows a header
 * when its pinyin initial differs from the previous row's, so the list must be sorted by pinyin
 * for each letter to form one block. getPositionForSection maps a letter to the first row with
 * that initial. Tapping a row returns its AreaInfo as the areaInfo extra with result code 100 and
 * finishes the hosting activity, so mContext must be an Activity.
 */
package com.norsazo.focus.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.commom.bean.AreaInfo;

public class AreaAdapter extends DiguBaseAdapter<AreaInfo> implements
		SectionIndexer {

	public AreaAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The passed-in view is replaced by a fresh inflation, so its tag is always null and a new
		// holder is built on every call.
		view = ((Activity) mContext).getLayoutInflater().inflate(
				R.layout.choose_area_code_item, null);
		final AreaInfo info = mInfos.get(position);

		ViewHolder viewHolder = null;
		if (view != null && view.getTag() != null) {
			viewHolder = (ViewHolder) view.getTag();
		} else {
			viewHolder = new ViewHolder();
			viewHolder.header = (TextView) view.findViewById(R.id.section);
			viewHolder.areaRow = view.findViewById(R.id.area_row);
			viewHolder.area = (TextView) view.findViewById(R.id.area);
			viewHolder.areaCode = (TextView) view.findViewById(R.id.area_code);
			view.setTag(viewHolder);
		}
		// Both the current and the previous initial are uppercased before comparing; an empty
		// pinyin would throw here.
		char latter = info.getAreaPinyin().toUpperCase().charAt(0);
		final String area = info.getArea();
		final int areaCode = info.getAreaCode();
		// Example: if the previous row is beijing and the current row is baoding, both initials
		// are B and the header is hidden; a following chongqing shows header C.
		if (position == 0) {
			setSection(viewHolder.header, String.valueOf(latter));
		} else {
			AreaInfo preItem = mInfos.get(position - 1);
			String preLatter = preItem.getAreaPinyin().substring(0, 1);
			char preFirstChar = preLatter.toUpperCase().charAt(0);
			if (latter != preFirstChar) {
				setSection(viewHolder.header, String.valueOf(latter));
			} else {
				viewHolder.header.setVisibility(View.GONE);
			}
		}

		viewHolder.area.setText(area);
		// An area code of 86 is shown as +86.
		viewHolder.areaCode.setText("+" + areaCode);
		viewHolder.areaRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.putExtra("areaInfo", info);
				((Activity) mContext).setResult(100, mIntent);
				((Activity) mContext).finish();
				((Activity) mContext).overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});
		return view;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@SuppressLint("DefaultLocale")
	private void setSection(TextView header, String label) {
		header.setText(label.substring(0, 1).toUpperCase());
	}

	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int section) {
		// section is compared as a character code: '#' jumps to the top, and for 'C' the loop
		// returns the first row whose uppercased initial is C, or -1 if none.
		if (section == '#') {
			return 0;
		} else {
			for (int i = 0; i < this.getCount(); i++) {
				AreaInfo item = (AreaInfo) getItem(i);
				String pinyin = item.getAreaPinyin();
				char firstChar = pinyin.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int section) {
		return 0;
	}

	static class ViewHolder {
		TextView header;
		View areaRow;
		TextView area;
		TextView areaCode;
	}
}
