/*
 * Shows one ContentInfo as an HTML page built from asset scripts and lets the user select text in
 * it with two draggable handles and a copy or annotate menu. Page scripts report through
 * TextSelectionJavascriptInterface to the tsji callbacks. handleSelection turns the reported
 * bounds into view pixels, stores the selection, and posts to handlers that attach the handle
 * layer and place the handles. Dragging a handle ends in onDragEnd, which converts the position
 * back to page units and sends it to the page. mSelectionBounds, the selected strings,
 * mContextMenuVisible and mLastTouchedSelectionHandle are the state shared between these paths.
 */
package com.norsazo.focus.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Region;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.blahti.drag.DragController;
import com.blahti.drag.DragLayer;
import com.blahti.drag.DragListener;
import com.blahti.drag.DragSource;
import com.blahti.drag.MyAbsoluteLayout;
import com.norsazo.focus.R;
import com.norsazo.focus.activity.focus.DetailActivity;
import com.norsazo.focus.activity.focus.ImageViewerActivity;
import com.norsazo.focus.activity.focus.TagDetailActivity;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.db.model.ContentInfo;
import com.norsazo.focus.image.ImageManager;
import com.norsazo.focus.image.utils.ImageFetcher;
import com.norsazo.focus.utils.ArrayUtils;
import com.norsazo.focus.utils.StringUtils;
import com.norsazo.focus.utils.TimeUtils;
import com.norsazo.focus.utils.Trace;
import com.norsazo.focus.utils.UIUtils;
import com.norsazo.focus.view.BTutils.ActionItem;
import com.norsazo.focus.view.BTutils.QuickAction;
import com.norsazo.focus.view.BTutils.TextSelectionJavascriptInterface;
import com.norsazo.focus.view.BTutils.TextSelectionJavascriptInterfaceListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Custom WebView that supports multi-selection text operations and extracts
 * out the selected HTML.
 */
public class BTWebView extends WebView implements
		TextSelectionJavascriptInterfaceListener, View.OnLongClickListener,
		QuickAction.OnDismissListener, DragListener {
	private static final String TAG = "BTWebView";

	protected Context mContext;
	ImageManager imageManager = new ImageManager();
	ImageFetcher imageFetcher;
	/**
	 * Inflated in createSelectionLayer and holding both handles; it is a child of this view only
	 * during selection mode, and isInSelectionMode tests exactly that.
	 */
	protected DragLayer mSelectionDragLayer;
	protected DragController mDragController;

	protected ImageView mStartSelectionHandle;
	protected ImageView mEndSelectionHandle;

	protected QuickAction mContextMenu;

	/**
	 * Selection rectangle in view pixels, set by handleSelection and reset to null by
	 * endSelectionModeHandler; the start handler adds the layer only when it is non-null.
	 */
	protected Rect mSelectionBounds = null;
	protected Region mLastSelectedRegion = null;
	/**
	 * The last range, plain text and HTML reported by the page; the copy action uses the text and
	 * the annotate action checks the HTML.
	 */
	protected String mSelectedRange = "";
	protected String mSelectedText = "";
	protected String mSelectedTextHtml = "";

	protected TextSelectionJavascriptInterface mTextSelectionJSInterface = null;

	protected boolean mInSelectionMode = false;
	protected boolean mDragging = false;
	protected boolean mContextMenuVisible = false;

	/**
	 * Width of the page in view pixels, reported through tsjiSetContentWidth and used as the
	 * handle layer's width; it stays 0 until the page reports it.
	 */
	protected int mContentWidth = 0;
	protected float mCurrentScale = 1f;

	protected final int SELECTION_START_HANDLE = 0;
	protected final int SELECTION_END_HANDLE = 1;
	/**
	 * -1 when no handle is in use; set on touch-down of a handle, reset when selection mode ends,
	 * and read by onDragEnd to pick which end of the selection to move.
	 */
	protected int mLastTouchedSelectionHandle = -1;

	public BTWebView(Context context) {
		super(context);
		mContext = context;
		setup(context);
	}

	public BTWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setup(context);
	}

	/**
	 * Only this constructor creates imageFetcher up front; the others leave it null until
	 * loadContent sees a cover picture.
	 */
	public BTWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		imageFetcher = new ImageFetcher(mContext);
		setup(context);
	}

	/**
	 * Shared by all constructors: JavaScript must be on because both the selection scripts and the
	 * content links run in the page, and the selection layer must exist before any selection
	 * callback arrives.
	 */
	protected void setup(final Context context) {
		setOnLongClickListener(this);

		setFocusableInTouchMode(true);
		setFocusable(true);
		requestFocus(View.FOCUS_DOWN);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		getSettings().setPluginState(WebSettings.PluginState.ON);

		// The client only tracks the zoom level in mCurrentScale; the coordinate conversions below
		// call getScale() instead.
		setWebViewClient(new WebViewClient() {
			public void onScaleChanged(WebView view, float oldScale,
					float newScale) {
				super.onScaleChanged(view, oldScale, newScale);
				mCurrentScale = newScale;
			}
		});

		mTextSelectionJSInterface = new TextSelectionJavascriptInterface(
				context, this);
		// Registered under the name the interface object reports, so the page can call back into
		// the tsji methods.
		addJavascriptInterface(mTextSelectionJSInterface,
				mTextSelectionJSInterface.getInterfaceName());

		createSelectionLayer(context);

		Region region = new Region();
		region.setEmpty();
		mLastSelectedRegion = region;
	}

	private float mScrollDiffY = 0;
	private float mLastTouchY = 0;
	private float mScrollDiffX = 0;
	private float mLastTouchX = 0;

	/**
	 * Returning false leaves the long press unconsumed, so the WebView's own long-press handling
	 * still runs.
	 */
	@Override
	public boolean onLongClick(View view) {
		mScrolling = true;
		return false;
	}

	/**
	 * The cast requires mContext to be an Activity. Font size comes from the "digufocus"
	 * preferences, defaulting to 1.1em, and is placed unchanged into the style attribute. The
	 * relative script and stylesheet names resolve against strWifi, the asset folder base URL.
	 */
	public void loadContent(ContentInfo contentInfo) {
		String strWifi = "file:///android_asset/";

		SharedPreferences setPreferences = ((Activity) mContext)
				.getSharedPreferences("digufocus",
						Context.MODE_PRIVATE);

		String fontSize = setPreferences.getString(
				"fontSize", "1.1em");

		String htmlContent = "<script src='jquery.js'></script>"
				+ "<script src='rangy-core.js'></script>"
				+ "<script src='rangy-serializer.js'></script>"
				+ "<script src='android.selection.js'></script>"
				+ "<script src='content.js'></script>"
				+ "<link rel='Stylesheet' type='text/css' href='content.css'/>";

		// Fixes the page width in dips to the screen width, so the content does not grow wider
		// than the display.
		htmlContent += "<div style='width:" + UIUtils.px2dip(Constant.screenWidth) + "px'>";
		String bottomColor = "";
		String imageUrl = contentInfo.getPicUrl();
		if (!imageUrl.equals("")) {
			imageFetcher = new ImageFetcher(mContext);
			int height = 0;

			// A zero stored width is skipped to avoid dividing by zero. Otherwise the height keeps
			// the picture's aspect ratio: a 600x400 picture with 1020 px available gives 1020 *
			// 400 / 600 = 680.
			if(contentInfo.getWidth() != 0){
				int width = Constant.screenWidth - UIUtils.dip2px(15);
				height = width * contentInfo.getHeight() / contentInfo.getWidth();
			}
			imageUrl = StringUtils.parseImageUrlToSize(contentInfo.getPicUrl(),
					Constant.imageDetailPicSize, 0);


			// An average colour is accepted only when it has exactly six characters, which then
			// get a leading '#'.
			if (!contentInfo.getAvgColor().equals("")
					&& contentInfo.getAvgColor().length() == 6) {
				bottomColor = "#" + contentInfo.getAvgColor();
			}
		}

		// The title is HTML-encoded, so any markup in it shows as literal text.
		htmlContent += "<h6 id='contentTitle'>" + TextUtils.htmlEncode(contentInfo.getTitle())
				+ "</h6>";

		String shortTime = "";
		if (contentInfo.getContentTime() != null
				&& !contentInfo.getContentTime().equals("")) {
			shortTime = TimeUtils.getShortTime(contentInfo.getContentTime());
		}

		// The website link calls toTagDetail through focusDetailInterface. The argument goes
		// through jsArg because it sits inside a quoted JS string inside an href, while the
		// visible text only needs HTML encoding.
		htmlContent += "<div id='webSiteWrap'><a id='webSite' href=\"javascript:focusDetailInterface.toTagDetail('"
				+ jsArg(contentInfo.getWebsite())
				+ "')\"><font color='#008aff'>"
				+ TextUtils.htmlEncode(contentInfo.getWebsite()) + "</font></a><span id='time'>"
				+ shortTime + "</span></div>";

		htmlContent += "<div id='headLine'></div>";
		// The body is inserted as HTML without encoding, so its own markup (including img tags
		// that openImageViewer later parses) renders as-is.
		htmlContent += "<div id='focusContent' style='font-size:" + fontSize
				+ "'>" + contentInfo.getContent() + "</div>";

		if (!TextUtils.isEmpty(contentInfo.getFromUrl())) {
			htmlContent += "<div id='foot'><a id='footLookSource' href=\"javascript:focusDetailInterface.openUrl('"
					+ jsArg(contentInfo.getFromUrl())
					+ "')\"><font color='#008aff'>查看原文</font></a></div>";
		}

		htmlContent += "</div>";

		// Registered before loading so the javascript: links in the new page can reach it; the
		// name must match the one written into the hrefs above.
		FocusDetailInterface focusDetailInterface = new FocusDetailInterface(
				contentInfo);
		addJavascriptInterface(focusDetailInterface, "focusDetailInterface");

		this.loadDataWithBaseURL(strWifi, htmlContent, "text/html", "UTF-8",
				null);
	}

	// 放进 href="javascript:...('值')" 的值:按 JS 字符串转义(链接先做百分号解码,% 也转),再按 HTML 属性转义
	private static String jsArg(String value) {
		// Worked example: it's becomes it\'s after JS escaping, then it\&#39;s after HTML
		// encoding; the browser decodes the attribute back to it\'s, which the script reads as
		// it's. A "%" becomes \x25 before encoding.
		return TextUtils.htmlEncode(value.replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\x25"));
	}

	// 暴露给javascript的接口
	class FocusDetailInterface {
		ContentInfo contentInfo;

		public FocusDetailInterface(ContentInfo contentInfo) {
			this.contentInfo = contentInfo;

		}

		public void toTagDetail(String tagName) {
			Intent intent = new Intent();
			intent.setClass(mContext, TagDetailActivity.class);
			intent.putExtra("tagName", tagName);
			intent.putExtra("isMyFocus", false);

			mContext.startActivity(intent);
		}

		public void trace(String msg) {
			Trace.log(msg);
		}

		public void openDetailActivity(String contentId) {
			Intent intent = new Intent();
			intent.setClass(mContext, DetailActivity.class);
			intent.putExtra("userId", 0);
			// Integer.parseInt throws NumberFormatException if the page passes a non-numeric id.
			intent.putExtra("contentId", Integer.parseInt(contentId));
			intent.putExtra("position", 0);
			mContext.startActivity(intent);
		}

		public void openUrl(String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			// startActivity throws ActivityNotFoundException if no app handles the URL.
			mContext.startActivity(intent);
		}

		public void openImageViewer(int currentPage) {

			/**
			 * 获取正文中的图片地址
			 */
			Matcher matcher = Pattern.compile(
					"<\\s*img\\s+src=\"([^>]+)\"\\s*>").matcher(
					contentInfo.getContent());
			List<String> imageUrlList = new ArrayList<String>();
			while (matcher.find()) {
				imageUrlList.add(matcher.group(1));
			}

			/**
			 * 获取封面图片地址
			 */
			String coverUrl = "";
			// Index 0 is always the cover slot and stays an empty string when there is no cover
			// picture.
			String[] arr = { coverUrl };
			if (!contentInfo.getPicUrl().equals("")) {
				String orgCoverUrl = contentInfo.getPicUrl();
				// Replaces the list-size path segment "fixed/WxH", where W and H are the list
				// width and height constants, with the detail picture size, turning the thumbnail
				// address into the larger one.
				coverUrl = orgCoverUrl.replace("fixed/"
						+ Constant.contentListWidth + "x"
						+ Constant.contentListHeight, ""
						+ Constant.imageDetailPicSize);
				arr[0] = coverUrl;
			}

			/**
			 * 图片集合合计
			 */
			String[] images = arr;
			if (imageUrlList != null && imageUrlList.size() > 0) {
				// The body addresses are joined by listToString and split on commas again before
				// being appended after the cover slot.
				images = ArrayUtils.concat(
						arr,
						StringUtils.listToString(imageUrlList).split(","));
			}
			// 没有封面时不留空的第0张,页面传来的序号(正文图片从1起)跟着减一
			if (coverUrl.equals("")) {
				// Example: no cover and two body images gives ["", a, b] → [a, b]; a page index of
				// 1 becomes 0, which is a.
				images = Arrays.copyOfRange(images, 1, images.length);
				currentPage--;
			}

			Intent intent = new Intent(mContext, ImageViewerActivity.class);
			intent.putExtra("images", images);
			intent.putExtra("currentPage", currentPage);

			mContext.startActivity(intent);
		}
	}

	protected void createSelectionLayer(Context context) {

		// Inflated with no parent, so the layer is not attached until selection mode begins.
		mSelectionDragLayer = (DragLayer) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.selection_drag_layer, null);

		// The layer is both the drag target and the layer the controller moves handles within; the
		// controller reports drag start and end back to this view.
		mDragController = new DragController(context);
		mDragController.setDragListener(this);
		mDragController.addDropTarget(mSelectionDragLayer);
		mSelectionDragLayer.setDragController(mDragController);

		mStartSelectionHandle = (ImageView) mSelectionDragLayer
				.findViewById(R.id.startHandle);
		// The Integer tags are what the touch listener reads to tell the two handles apart.
		mStartSelectionHandle.setTag(new Integer(SELECTION_START_HANDLE));

		mEndSelectionHandle = (ImageView) mSelectionDragLayer
				.findViewById(R.id.endHandle);
		mEndSelectionHandle.setTag(new Integer(SELECTION_END_HANDLE));

		// 按住选区两端的把手开始拖动,松手时 onDragEnd 把新位置交给页面
		View.OnTouchListener handleTouch = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only touch-down starts a drag; any other action is left unconsumed.
				if (event.getAction() != MotionEvent.ACTION_DOWN) {
					return false;
				}
				mLastTouchedSelectionHandle = (Integer) v.getTag();
				return startDrag(v);
			}
		};
		mStartSelectionHandle.setOnTouchListener(handleTouch);
		mEndSelectionHandle.setOnTouchListener(handleTouch);
	}

	private Handler startSelectionModeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 两次选区变化可能在这条消息处理前各发一条,选区层已加上时不再加
			if (mSelectionBounds != null && mSelectionDragLayer.getParent() == null) {
				addView(mSelectionDragLayer);
				drawSelectionHandles();

				// getContentHeight is in page units, so it is scaled by density: a content height
				// of 2000 at 480 dpi (density 3) gives 6000 px.
				int h = (int) Math.ceil(getDensityDependentValue(
						getContentHeight(), mContext));
				ViewGroup.LayoutParams lp = mSelectionDragLayer
						.getLayoutParams();
				lp.height = h;
				lp.width = mContentWidth;
				mSelectionDragLayer.setLayoutParams(lp);
			}
		}
	};

	public void startSelectionMode() {
		startSelectionModeHandler.sendEmptyMessage(0);
	}

	private Handler endSelectionModeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismiss is attempted only while attached and while the menu is shown; any exception
			// from dismissing is ignored.
			if ((getParent() != null) && (mContextMenu != null)
					&& (mContextMenuVisible)) {
				try {
					mContextMenu.dismiss();
				} catch (Exception e) {
				}
			}

			mSelectionBounds = null;
			mLastTouchedSelectionHandle = -1;
			// The page selection is cleared before the layer is removed, and removing the layer is
			// what makes isInSelectionMode return false.
			loadUrl("javascript: android.selection.clearSelection();");
			removeView(mSelectionDragLayer);
		}
	};

	public void endSelectionMode() {
		endSelectionModeHandler.sendEmptyMessage(0);
	}

	private Handler drawSelectionHandlesHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The start handle sits above and left of the selection's top-left corner by its own
			// drawable size, and the end handle sits at the bottom-right corner. Both are clamped
			// to 0: left 10, top 50 with a 40x40 drawable gives x = 0, y = 10.
			MyAbsoluteLayout.LayoutParams p = (MyAbsoluteLayout.LayoutParams) mStartSelectionHandle
					.getLayoutParams();
			p.x = mSelectionBounds.left
					- mStartSelectionHandle.getDrawable().getIntrinsicWidth();
			p.y = mSelectionBounds.top
					- mStartSelectionHandle.getDrawable().getIntrinsicHeight();
			p.x = (p.x < 0) ? 0 : p.x;
			p.y = (p.y < 0) ? 0 : p.y;
			mStartSelectionHandle.setLayoutParams(p);

			MyAbsoluteLayout.LayoutParams p2 = (MyAbsoluteLayout.LayoutParams) mEndSelectionHandle
					.getLayoutParams();
			p2.x = mSelectionBounds.right;
			p2.y = mSelectionBounds.bottom;
			p2.x = (p2.x < 0) ? 0 : p2.x;
			p2.y = (p2.y < 0) ? 0 : p2.y;
			mEndSelectionHandle.setLayoutParams(p2);
		}
	};

	private void drawSelectionHandles() {
		drawSelectionHandlesHandler.sendEmptyMessage(0);
	}

	public boolean isInSelectionMode() {
		return (mSelectionDragLayer.getParent() != null) ? true : false;
	}

	public boolean isDragging() {
		return mDragging;
	}

	/**
	 * Returning true consumes the touch-down, so the drag controller receives the rest of the
	 * gesture.
	 */
	private boolean startDrag(View handle) {
		mDragging = true;
		this.mDragController.startDrag(handle, mSelectionDragLayer,
				handle, DragController.DRAG_ACTION_MOVE);
		return true;
	}

	/**
	 * Required by DragListener; nothing is needed at drag start because the handle was already
	 * recorded on touch-down.
	 */
	public void onDragStart(DragSource source, Object info, int dragAction) {

	}

	public void onDragEnd() {
		MyAbsoluteLayout.LayoutParams startHandleLocalParams = (MyAbsoluteLayout.LayoutParams) mStartSelectionHandle
				.getLayoutParams();
		MyAbsoluteLayout.LayoutParams endHandleLocalParams = (MyAbsoluteLayout.LayoutParams) mEndSelectionHandle
				.getLayoutParams();

		// Converts handle pixels to page units: subtract the scroll, divide by density, then
		// divide by getScale()/density. With density 2, getScale() 2, x 300 and scrollX 100: 200 →
		// 100 → 100 / 1 = 100.
		float scale = getDensityIndependentValue(getScale(), mContext);
		float startHandleX = startHandleLocalParams.x - getScrollX();
		float startHandleY = (startHandleLocalParams.y - getScrollY());
		float endHandleX = endHandleLocalParams.x - getScrollX();
		float endHandleY = endHandleLocalParams.y - getScrollY();

		startHandleX = getDensityIndependentValue(startHandleX, mContext)
				/ scale;
		startHandleY = getDensityIndependentValue(startHandleY, mContext)
				/ scale;
		endHandleX = getDensityIndependentValue(endHandleX, mContext) / scale;
		endHandleY = getDensityIndependentValue(endHandleY, mContext) / scale;

		// Only the handle last touched is sent, and only when both of its coordinates are
		// positive.
		if ((mLastTouchedSelectionHandle == SELECTION_START_HANDLE)
				&& (startHandleX > 0) && (startHandleY > 0)) {
			String js = String.format(
					"javascript: android.selection.setStartPos(%f, %f);",
					startHandleX, startHandleY);
			loadUrl(js);
		}

		if ((mLastTouchedSelectionHandle == SELECTION_END_HANDLE)
				&& (endHandleX > 0) && (endHandleY > 0)) {
			String js = String.format(
					"javascript: android.selection.setEndPos(%f, %f);",
					endHandleX, endHandleY);
			loadUrl(js);
		}

		mDragging = false;
	}

	protected void showContextMenu(Rect bounds) {

		// Skipped while a menu is already shown, or when the bounds have zero or negative width.
		if ((mContextMenuVisible) || (bounds.right <= bounds.left)) {
			return;
		}

		ActionItem item1 = new ActionItem();
		item1.setTitle("复制");
		item1.setActionId(1);
		item1.setIcon(getResources().getDrawable(R.drawable.menu_search));

		ActionItem item2 = new ActionItem();
		item2.setTitle("批注");
		item2.setActionId(2);
		item2.setIcon(getResources().getDrawable(R.drawable.menu_info));

		mContextMenu = new QuickAction(getContext(), LinearLayout.HORIZONTAL);

		mContextMenu.setOnDismissListener(this);

		mContextMenu.addActionItem(item1);
		mContextMenu.addActionItem(item2);

		mContextMenu
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@SuppressLint("NewApi")
					public void onItemClick(QuickAction source, int pos,
							int actionId) {

						if (actionId == 1) {
							ClipboardManager cmb = (ClipboardManager) mContext
									.getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(mSelectedText);

							endSelectionMode();
						} else if (actionId == 2) {
							Log.i(TAG, "Hit Button 2");
							Log.i(TAG, mSelectedTextHtml);
							// HTML containing a div, img or br is rejected as spanning more than
							// one paragraph, and the selection is left in place.
							mSelectedTextHtml = mSelectedTextHtml.trim();
							if (mSelectedTextHtml.contains("<div>")
									|| mSelectedTextHtml.contains("<img")
									|| mSelectedTextHtml.contains("<br")) {
								Toast.makeText(mContext, "文章批注只能在一个段落！",
										Toast.LENGTH_SHORT).show();
								mContextMenuVisible = false;
								return;
							}

							loadUrl("javascript:android.selection.addHeightLight('jacy');");
						}

						mContextMenuVisible = false;
					}
				});

		// Set before showing, so further selection changes do not stack a second menu; onDismiss
		// and the item handler clear it.
		mContextMenuVisible = true;
		mContextMenu.show(this, bounds);
	}

	public void onDismiss() {
		mContextMenuVisible = false;
	}

	public void tsjiJSError(String error) {
		Log.e(TAG, "JSError: " + error);
	}

	public void tsjiStartSelectionMode() {
		startSelectionMode();
	}

	public void tsjiEndSelectionMode() {
		endSelectionMode();
	}

	/**
	 * Stores the selection and moves the handles first, then shows the menu only if the menu
	 * bounds JSON parsed.
	 */
	public void tsjiSelectionChanged(String range, String text,
			String textHtml, String handleBounds, String menuBounds) {

		handleSelection(range, text, textHtml, handleBounds);
		Rect rect = getContextMenuBounds(menuBounds);

		if (rect != null) {
			showContextMenu(rect);
		}
	}

	public void tsjiSetContentWidth(float contentWidth) {
		mContentWidth = (int) getDensityDependentValue(contentWidth, mContext);
	}

	protected void handleSelection(String range, String text, String textHtml,
			String handleBounds) {

		try {
			// Expects integer left, top, right and bottom in page units. Multiplying by density
			// and then by getScale()/density nets to val * getScale(): left 50 at zoom 1.5 gives
			// 75. On a JSON error nothing is stored and selection mode is unchanged.
			JSONObject rect = new JSONObject(handleBounds);
			float scale = getDensityIndependentValue(getScale(), mContext);

			Rect selectionBounds = new Rect();
			selectionBounds.left = (int) (getDensityDependentValue(
					rect.getInt("left"), getContext()) * scale);
			selectionBounds.top = (int) (getDensityDependentValue(
					rect.getInt("top"), getContext()) * scale);
			selectionBounds.right = (int) (getDensityDependentValue(
					rect.getInt("right"), getContext()) * scale);
			selectionBounds.bottom = (int) (getDensityDependentValue(
					rect.getInt("bottom"), getContext()) * scale);

			mSelectionBounds = selectionBounds;
			mSelectedRange = range;
			mSelectedText = text;
			mSelectedTextHtml = textHtml;

			if (isInSelectionMode() == false) {
				startSelectionMode();
			}

			drawSelectionHandles();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected Rect getContextMenuBounds(String menuBounds) {
		Rect rect = null;
		try {
			JSONObject bounds = new JSONObject(menuBounds);
			float scale = getDensityIndependentValue(getScale(), mContext);
			rect = new Rect();
			rect.left = (int) (getDensityDependentValue(bounds.getInt("left"),
					getContext()) * scale);
			// Widens the area by 25 page units above and below before conversion, giving the menu
			// room clear of the selected line; returns null on bad JSON so no menu appears.
			rect.top = (int) (getDensityDependentValue(
					bounds.getInt("top") -25, getContext()) * scale);
			rect.right = (int) (getDensityDependentValue(
					bounds.getInt("right"), getContext()) * scale);
			rect.bottom = (int) (getDensityDependentValue(
					bounds.getInt("bottom") + 25, getContext()) * scale);
		} catch (JSONException e) {
			e.printStackTrace();
			rect = null;
		}
		return rect;
	}

	public float getDensityDependentValue(float val, Context ctx) {
		Display display = ((WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// densityDpi over the 160 dpi baseline: 480 dpi gives 3.0. The display is queried again on
		// every call.
		float density = metrics.densityDpi / 160f;

		return val * density;
	}

	public float getDensityIndependentValue(float val, Context ctx) {
		Display display = ((WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		float density = metrics.densityDpi / 160f;

		// The inverse of getDensityDependentValue: at 480 dpi, 300 px becomes 100.
		return val / density;
	}

	private boolean mScrolling;

}
