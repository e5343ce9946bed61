package com.norsazo.focus.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.norsazo.focus.R;

/**
 * 表情转换:文字里的表情代码(如 "[微笑]")显示成表情图片,toString() 仍是原文
 */
public class FaceConversionUtil {

	private static FaceConversionUtil instance;

	/** 表情代码 */
	private static final String[] CODES = { "[微笑]", "[大笑]", "[流泪]", "[赞]" };
	/** 对应的图片 */
	private static final int[] FACES = { R.drawable.face_weixiao, R.drawable.face_daxiao,
			R.drawable.face_liulei, R.drawable.face_zan };
	/** 不能显示图片处(通知栏)用的字符 */
	private static final String[] EMOJIS = { "\uD83D\uDE0A", "\uD83D\uDE04", "\uD83D\uDE22", "\uD83D\uDC4D" };

	/** 表情默认大小 dp */
	private static final int FACE_SIZE = 20;

	private FaceConversionUtil() {
	}

	public static synchronized FaceConversionUtil getInstace(Context context) {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	public SpannableString getExpressionString(Context context, String str) {
		return getExpressionString(context, str, FACE_SIZE);
	}

	/**
	 * @param size 表情图片边长 dp
	 */
	public SpannableString getExpressionString(Context context, String str, int size) {
		SpannableString sp = new SpannableString(str == null ? "" : str);
		addFaces(context, sp, size);
		return sp;
	}

	/**
	 * 在已有的 sp(其文字即 str)上加表情
	 */
	public SpannableString getExpressionString(Context context, String str, SpannableString sp) {
		addFaces(context, sp, FACE_SIZE);
		return sp;
	}

	/**
	 * 截到 length(半角算 1,全角和表情算 2,表情不截断)后带表情显示在 textView 上
	 */
	public void subExpressionString(Context context, TextView textView, String content, int length) {
		int count = 0;
		int i = 0;
		while (i < content.length()) {
			int face = faceAt(content, i);
			int width = face >= 0 || content.charAt(i) > 255 ? 2 : 1;
			if (count + width > length) {
				break;
			}
			count += width;
			i += face >= 0 ? CODES[face].length() : 1;
		}
		String text = i < content.length() ? content.substring(0, i) + "..." : content;
		textView.setText(getExpressionString(context, text));
	}

	/**
	 * 表情代码换成表情字符,用于只能显示文字的地方
	 */
	public String replaceEmoji(String str) {
		if (str == null) {
			return null;
		}
		for (int i = 0; i < CODES.length; i++) {
			str = str.replace(CODES[i], EMOJIS[i]);
		}
		return str;
	}

	private void addFaces(Context context, SpannableString sp, int size) {
		String text = sp.toString();
		int px = (int) (size * context.getResources().getDisplayMetrics().density + 0.5f);
		for (int i = 0; i < text.length(); i++) {
			int face = faceAt(text, i);
			if (face >= 0) {
				Drawable drawable = context.getResources().getDrawable(FACES[face]);
				drawable.setBounds(0, 0, px, px);
				sp.setSpan(new ImageSpan(drawable), i, i + CODES[face].length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				i += CODES[face].length() - 1;
			}
		}
	}

	/** text 在 index 处开始的表情序号,不是表情时为 -1 */
	private int faceAt(String text, int index) {
		for (int i = 0; i < CODES.length; i++) {
			if (text.startsWith(CODES[i], index)) {
				return i;
			}
		}
		return -1;
	}
}
