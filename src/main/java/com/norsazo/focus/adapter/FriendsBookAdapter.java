/*
 * Binds contact rows for a letter-indexed friend list. Each row gets a letter header above the
 * first contact of each initial, and its click action depends on the type given at construction.
 * Type 0 opens a profile, and types 2 and 3 open a chat and close the current screen. Type 1 turns
 * rows into a multi-select whose choices are mirrored into a member strip on the host activity. In
 * that mode the strip's tag holds the comma-terminated id string: getView rereads it for every row
 * and the click handler writes it back, so the tag is the shared record of the selection.
 */
package com.norsazo.focus.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.group.GroupChatActivity;
import com.norsazo.focus.activity.group.addMemberActivity;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.clickEvent.ToProfileClick;
import com.norsazo.focus.db.model.UserInfo;
import com.norsazo.focus.utils.UIUtils;

/**
 * 
 * 通讯录列表Adapter
 * 
 */
public class FriendsBookAdapter extends DiguBaseAdapter<UserInfo> implements SectionIndexer{

	/**
	 * Chooses the click behavior in getView: 0 profile, 1 multi-select, 2 and 3 chat; any other
	 * value leaves rows without a click listener.
	 */
	private int type=0;
	//添加成员到群的时候需要
	private LinearLayout memberList;
	/**
	 * Selected ids, each followed by a comma, e.g. "12,34,"; refreshed from the member strip's tag
	 * on every type-1 bind.
	 */
	private String userIds="";
	/**
	 * Head picture URLs of the selected members in selection order, each followed by a comma.
	 */
	private String headPics="";
	/**
	 * Placeholder shown while no member is selected; looked up on the host activity during a
	 * type-1 bind.
	 */
	private View blank;

	public FriendsBookAdapter(Context context,int _type) {
		super(context);
		type=_type;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// mContext must be an Activity, since its inflater here and its views later are reached
		// through this cast.
		convertView =((Activity) mContext).getLayoutInflater().inflate(R.layout.friends_book_row, null);
		ViewHolder viewHolder;
		final UserInfo info = mInfos.get(position);
		if(convertView != null && convertView.getTag()!=null){
			viewHolder = (ViewHolder) convertView.getTag();
		}else{
			viewHolder = new ViewHolder();
			viewHolder.header = (TextView) convertView.findViewById(R.id.section);
			viewHolder.userRow=convertView.findViewById(R.id.user_row);
			viewHolder.radio=(ImageView) convertView.findViewById(R.id.radio);
			viewHolder.userName=(TextView) convertView.findViewById(R.id.user_name);
			viewHolder.headPic=(ImageView) convertView.findViewById(R.id.head_pic);
			
			convertView.setTag(viewHolder);
		}
		final String latter=info.getFirstAlp();
		final String name=info.getUserName();
		final String picUrl=info.getHeadPic();
		final int uid=info.getUserId();
		// The first-letter string must be non-empty, or charAt(0) throws.
		char firstChar=latter.toUpperCase().charAt(0);
		if (position == 0) { //第一条数据,直接绑定数据
        	setSection(viewHolder.header,latter,info);
        	LinearLayout.LayoutParams tp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        	viewHolder.header.setLayoutParams(tp);
         }else{ //其他情况,先取出前一条数据,检查前后的Section信息是否一致,不一致再绑定数据
        	 // A header appears only when the initial differs from the previous row's, so the list
        	 // must be sorted by initial for each letter to get one header; e.g. initials a, a, b
        	 // show A above the first row and B above the third.
        	 UserInfo preItem=mInfos.get(position-1);
        	 String preLatter=preItem.getFirstAlp();
     		 char preFirstChar=preLatter.toUpperCase().charAt(0);
        	if (firstChar != preFirstChar) {
        		 setSection(viewHolder.header,latter, info);
        		 LinearLayout.LayoutParams tp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        		 tp.topMargin=0;
        		 viewHolder.header.setLayoutParams(tp);
        	 }else{
        			viewHolder.header.setVisibility(View.GONE);
        	}
         }
		viewHolder.userName.setText(name);
		imageFetcher.loadImage(picUrl, viewHolder.headPic);
		viewHolder.userRow.setTag(info);
		if(type==0){
			viewHolder.userRow.setOnClickListener(new ToProfileClick(mContext,info.getUserId()));
		}else if(type==1){//多选
			blank=((Activity)mContext).findViewById(R.id.blank);
			memberList=(LinearLayout) ((Activity)mContext).findViewById(R.id.add_member_list);
			// The strip's tag is the shared selection, so each bind starts from what earlier
			// clicks stored there.
			userIds=memberList.getTag()==null?"":String.valueOf(memberList.getTag());
			viewHolder.radio.setVisibility(View.VISIBLE);
			
			// Prefixing a comma lets every id be matched as ",id,": with tag "12,34," uid 34
			// matches ",34," but uid 4 does not, so a shorter id never matches inside a longer
			// one.
			if(memberList.getTag()!=null && (","+memberList.getTag()).contains(","+uid+",")){
				viewHolder.radio.setImageResource(R.drawable.radio_on);
				viewHolder.radio.setTag(1);
			}else{
				viewHolder.radio.setImageResource(R.drawable.radio_off);
				viewHolder.radio.setTag(0);
			}
			viewHolder.userRow.setOnClickListener(new addToGroupClick(viewHolder.radio,info));
		}else if(type==2 || type==3){
			// Type 3 also forwards addMemberActivity.contentInfo; see JumpToChatClick.
			viewHolder.userRow.setOnClickListener(new JumpToChatClick(info));
		}
		return convertView;
	}
	
    @SuppressLint("DefaultLocale")
	private void setSection(TextView header, String label,UserInfo info) {
    	// Only the first character of the label is shown, upper-cased.
    	header.setText(label.substring(0, 1).toUpperCase());
    }
    
	@SuppressLint("DefaultLocale")
	public int getPositionForSection(int section) { //实现Sectioner的接口
         // No matching item for the section returns -1
    	if(section!=35){ //#
	        for (int i = 0; i < getCount(); i++) {
	            UserInfo l_item =  (UserInfo)getItem(i);
	            String l=l_item.getFirstAlp();
	             char firstChar=l.toUpperCase().charAt(0);
	            if (firstChar == section) {
	                return i;
	            }
	        }
    	}else{
    		return 0;
    	}
        return -1;
    }

	public int getSectionForPosition(int position) {
		// Every position reports section 0 and getSections supplies no array, so only
		// getPositionForSection does a real lookup.
		return 0;
	}

	public Object[] getSections() {
		return null;
	}
	
	/**
	 * Toggles one contact in or out of the group selection, keeping the radio icon, the id and
	 * picture strings, the member strip and the blank placeholder in step.
	 */
	class addToGroupClick implements View.OnClickListener{

		ImageView radio;
		UserInfo info;
		
		public addToGroupClick(ImageView radio,UserInfo info){
			this.info=info;
			this.radio=radio;
		}
		
		public void onClick(View v) {
			String picUrl=info.getHeadPic();
			int uid=info.getUserId();
			// A 50dp avatar with a 10dp right margin is built on every click but only added to the
			// strip when selecting.
			ImageView head=new ImageView(mContext);
			LinearLayout.LayoutParams hp=new LinearLayout.LayoutParams(UIUtils.dip2px(50),UIUtils.dip2px(50));
	    	hp.rightMargin=UIUtils.dip2px(10);
	    	head.setLayoutParams(hp);
	    	// A null or 0 radio tag means unselected, so this click selects.
	    	if(radio.getTag()==null || (Integer)radio.getTag()==0){
				radio.setImageResource(R.drawable.radio_on);
				radio.setTag(1);
				userIds+=uid+",";
				headPics+=picUrl+",";
				// Tagging with the boxed uid lets findViewWithTag find this avatar again on
				// deselect, since tags are compared with equals.
				head.setTag(uid);
				imageFetcher.loadImage(picUrl, head);
				memberList.addView(head);
			}else{
				radio.setImageResource(R.drawable.radio_off);
				radio.setTag(0);
				// Removes one ",uid," entry: "12,34," with uid 12 becomes ",12,34,", then ",34,",
				// then "34,".
				userIds=(","+userIds).replace(","+uid+",", ",").substring(1);
				headPics=headPics.replace(picUrl+",", "");
				View view=memberList.findViewWithTag(uid);
				memberList.removeView(view);
			}
	    	// Writing back to the strip's tag lets rows bound later in getView show this
	    	// selection.
	    	memberList.setTag(userIds);
	    	setUserIds(userIds);
	    	setHeadPics(headPics);
	    	// An empty id string means nothing is selected, so the placeholder shows.
	    	if(memberList.getTag()!=null && String.valueOf(memberList.getTag()).equals("")){
	    		blank.setVisibility(View.VISIBLE);
	    	}else{
	    		blank.setVisibility(View.GONE);
	    	}
		}
		
	}
	
	static class ViewHolder{
		TextView header;
		View userRow;
		ImageView radio;
		TextView userName;
		ImageView headPic;
	}
	
	public String getUserIds() {
		return userIds;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	public String getHeadPics() {
		return headPics;
	}

	public void setHeadPics(String headPics) {
		this.headPics = headPics;
	}

	class JumpToChatClick implements View.OnClickListener{

		private UserInfo info;
		
		public JumpToChatClick(UserInfo info){
			this.info=info;
		}
		
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.setClass(mContext,GroupChatActivity.class);
			intent.putExtra("groupId", info.getGroupId()); //多人聊天的时候使用
			intent.putExtra("groupName", info.getUserName()); //单人聊天的时候使用
			intent.putExtra("receive_userid", info.getUserId()); //单人聊天的时候使用
			intent.putExtra("group_cover_pic", info.getHeadPic());
			// Only type 3 attaches the static contentInfo from addMemberActivity.
			if(type==3){
				intent.putExtra("contentInfo", addMemberActivity.contentInfo);
			}
			// Starts the chat with a slide transition and then finishes the hosting activity,
			// which must be an Activity for these casts.
			mContext.startActivity(intent);
			((Activity)mContext).overridePendingTransition(R.anim.slide_right_in,
					R.anim.translate_scale_out);
			((Activity)mContext).finish();
		}
	}
}
