/**
 * 正文页面：点正文图片打开图片浏览（第0张是封面，正文图片从1起），报告内容宽度。
 */
$(function () {
	$('#focusContent img').each(function (i) {
		$(this).click(function () {
			focusDetailInterface.openImageViewer(i + 1);
		});
	});
	TextSelection.setContentWidth(document.body.scrollWidth);
});
