/*
 * Lists a JSONArray of objects, each row showing the "img" image and the "tag" label at a fixed
 * 80dp height, with an overlay shown when "isSelect" is true. A new row is inflated on every call,
 * and the inflater is taken from the context cast to Activity, so the context must be an Activity.
 */
package com.norsazo.focus.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.image.utils.ImageFetcher;
import com.norsazo.focus.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodItemAdapter extends BaseAdapter{
	private Context context;
	private JSONArray list;
	private ImageFetcher imageFetcher;
		
	private LinearLayout.LayoutParams lp;
	
	public FoodItemAdapter(Context context,JSONArray list) {
		this.list = list;
		this.context = context;
		imageFetcher = new ImageFetcher(context);
		// One params object is shared by every row.
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(80));
	}
	
	@Override
	public int getCount() {
		return list.length();
	}

	@Override
	public Object getItem(int position) {
		// An index with no entry makes JSONArray.get throw, so this returns null.
		Object one = null;
		try {
			one = list.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return one;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = ((Activity) context).getLayoutInflater().inflate(R.layout.complete_food_item, null);
		try {
			// An entry that is not an object throws here, and the row is returned unfilled.
			final JSONObject item = list.getJSONObject(position);
			TextView tv = (TextView) view.findViewById(R.id.name);
			ImageView iv = (ImageView) view.findViewById(R.id.cover);
			View ll = view.findViewById(R.id.item);
			View layer = view.findViewById(R.id.layer);
			ll.setLayoutParams(lp);
			imageFetcher.loadImage(item.optString("img"), iv);
			tv.setText(item.optString("tag"));
			// Only selected rows get the overlay and carry their JSON object as the tag; other
			// rows have no tag.
			if (item.optBoolean("isSelect")) {
				layer.setVisibility(View.VISIBLE);
				view.setTag(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}
}
