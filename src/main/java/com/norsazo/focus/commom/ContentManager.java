package com.norsazo.focus.commom;

import android.content.Context;
import android.text.Html;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsazo.focus.R;
import com.norsazo.focus.image.utils.ImageFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentManager {
	/**
	 * Holds the TextViews made by the latest fillContent call.
	 */
	List<TextView> textViews = new ArrayList<TextView>();
	Context context;
	ImageFetcher imageFetcher;
	public ContentManager(Context context){
		this.context=context;
		imageFetcher = new ImageFetcher(context);
	}
	/**
	 * Adds views in reading order, with text piece i followed by image i. For example, "a<img
	 * src=\"x\">b" gives text a, then image x, then text b.
	 */
	public void fillContent(LinearLayout contentLinearLayout, String content){
		// text pieces between <img> tags, and the src of each tag
		String[] content_text_array=Pattern.compile("<\\s*img\\s+src=\"([^>]+)\"\\s*>").split(content, -1);
		Matcher m=Pattern.compile("<\\s*img\\s+src=\"([^>]+)\"\\s*>").matcher(content);
		List<String> imgLinkList=new ArrayList<String>();
		while(m.find())
		{
			imgLinkList.add(m.group(1));
		}
		// This local list replaces the field only at the end, so views from earlier calls drop out
		// of it.
		List<TextView> textViews = new ArrayList<TextView>();
		// A tag at the very start yields an empty first piece, so an empty TextView comes before
		// the first image; the -1 keeps the empty pieces after tags at the end, so each image gets
		// its turn.
		for (int i=0; i<content_text_array.length;i++){
			TextView textview=new TextView(context);
			textview.setText(Html.fromHtml(content_text_array[i]));
			contentLinearLayout.addView(textview);
			textViews.add(textview);
			textview.setTextSize((float) 18);
			textview.setTextColor(context.getResources().getColor(R.color.content_color));
			textview.setLineSpacing(10, 1);
			if (i<imgLinkList.size()){
				ImageView iv = new ImageView(context);
			    LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			    iv.setLayoutParams(ip);
				imageFetcher.loadImage(imgLinkList.get(i), iv);
				contentLinearLayout.addView(iv);
			}
		}
		setTextViews(textViews);
	}
	public void setTextViews(List<TextView> textViews) {
		this.textViews = textViews;
	}
	public List<TextView> getTextViews() {
		return this.textViews;
	}

}
