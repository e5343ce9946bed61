/*
 * A LinearLayout that paints the white_solid_bg drawable over its full size, clipped to a fixed
 * polygon anchored at the top-left corner, so the drawable shows only inside that shape.
 */
package com.norsazo.focus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norsazo.focus.R;

public class RecommentRecView extends LinearLayout {
    
    private Drawable mDrawable;
    
    public RecommentRecView(Context context) {
        super(context);
        init();
    }
    
    public RecommentRecView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    /**
     * The drawable is loaded once here and reused on every draw.
     */
    private void init() {
        mDrawable = getResources().getDrawable(R.drawable.white_solid_bg);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // The vertices are absolute pixels, independent of getWidth and getHeight, so the visible
        // shape does not scale with the view. The drawable is drawn after super.onDraw, so inside
        // the clip it covers whatever the superclass drew.
        Path cornerPath = new Path();
        cornerPath.moveTo(0, 0);
        cornerPath.lineTo(500, 100);
        cornerPath.lineTo(300, 150);
        cornerPath.lineTo(150, 300);
        cornerPath.lineTo(0, 300);
        cornerPath.lineTo(0, 0);
        canvas.clipPath(cornerPath);
        
        mDrawable.setBounds(0, 0, getWidth(), getHeight());
        mDrawable.draw(canvas);
    }
}
