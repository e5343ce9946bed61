/*
 * Shows a paged feed of DynamicInfo items in an XListView whose header row holds the current date
 * and weather text. onCreate builds the adapter and header, then asks DynamicInfoManager for the
 * first page. The manager replies through handler, and pull-to-refresh and load-more use the same
 * call with a different action code. The time of the last item received is kept in lastdynamicTime
 * and is the cursor for the next load-more request; refresh clears it. weatherHandler fills the
 * header from a JSON message when it receives one.
 */
package com.norsazo.focus.activity.message;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.adapter.DynamicListAdapter;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.commom.LocationTools;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.db.manager.DynamicInfoManager;
import com.norsazo.focus.db.model.DynamicInfo;
import com.norsazo.focus.db.model.ResultDTO;
import com.norsazo.focus.utils.TimeUtils;
import com.norsazo.focus.view.pullAndLoad.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class DynamicActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener
{
    private LocationTools								locationTools;
    private DynamicListAdapter							adapter;
    private DataLoader									dataLoader;
    private float										lastWeatherTime;
    private TextView									date;
    Context												context;
    private View									backBtn;
    private String										weatherNum;
    private String										oProvince;
    private String										oCity;
    private String										oWeather;
    private String										oTemp;
    private String										oWeatherNum;
    /**
     * Paging cursor: the dynamic time of the last item from the most recent non-empty page. It
     * starts empty, and onRefresh resets it to empty.
     */
    private String										lastdynamicTime = "";
    /**
     * Action code sent with each request; the reply's msg.what carries it back, so handler knows
     * whether to replace the list or append to it.
     */
    private int											actionType = DynamicInfoManager.LOAD;
    private TextView									weatherTV;
    private TextView									tempTV;
    private View										loading;
    /**
     * Page size requested on every call.
     */
    private int											count = 20;
    private XListView									mAdapterView;
    private View                                        weatherView;
    /**
     * Receives pages from DynamicInfoManager.getDynamic; the reply's what selects the action and
     * obj holds a ResultDTO whose payload is the list.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Hidden on every reply, including empty or null ones, so the spinner goes away once
            // the first response arrives.
            loading.setVisibility(View.GONE);
        	ResultDTO<List<DynamicInfo>> result = (ResultDTO<List<DynamicInfo>>)msg.obj;
        	List<DynamicInfo> list = result != null ? result.getObj() : null;
            if (list != null && list.size() > 0)
            {
                // Moves the cursor forward before the switch, so a following load-more continues
                // after this page whichever action produced it.
                lastdynamicTime = list.get(list.size()-1).getDynamicTime();
                switch (msg.what)
                {
                case DynamicInfoManager.REFRESH:
                    // Refresh replaces the adapter contents with this page; load-more and the
                    // initial load append instead.
                    adapter.refresh(list);
                    mAdapterView.stopRefresh();
                    break;
                case DynamicInfoManager.LOADMORE:
                	adapter.addItemLast(list);
                	mAdapterView.stopLoadMore(XListView.LOAD_NORMAL);
                	break;
                case DynamicInfoManager.LOAD:
                	adapter.addItemLast(list);
                	adapter.notifyDataSetChanged();
            	    break;
            	default:
            		break;
                }
                }
            else
            {
                // A null or empty page ends both gestures whatever action was requested, and marks
                // the list as having nothing more to load.
                mAdapterView.stopLoadMore(XListView.LOAD_NO_MORE);
                mAdapterView.stopRefresh();
            }
        }
    };
    Handler weatherHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            // Only Weather_OK is handled and other codes are ignored. With province A, city B and
            // weather C, the first view reads "A-B C".
            case LocationTools.Weather_OK:
                JSONObject json = (JSONObject) msg.obj;
                if (json != null)
                {
                    weatherTV.setText(json.optString("province") + "-" + json.opt("city")+ " " + json.opt("weather"));
                    tempTV.setText(json.optString("temp"));
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic);
        context = this;
        adapter = new DynamicListAdapter(context);
        // Inflated before initViews, because that method looks up the weather, temperature and
        // date views inside this header.
        weatherView = LayoutInflater.from(this).inflate(R.layout.dynamic_weather, null);
        dataLoader = new DataLoader();
        initViews();
        initAdapter(adapter, true, true);
        // Initial request with the LOAD action and an empty cursor; its reply appends and notifies
        // the adapter without touching the pull state.
        DynamicInfoManager.getInstance(context).getDynamic(handler, actionType, lastdynamicTime, count);
    }

	private void initAdapter(DiguBaseAdapter<DynamicInfo> adapter,boolean isPullLoad, boolean isRefresh)
    {
    	mAdapterView = (XListView) findViewById(R.id.list_view);
    	// The header is added before setAdapter so the date and weather row sits above the feed.
    	mAdapterView.addHeaderView(weatherView);
    	mAdapterView.setPullLoadEnable(isPullLoad);
    	mAdapterView.setPullRefreshEnable(isRefresh);
    	mAdapterView.setXListViewListener(this);
    	mAdapterView.setAdapter(adapter);
    }

    public void initViews()
    {
        backBtn = findViewById(R.id.back_btn);
        loading = findViewById(R.id.loading_ll);
        weatherTV = (TextView) weatherView.findViewById(R.id.weather_text);
        tempTV = (TextView) weatherView.findViewById(R.id.temp_text);
        date = (TextView)weatherView.findViewById(R.id.date); 
        backBtn.setOnClickListener(this);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        // Year.month.day date followed by the weekday from TimeUtils, both worked out once when
        // the screen is built.
        date.setText(sdf.format(new Date())+" "+TimeUtils.getWeekDay(new Date()));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onClick(View v)
    {
        if (v == backBtn)
        {
            finish();
            overridePendingTransition(R.anim.translate_scale_in, R.anim.slide_right_out);
        }

    }

    class DLocationListener implements LocationListener
    {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {

        }

        @Override
        public void onProviderEnabled(String provider)
        {

        }

        @Override
        public void onProviderDisabled(String provider)
        {
        }

        @Override
        public void onLocationChanged(Location mLocation)
        {


        }
    }

	@Override
	public void onHideSoftKeyboard() {
		
	}

	@Override
	public void onRefresh() {
		// Clearing the cursor makes the request start from the same point as the initial load; the
		// reply then replaces the list.
		actionType = DynamicInfoManager.REFRESH;
    	lastdynamicTime = "";
		DynamicInfoManager.getInstance(context).getDynamic(handler, actionType, lastdynamicTime, count);	
	}

	@Override
	public void onLoadMore() {
		// Keeps the current cursor, so the request asks for items after the last one shown.
		actionType = DynamicInfoManager.LOADMORE;
        DynamicInfoManager.getInstance(context).getDynamic(handler, actionType, lastdynamicTime, count);	
	}
}
