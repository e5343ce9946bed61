/*
 * Finds nearby users. LocationTools reports a fix or a failure to handler, a fix triggers a nearby
 * request with its coordinates, and the returned users fill a new UserListAdapter. loading stays
 * visible until the location fails, the request fails or the response arrives. emptyView covers
 * failures and empty results, except that a parse exception is only logged. onDestroy asks
 * LocationTools to stop its updates.
 */
package com.norsazo.focus.activity.person;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.adapter.UserListAdapter;
import com.norsazo.focus.commom.LocationTools;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.db.model.UserInfo;
import com.norsazo.focus.utils.UrlUtility;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 雷达:定位后查找附近的人,可加为好友
 */
public class RadarActivity extends BaseActivity implements View.OnClickListener {
	Context context;
	private View backBtn, loading, emptyView;
	private ListView friendList;
	private LocationTools locationTools;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages with any other what value are ignored.
			if (msg.what == LocationTools.LOCATION_OK) {
				findNearby((Location) msg.obj);
			} else if (msg.what == LocationTools.LOCATION_FAIL) {
				loading.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				Toast.makeText(context, "无法获取位置", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radar);
		context = this;
		backBtn = findViewById(R.id.back_btn);
		loading = findViewById(R.id.loading_ll);
		emptyView = findViewById(R.id.empty_content_view);
		friendList = (ListView) findViewById(R.id.friends_listview);
		backBtn.setOnClickListener(this);
		locationTools = new LocationTools(context, handler, false);
		locationTools.initLocation();
	}

	private void findNearby(Location location) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "nearby");
		params.put("lat", String.valueOf(location.getLatitude()));
		params.put("lng", String.valueOf(location.getLongitude()));
		// lat and lng are the decimal text of the doubles, for example 31.2 and 121.5; the avatar
		// size is the same fixed value on every request.
		params.put("headPicSize", "100");
		new DataLoader().getData(UrlUtility.getUrl("http://api.newsreader.example/focus/findFriends", params), context,
				new DataLoader.DataListener() {
					@Override
					public void onFinish(String source) {
						loading.setVisibility(View.GONE);
						try {
							List<UserInfo> list = UserInfo.parseJSONArrayToList(new JSONObject(source).optJSONArray("list"));
							// A null or empty list shows the empty view and leaves the list
							// without an adapter.
							if (list == null || list.size() == 0) {
								emptyView.setVisibility(View.VISIBLE);
								return;
							}
							// Each response builds a new adapter and sets it on the list,
							// replacing any earlier one.
							UserListAdapter adapter = new UserListAdapter(context, InviteFriendResultActivity.FROMNAME);
							adapter.addItemLast(list);
							friendList.setAdapter(adapter);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(String source) {
						loading.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy, matching the initLocation call made in onCreate.
		locationTools.removeUpdate();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
			overridePendingTransition(R.anim.translate_scale_in, R.anim.slide_right_out);
		}
	}
}
