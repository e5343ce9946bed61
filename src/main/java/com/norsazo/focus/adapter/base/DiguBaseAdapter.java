/*
 * Base for list adapters. It holds the backing list, an inflater and an ImageFetcher, and answers
 * count, item and id from the list. Subclasses write getView. Callers fill data through refresh,
 * which clears, appends and redraws, or through addItemLast, which appends without redrawing.
 * handler handles messages with what 103 by showing a share panel for the given ContentInfo.
 */
package com.norsazo.focus.adapter.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.focus.SharePopWindow;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.image.utils.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表adapter基类: 持有数据列表、inflater与图片加载器
 */
public abstract class DiguBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	/**
	 * Never null. getList returns this same list.
	 */
	protected List<T> mInfos = new ArrayList<T>();
	protected LayoutInflater inflater;
	protected ImageFetcher imageFetcher;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 103: 行里的分享按钮,在所在页面的分享面板里分享这条内容;分享失败由 ShareUtils 提示
			if (msg.what == 103) {
				Activity activity = (Activity) mContext;
				// The panel is inflated only once, into the activity's content root. Later shares
				// reuse it.
				if (activity.findViewById(R.id.share_pop) == null) {
					inflater.inflate(R.layout.share_panel, (ViewGroup) activity.findViewById(android.R.id.content));
				}
				new SharePopWindow(activity, null, (ContentInfo) msg.obj, activity.findViewById(R.id.share_pop),
						activity.findViewById(R.id.share_layer)).show();
			}
		}
	};

	public DiguBaseAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		imageFetcher = new ImageFetcher(context);
	}

	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so ids change when rows move.
		return position;
	}

	/**
	 * 追加到列表末尾, null 不做处理
	 */
	public void addItemLast(List<T> datas) {
		// Does not call notifyDataSetChanged. Callers such as the LOADMORE branches call it
		// afterwards.
		if (datas != null) {
			mInfos.addAll(datas);
		}
	}

	/**
	 * 用新数据替换列表并刷新
	 */
	public void refresh(List<T> datas) {
		// Clears first, so refresh(null) leaves an empty list and still redraws.
		mInfos.clear();
		addItemLast(datas);
		notifyDataSetChanged();
	}

	/**
	 * 当前列表本身(不是副本)
	 */
	public List<T> getList() {
		// Edits to the returned list change the adapter's data directly. Call notifyDataSetChanged
		// after editing it.
		return mInfos;
	}

	/**
	 * 清空列表
	 */
	public void reomveAllImage() {
		// Clears without calling notifyDataSetChanged.
		mInfos.clear();
	}
}
