/*
 * Scales pixel sizes from a 480-wide reference layout to the current screen and converts between
 * dp and px. The results depend on Constant.screenWidth and Constant.metrics, which must be set
 * before any method here is called.
 */
package com.norsazo.focus.utils;

import android.view.ViewGroup.LayoutParams;

import com.norsazo.focus.commom.Constant;

/**
 * 
 * 本类用于对尺寸处理的工具方法
 * 
 *
 */
public class UIUtils {
	
	/**
	 * 得到在480宽屏下，根据尺寸等比例缩小的尺寸大小
	 * @param oldSize	原始尺寸
	 * @return	成比例缩小后的尺寸
	 */
	public static int getSizeBy480(int oldSize){
		
		// The multiplication is done in double before dividing, then truncated. For example, a
		// 720-wide screen turns 100 into 150.
		return (int) ((double) Constant.screenWidth * oldSize / 480d);
	}
	
	/**
	 * 等比例480宽度的缩放，LayoutParams
	 */
	public static LayoutParams getLayoutParansBy480(LayoutParams layoutParams) {
		
		// MATCH_PARENT 和 WRAP_CONTENT 是负的常量,不缩放
		layoutParams.width  = layoutParams.width < 0 ? layoutParams.width : UIUtils.getSizeBy480(layoutParams.width);
		layoutParams.height = layoutParams.height < 0 ? layoutParams.height : UIUtils.getSizeBy480(layoutParams.height);
		
		return layoutParams; 
	}
	
	public static int dip2px(float dipValue) { 
        final float scale = Constant.metrics.density; 
        // Adding 0.5 before the cast rounds positive values to the nearest integer. At density
        // 1.5, 11 dp gives 16.5, which becomes 17.
        return (int) (dipValue * scale + 0.5f); 
	} 
	
	public static int px2dip(float pxValue) { 
        final float scale = Constant.metrics.density; 
        return (int) (pxValue / scale + 0.5f); 
	} 
	
	public static int headHeight() { 
		
        // Header and footer heights are both 48 dp, converted to pixels at the current density.
        return UIUtils.dip2px(48); 
	} 
	
	public static int footHeight() { 
		
        return UIUtils.dip2px(48); 
	} 
}
