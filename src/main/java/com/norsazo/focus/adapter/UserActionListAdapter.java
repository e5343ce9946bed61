/*
 * Binds each user action record to a row showing the action's day and month, the article title, a
 * text naming which mix of comment, collection and like the user made, and the article picture.
 * getView reads the record at the position from mInfos and inflates a profile_comment_item row. It
 * compares the record's date with the previous record's, so one date block heads each run of
 * same-day actions. The list, context and image fetcher come from DiguBaseAdapter, and tapping a
 * row opens DetailActivity for that content.
 */
package com.norsazo.focus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.focus.DetailActivity;
import com.norsazo.focus.adapter.base.DiguBaseAdapter;
import com.norsazo.focus.commom.bean.UserActionInfo;

public class UserActionListAdapter extends DiguBaseAdapter<UserActionInfo>{

    public UserActionListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view =null;
        ViewHolder viewHolder;
        // A new row is inflated on every call through mContext cast to Activity, so the context
        // given to the constructor must be an Activity.
        view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.profile_comment_item, null);
        final UserActionInfo info = mInfos.get(position);
        if ((view != null) && (view.getTag() != null)) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            viewHolder = new ViewHolder();
            viewHolder.itemView = view.findViewById(R.id.content_item);
            viewHolder.img = (ImageView) view.findViewById(R.id.img);
            viewHolder.day = (TextView) view.findViewById(R.id.day);
            viewHolder.month = (TextView) view.findViewById(R.id.month);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.actionText = (TextView) view.findViewById(R.id.action_text);
            viewHolder.dateLL = view.findViewById(R.id.date_ll);
            view.setTag(viewHolder);
        }
        
        // The action date is split on hyphens and read as year-month-day: index 1 is the month and
        // index 2 the day, both kept as text, so "07" shows as "07" followed by the day sign; a
        // date with fewer than three parts throws ArrayIndexOutOfBoundsException.
        String[] date = info.getActionDate().split("-");
        String day = date[2];
        String month = date[1];
        
        if(position>0){
            String [] date2 = mInfos.get(position-1).getActionDate().split("-");
            String day2 = date2[2];
            String month2 = date2[1];
            // Only day and month are compared, not year, so of two adjacent actions on the same
            // day and month only the first shows the date block.
            if(day2.equals(day)&&month.equals(month2)){
                viewHolder.dateLL.setVisibility(View.GONE);
            }else{
                viewHolder.day.setText(day + "日");
                viewHolder.month.setText(month + "月");
                viewHolder.dateLL.setVisibility(View.VISIBLE);
            }
        }else{
            viewHolder.day.setText(day + "日");
            viewHolder.month.setText(month + "月");
            viewHolder.dateLL.setVisibility(View.VISIBLE);
        }
        
        viewHolder.title.setText(info.getTitle());
        
        // Pairs are tested before single flags, in the order comment with collection, comment with
        // like, then collection with like, so a record with all three flags shows the first pair;
        // with no flag set the text is left as inflated.
        if(info.isCollection()&&info.isComment()){
            viewHolder.actionText.setText("评论并收藏了这篇文章");
        }else if(info.isComment()&&info.isLike()){
            viewHolder.actionText.setText("评论并喜欢了这篇文章");
        }else if(info.isCollection()&&info.isLike()){
            viewHolder.actionText.setText("收藏并喜欢了这篇文章");
        }else{
            if(info.isComment()){
                viewHolder.actionText.setText("评论了这篇文章");
            }else if(info.isCollection()){
                viewHolder.actionText.setText("收藏了这篇文章");
            }else if(info.isLike()){
                viewHolder.actionText.setText("喜欢了这篇文章");
            }
        }
        
        imageFetcher.loadImage(info.getPicUrl(), viewHolder.img);
        
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content id goes under the key contentId, and overridePendingTransition
                // follows startActivity so the slide animation applies to this launch.
                Intent mIntent = new Intent();
                mIntent.setClass(mContext, DetailActivity.class);
                mIntent.putExtra("contentId", info.getContentId());
                ((Activity)mContext).startActivity(mIntent);
                ((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
        
        return view;
    }

    /**
     * Caches the row's child views once per inflated row and is stored as the row's tag.
     */
    static class ViewHolder {
        View dateLL;
        TextView day;
        TextView month;
        TextView title;
        TextView actionText;
        ImageView img;
        View itemView;
    }
}
