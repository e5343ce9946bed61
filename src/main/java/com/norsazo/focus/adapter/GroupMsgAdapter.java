/*
 * Renders group join requests with the requester's avatar, a message, and either a status label or
 * agree and refuse buttons. getView uses isMe and curStatus to decide which controls show. Each
 * button gets a DealClick that carries the row's info and the status to submit. DealClick sends
 * dealAddGroupRequest and, on success, sets curStatus on that same info object and redraws, so the
 * row switches from buttons to the label.
 */
package com.norsazo.focus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsazo.focus.R;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.clickEvent.ToProfileClick;
import com.norsazo.focus.commom.bean.GroupMsgInfo;
import com.norsazo.focus.commom.http.DataLoader;
import com.norsazo.focus.utils.UrlUtility;

import java.util.HashMap;

/**
 * 入群申请列表. curStatus 0 待处理, 1 已同意, 2 已拒绝; 别人的待处理申请可以同意或拒绝
 */
public class GroupMsgAdapter extends DiguBaseAdapter<GroupMsgInfo> {

	/**
	 * Also the value written into curStatus and sent as the status parameter.
	 */
	private static final int AGREE = 1;
	private static final int REFUSE = 2;

	public GroupMsgAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupMsgInfo info = mInfos.get(position);
		ViewHolder viewHolder;
		// A recycled view is reused only if it carries a holder tag; otherwise a new one is
		// inflated.
		if (convertView != null && convertView.getTag() != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.group_msg_item, null);
			viewHolder.headPic = (ImageView) convertView.findViewById(R.id.head_pic);
			viewHolder.msgText = (TextView) convertView.findViewById(R.id.msg_text);
			viewHolder.status = (TextView) convertView.findViewById(R.id.status);
			viewHolder.agreeBtn = convertView.findViewById(R.id.agree_btn);
			viewHolder.refuseBtn = convertView.findViewById(R.id.refuse_btn);
			convertView.setTag(viewHolder);
		}
		imageFetcher.loadImage(info.getFromUserHead(), viewHolder.headPic);
		// Tapping the avatar opens the requester's profile.
		viewHolder.headPic.setOnClickListener(new ToProfileClick(mContext, info.getFromUserId()));
		if (info.getIsMe()) {
			viewHolder.msgText.setText("你申请加入 " + info.getGroupName());
		} else {
			viewHolder.msgText.setText(info.getFromUserName() + " 申请加入 " + info.getGroupName());
		}
		// Someone else's request with curStatus 0 shows the buttons. Your own request with status
		// 0 shows the waiting label instead.
		boolean canDeal = !info.getIsMe() && info.getCurStatus() == 0;
		viewHolder.agreeBtn.setVisibility(canDeal ? View.VISIBLE : View.GONE);
		viewHolder.refuseBtn.setVisibility(canDeal ? View.VISIBLE : View.GONE);
		viewHolder.status.setVisibility(canDeal ? View.GONE : View.VISIBLE);
		// Any status other than 1 or 2 shows the waiting text. The label is hidden whenever the
		// buttons are shown.
		if (info.getCurStatus() == AGREE) {
			viewHolder.status.setText("已同意");
		} else if (info.getCurStatus() == REFUSE) {
			viewHolder.status.setText("已拒绝");
		} else {
			viewHolder.status.setText("等待验证");
		}
		// Listeners are set on every bind, because a recycled row still holds the previous item's
		// listeners.
		viewHolder.agreeBtn.setOnClickListener(new DealClick(info, AGREE));
		viewHolder.refuseBtn.setOnClickListener(new DealClick(info, REFUSE));
		return convertView;
	}

	/**
	 * 把同意或拒绝提交到服务器, 成功后更新这条申请的状态
	 */
	class DealClick implements View.OnClickListener {
		private GroupMsgInfo info;
		private int status;

		public DealClick(GroupMsgInfo info, int status) {
			this.info = info;
			this.status = status;
		}

		@Override
		public void onClick(View v) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method", "dealAddGroupRequest");
			params.put("requestId", String.valueOf(info.getId()));
			params.put("status", String.valueOf(status));
			String url = UrlUtility.getUrl("http://api.focusapp.example/focus/group", params);
			new DataLoader().getData(url, mContext, new DataLoader.DataListener() {

				@Override
				public void onFinish(String source) {
					// Only the local object changes after the server succeeds. The list is not
					// fetched again.
					info.setCurStatus(status);
					notifyDataSetChanged();
				}

				@Override
				public void onFail(String source) {
					// On failure the status is unchanged, so the buttons stay.
					Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	static class ViewHolder {
		ImageView headPic;
		TextView msgText;
		TextView status;
		View agreeBtn;
		View refuseBtn;
	}
}
