/*
 * Drives a two-level province and city picker made of two ListViews on the hosting activity. A
 * province-level adapter (isParent true) loads a province's cities through CityManager when a row
 * is tapped. It then installs a city-level adapter on the city list, swaps which list is visible
 * and stores the province name as the province list's tag. A city-level adapter returns the city
 * and that stored province with result code 100 and finishes. Each constructor sets the back
 * button's listener again, so the listener from the most recently built adapter is the active one.
 */
package com.norsazo.focus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.db.manager.CityManager;
import com.norsazo.focus.utils.UIUtils;

import java.util.List;

public class CityAdapter extends BaseAdapter {

    private List<String> list;

    private Context context;

    /**
     * True for the province list and false for a city list; this decides both what a row tap does
     * and how back behaves.
     */
    private boolean isParent;
    
    private View backBtn;
    private ListView cityListView;
    private ListView provinceListView;
	
    public CityAdapter(Context context, List<String> list, boolean isParent) {
    	this.list = list;
    	this.context = context;
    	this.isParent = isParent;
    	// The context must be an Activity whose layout contains these ids; the views are looked up
    	// again for every adapter built.
    	backBtn = ((Activity)context).findViewById(R.id.back_btn);
    	cityListView = (ListView) ((Activity)context).findViewById(R.id.city_list);
    	provinceListView = (ListView)((Activity)context).findViewById(R.id.province_list);
        backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At province level, or while the province list is visible, back closes the
				// screen; otherwise it hides the city list and shows the province list again.
				if(isParent || provinceListView.getVisibility() == View.VISIBLE) {
					((Activity) context).finish();
				} else {
					cityListView.setVisibility(View.GONE);
					provinceListView.setVisibility(View.VISIBLE);
				}
			}
		});
    }
    
    @Override
    public Object getItem(int position) {
		return list.get(position);
	}
    
    @Override
	public View getView(int position, View view, ViewGroup parent) {
		// The passed-in view is replaced by a fresh inflation, so a new holder is built on every
		// call.
		view = ((Activity)context).getLayoutInflater().inflate(R.layout.common_list_item, null);

        ViewHolder viewHolder = null;
        if (view != null && view.getTag() != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            viewHolder = new ViewHolder();
            viewHolder.cityRow = view.findViewById(R.id.row);
            viewHolder.nameTv = (TextView) view.findViewById(R.id.name);
            view.setTag(viewHolder);
        }
        
        final String name = list.get(position);
        viewHolder.nameTv.setText(name);
        
        // With 3 items, row 0 gets the top background and a 10dp top margin, row 1 the middle one,
        // and row 2 the bottom one with a 10dp bottom margin; a single item fails both getCount()
        // > 1 checks and gets the middle background with no margins.
        if (position == 0 && getCount() > 1) {
			// first item
        	viewHolder.cityRow.setBackgroundResource(R.drawable.block_top_bg_btn) ;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// dip2px converts 10 density-independent pixels to pixels.
			lp.topMargin = UIUtils.dip2px(10);
			lp.bottomMargin = 0;
			viewHolder.cityRow.setLayoutParams(lp);
        } else if(position == getCount() - 1 && getCount() > 1){
				// last item
        	viewHolder.cityRow.setBackgroundResource(R.drawable.block_bottom_bg_btn) ;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = UIUtils.dip2px(10);
			lp.topMargin = 0;
			viewHolder.cityRow.setLayoutParams(lp);
        }else {
        	viewHolder.cityRow.setBackgroundResource(R.drawable.block_mid_bg_btn) ;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = 0;
			lp.bottomMargin = 0;
			viewHolder.cityRow.setLayoutParams(lp);
        }
        
        viewHolder.cityRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(isParent){
            		List<String> cityList = CityManager.getInstance(context).getCity(name);
            		// Building this child adapter also moves the back button's listener to it, so
            		// back now returns to the province list.
            		CityAdapter adapter = new CityAdapter(context, cityList, false);
            		cityListView.setAdapter(adapter);
            		cityListView.setVisibility(View.VISIBLE);
            		provinceListView.setVisibility(View.GONE);
            		// The province name stored here is read back when a city is tapped, so this
            		// tag must be set before any city row can be tapped.
            		provinceListView.setTag(name);
            	} else {
                  Intent intent = new Intent();
                  intent.putExtra("city", name);
                  intent.putExtra("province", provinceListView.getTag().toString());
                  ((Activity)context).setResult(100, intent);
                  ((Activity)context).finish();
            	}
            }
        });
		return view;
	}

    static class ViewHolder {
    	View cityRow;
    	TextView nameTv;
    }

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
}
