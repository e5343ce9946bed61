/*
 * Turns text marked with [url...]shown text[/url] tags into a SpannableString shown in a TextView,
 * where each tag's text becomes a coloured clickable span. addIntentLink runs two passes over the
 * input: the first strips the tags to get the displayed text, and the second works out where each
 * tag's text lands in that text and attaches an IntentSpan. The tag's parameters feed both the
 * span's colour and an Intent aimed at the given Activity class. On a click, IntentSpan either
 * shows a NotFriendDialog or hands off to OnClickListenerWithContext, which starts the Intent.
 * subString separately shortens text by display width.
 */
package com.norsazo.focus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.norsazo.focus.activity.person.NotFriendDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewUtils {
	
	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static TextViewUtils instance;
	
	public static TextViewUtils getInstance(){
		
		if(instance == null){
			
			instance =  new TextViewUtils();
		}
		
		return instance;
	}
	
	/**
	 * 添加跳转连接
	 * @param view 要添加连接的TextView
	 * @param str 内容
	 * @param context 上下文
	 * @param clazz 要跳转到的Activity
	 */
	public void addIntentLink(TextView view, String str , Context context,
			@SuppressWarnings("rawtypes") Class clazz) {
		
			// Group 1 holds whatever follows "url" up to "]", and group 2 holds the shown text.
			// Both groups are lazy, so each tag ends at its first [/url].
			String pattern = "\\[url(.*?)\\](.*?)\\[\\/url\\]";
			// Without LinkMovementMethod the TextView does not pass touches to ClickableSpans, so
			// no link would respond.
			view.setMovementMethod(LinkMovementMethod.getInstance());
			Pattern p = Pattern.compile(pattern);
			Matcher m1 = p.matcher(str);

			String simpleText = str;
			// Each replaceFirst removes the leftmost tag still left, which is the one m1 just
			// found. quoteReplacement keeps any "$" or "\" in the shown text literal. For example,
			// "hi [url,uid=5]Tom[/url]!" becomes "hi Tom!".
			while (m1.find()) {
				String tmpName = m1.group(2);
				simpleText = simpleText.replaceFirst(pattern, Matcher.quoteReplacement(tmpName));
			}

			SpannableString sp = new SpannableString(simpleText);

			// Positions are read from the original string, so a fresh matcher is needed. For
			// "a[url,uid=5]Tom[/url]b" the tag starts at 1 and is 20 chars long, giving a span of
			// 1..4 and a cut of 17.
			Matcher m = p.matcher(str);
			int cut = 0;
			while (m.find()) {
				List<String> keys = new ArrayList<String>();
				List<String> values = new ArrayList<String>();
				String showName = m.group(2);
				
				// The span goes where this tag's text lands in the stripped text: the tag's own
				// place less what the earlier tags lost.
				int start = m.start() - cut;
				int end = start + showName.length();
				cut += m.group().length() - showName.length();
				String para = m.group(1);
				// Parameters are read only when group 1 contains a comma. substring(1) drops the
				// first separator, e.g. ",uid=5,color=ff0000" gives "uid=5,color=ff0000". Every
				// pair needs "=", otherwise split()[1] throws; "color=" gives an empty value.
				if (para.indexOf(",") != -1) {
					para = para.substring(1);
					String[] paras = para.split(",");

					for (int i = 0; i < paras.length; i++) {
						keys.add(paras[i].split("=", -1)[0]);
						values.add(paras[i].split("=", -1)[1]);
					}
				}

				Intent userIntent = new Intent();
				
				Map<String , String> map = new HashMap<String ,String>();
				
				// A "uid" value is parsed as an int extra, so a non-numeric uid throws
				// NumberFormatException. Every pair also goes into map, where a repeated key keeps
				// its last value.
				for (int i = 0; i < keys.size(); i++) {
					if(keys.get(i).equals("uid")){
						userIntent.putExtra(keys.get(i),
								Integer.parseInt(values.get(i)));
					}
					
					map.put(keys.get(i),values.get(i));
				}

				userIntent.setClass(context, clazz);//最终要跳转的地方
				
				// Each span gets its own listener, Intent and map, so every link opens its own
				// target.
				sp.setSpan(new IntentSpan(new OnClickListenerWithContext(context, userIntent),context,map), start,
						end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
			
			//添加表情
			sp = FaceConversionUtil.getInstace(context).getExpressionString(context,simpleText,sp);

			// The face conversion receives both the stripped text and the span-carrying string,
			// and its result replaces sp before display.
			view.setText(sp);
	}
		
	/**
	 * 字符串的截取
	 * 
	 * @param source
	 *            需要截取的字符串
	 * @param needLength
	 *            需要的字符串的长度(半角算长度为1，全角算长度为2)
	 */
	public static String subString(String source, int needLength) {
		// A null source is returned as null. A source that fits returns unchanged, with no "...".
		if (source != null) {

			int length = 0;
			int end = source.length();
			for (int i = 0; i < source.length(); i++) {
				// Code points 0–255 count as width 1 and all others as 2. With needLength 3,
				// "ab中d" stops at 中 (width 4 > 3), so end is 2 and the result is "ab...".
				int ascii = Character.codePointAt(source, i);
				if (ascii >= 0 && ascii <= 255) {
					length++;
				} else {
					length += 2;
				}
				if (length > needLength) {
					end = i;
					break;
				} else if (length == needLength) {
					end = i + 1;
					break;
				}
			}

			if (end != source.length()) {
				source = source.substring(0, end) + "...";
			}

		}

		return source;
	}

	/**
	 * map holds the tag's key/value parameters. They decide the link colour and whether a click is
	 * blocked.
	 */
	class IntentSpan extends ClickableSpan {
		private final OnClickListener listener;
		private final Map<String, String> map;
		private final Context context;

		public IntentSpan(OnClickListener listener,Context context,Map<String, String> map) {
			this.listener = listener;
			this.map = map;
			this.context = context;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// The colour is given without "#", e.g. "ff0000". Color.parseColor throws on an
			// invalid value. A missing, "null" or empty colour falls back to the default blue.
			if(map.get("color") != null && !map.get("color").equals("null") && !map.get("color").equals("")){
				ds.setColor(Color.parseColor("#"+map.get("color")));

			}else{
				ds.setColor(Color.parseColor("#008aff"));
			}
			
			ds.setUnderlineText(false);// 去掉下划线
		}

		@Override
		public void onClick(View view) {
			
			// If isFriend is "0", a NotFriendDialog appears instead of the link. The context must
			// be an Activity for the cast to succeed. The dialog is attached to the outermost of
			// up to two parent activities.
			if(map.get("isFriend") != null && !map.get("isFriend").equals("null") && map.get("isFriend").equals("0")){
				
				NotFriendDialog dialog;
				
				if(((Activity)context).getParent() != null){
					
					if(((Activity)context).getParent().getParent() != null){
						dialog = new NotFriendDialog(((Activity)context).getParent().getParent());
						dialog.showDialog();
					}else{
						dialog = new NotFriendDialog(((Activity)context).getParent());
						dialog.showDialog();
					}
					
				
				}else{
					dialog = new NotFriendDialog(context);
					dialog.showDialog();
				}
			}else{
				listener.onClick(view);
			}
			
		}
	}

	/**
	 * Keeps the context and Intent built in addIntentLink, and starts that Intent when clicked.
	 */
	class OnClickListenerWithContext implements OnClickListener {
		private Intent intent;
		private Context context;

		public OnClickListenerWithContext(Context context, Intent intent) {
			this.context = context;
			this.intent = intent;
		}

		@Override
		public void onClick(View v) {
			context.startActivity(intent);

		}

	}
}
