/**
 * 正文文字选择：选区变化时经 TextSelection 接口报给 BTWebView，
 * 并按 BTWebView 传回的拖动手柄坐标调整选区。
 */
var android = window.android || {};
android.selection = {
	range: null,

	// 选区变化：有选区时报告，选区消失时结束选择模式
	changed: function () {
		var sel = window.getSelection();
		if (sel.rangeCount == 0 || sel.isCollapsed) {
			if (android.selection.range != null) {
				android.selection.range = null;
				TextSelection.endSelectionMode();
			}
			return;
		}
		try {
			var range = sel.getRangeAt(0);
			android.selection.range = range;
			var div = document.createElement('div');
			div.appendChild(range.cloneContents());
			var rects = range.getClientRects();
			var first = rects[0], last = rects[rects.length - 1];
			var box = range.getBoundingClientRect();
			// 手柄用页面坐标，菜单用可见区域坐标
			var handle = {
				left: Math.round(first.left + window.scrollX), top: Math.round(first.top + window.scrollY),
				right: Math.round(last.right + window.scrollX), bottom: Math.round(last.bottom + window.scrollY)
			};
			var menu = {
				left: Math.round(box.left), top: Math.round(box.top),
				right: Math.round(box.right), bottom: Math.round(box.bottom)
			};
			TextSelection.selectionChanged(rangy.serializeSelection(rangy.getSelection(), true),
					sel.toString(), div.innerHTML, JSON.stringify(handle), JSON.stringify(menu));
		} catch (e) {
			TextSelection.jsError(e.toString());
		}
	},

	select: function (range) {
		var sel = window.getSelection();
		sel.removeAllRanges();
		sel.addRange(range);
	},

	setStartPos: function (x, y) {
		var caret = document.caretRangeFromPoint(x, y);
		if (caret != null && android.selection.range != null) {
			var range = android.selection.range.cloneRange();
			range.setStart(caret.startContainer, caret.startOffset);
			android.selection.select(range);
		}
	},

	setEndPos: function (x, y) {
		var caret = document.caretRangeFromPoint(x, y);
		if (caret != null && android.selection.range != null) {
			var range = android.selection.range.cloneRange();
			range.setEnd(caret.startContainer, caret.startOffset);
			android.selection.select(range);
		}
	},

	clearSelection: function () {
		android.selection.range = null;
		window.getSelection().removeAllRanges();
	},

	// 批注：选中的文字包进带 className 的 span
	addHeightLight: function (className) {
		if (android.selection.range == null) {
			return;
		}
		try {
			var span = document.createElement('span');
			span.className = className;
			android.selection.range.surroundContents(span);
		} catch (e) {
			TextSelection.jsError(e.toString());
		}
		TextSelection.endSelectionMode();
	}
};

document.addEventListener('selectionchange', android.selection.changed);
