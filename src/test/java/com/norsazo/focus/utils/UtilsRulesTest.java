/*
 * Robolectric checks that pin the behaviour of small utilities. SharedPreferencesUtils must keep
 * typed values and drop a key saved as null. StringUtils must resize image URLs, shorten text,
 * strip HTML and join lists. FaceConversionUtil must turn known bracket codes into image spans
 * while keeping the text. TextViewUtils must put one clickable span on each linked name. FileUtils
 * must add up folder sizes recursively.
 */
package com.norsazo.focus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

	@Test
	public void preferencesSaveTypesAndNullRemovesKey() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Values of three types go through one map, and each comes back with its own type.
		map.put("newFriendsCount", 3);
		map.put("logout.key", true);
		map.put("logout_json", "{}");
		SharedPreferencesUtils.saveData(map);
		assertEquals(3, SharedPreferencesUtils.getValue("newFriendsCount"));
		assertEquals(true, SharedPreferencesUtils.getValue("logout.key"));

		map.clear();
		// A null value removes just this key; the later asserts show the other keys stay.
		map.put("logout.key", null);
		SharedPreferencesUtils.saveData(map);
		assertNull(SharedPreferencesUtils.getValue("logout.key"));
		assertEquals("{}", SharedPreferencesUtils.getValue("logout_json"));
		// A key that was never saved yields the given default.
		assertEquals(-1, SharedPreferencesUtils.getValueOrDefault("NotificationType", -1));
	}

	@Test
	public void stringRules() {
		String url = "http://images-fast.example/fixed/320x160/a1.jpg";
		// An existing fixed/WxH segment is replaced by the new size; with height 0 and no size
		// segment, a width/640 segment is inserted instead.
		assertEquals("http://images-fast.example/fixed/100x100/a1.jpg", StringUtils.parseImageUrlToSize(url, 100, 100));
		assertEquals("http://images-fast.example/width/640/a1.jpg", StringUtils.parseImageUrlToSize("http://images-fast.example/a1.jpg", 640, 0));
		// The three results fit a width count where each Chinese character counts two and each
		// ASCII character one: with 3, "ab中" (4) is too wide; with 4 it just fits; with 6 the
		// whole string fits and gets no "...".
		assertEquals("ab...", StringUtils.subString("ab中文", 3));
		assertEquals("ab中...", StringUtils.subString("ab中文", 4));
		assertEquals("ab中文", StringUtils.subString("ab中文", 6));
		// Tags and the img are dropped, &nbsp; becomes a space, and null gives an empty string.
		assertEquals("标题 正文", StringUtils.removeContentHtml("<p>标题&nbsp;<img src=\"x.jpg\">正文</p>"));
		assertEquals("", StringUtils.removeContentHtml(null));
		assertEquals("5,9", StringUtils.joinForStr(Arrays.asList(5, 9), ','));
		assertEquals("a,b", StringUtils.listToString(Arrays.asList("a", "b")));
	}

	@Test
	public void faceCodesBecomeImagesAndKeepText() {
		Context context = RuntimeEnvironment.getApplication();
		FaceConversionUtil util = FaceConversionUtil.getInstace(context);
		// Only the two known codes become ImageSpans; "[没有]" stays plain text, and the string
		// itself is unchanged.
		SpannableString sp = util.getExpressionString(context, "好[微笑]x[赞][没有]");
		assertEquals("好[微笑]x[赞][没有]", sp.toString());
		ImageSpan[] spans = sp.getSpans(0, sp.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		// The first span covers positions 1 to 5, the four characters of "[微笑]" after "好".
		assertEquals(1, sp.getSpanStart(spans[0]));
		assertEquals(5, sp.getSpanEnd(spans[0]));

		TextView view = new TextView(context);
		// A face code is either kept whole or dropped: limit 4 keeps "[微笑]", limit 3 cuts before
		// it.
		util.subExpressionString(context, view, "ab[微笑]cd", 4);
		assertEquals("ab[微笑]...", view.getText().toString());
		util.subExpressionString(context, view, "ab[微笑]cd", 3);
		assertEquals("ab...", view.getText().toString());
		// replaceEmoji swaps the code for a single emoji character, written here as a surrogate
		// pair.
		assertEquals("好\uD83D\uDE0A", util.replaceEmoji("好[微笑]"));
	}

	/** 赞和回复的人名链接:同名的两人各有自己的链接,名字里的 $ 照原样显示,空的颜色不妨碍显示 */
	@Test
	public void linksSitOnTheirOwnNames() {
		Context context = RuntimeEnvironment.getApplication();
		TextView view = new TextView(context);
		TextViewUtils.getInstance().addIntentLink(view,
				"[url,uid=1]小明[/url], [url,uid=2,isFriend=0,color=]小明[/url] 和 [url,uid=3]Ke$ha[/url]", context, Activity.class);
		Spanned text = (Spanned) view.getText();
		assertEquals("小明, 小明 和 Ke$ha", text.toString());
		List<Integer> starts = new ArrayList<Integer>();
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			starts.add(text.getSpanStart(span));
		}
		// Sorted so that the assertion does not depend on the order getSpans returns.
		Collections.sort(starts);
		// In "小明, 小明 和 Ke$ha" the names start at 0, 4 (after ", ") and 9 (after " 和 ").
		assertEquals(Arrays.asList(0, 4, 9), starts);
	}

	@Test
	public void folderSizeCountsSubfoldersAndMissingIsZero() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "size");
		new File(dir, "sub").mkdirs();
		write(new File(dir, "a"), 10);
		write(new File(dir, "sub/b"), 5);
		// 10 bytes in the folder plus 5 in the subfolder give 15.
		assertEquals(15, FileUtils.getFileSize(dir));
		assertEquals(0, FileUtils.getFileSize(new File(dir, "none")));
	}

	private void write(File file, int bytes) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// Writes the given number of zero bytes, so the file's length equals bytes.
		out.write(new byte[bytes]);
		out.close();
	}
}
