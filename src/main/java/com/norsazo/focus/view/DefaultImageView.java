/*
 * Paints a rounded rectangle in a given color as the view's background, sized to the view, so a
 * placeholder shows before BaseImageView's setImageBitmap supplies the real image.
 */
package com.norsazo.focus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.norsazo.focus.view.base.BaseImageView;

public class DefaultImageView extends BaseImageView {
    
    public DefaultImageView(Context context) {
        super(context);
    }
    
    public DefaultImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public DefaultImageView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    /**
     * avgColor is hex digits without the leading '#', e.g. "3366cc". The parsed value stays in the
     * inherited color field, which setImageBitmap later reuses for the corner mask and the fade's
     * start color. Any failure is swallowed and leaves the background unchanged; this includes a
     * view with zero size before layout, where Bitmap.createBitmap throws.
     */
    public void setAvgColor(String avgColor) {
        try {
            Paint paint = new Paint();
            color = Color.parseColor("#" + avgColor);
            paint.setColor(color);
            
            Bitmap output = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            
            int width = getWidth();
            int height = getHeight();
            int bottom = 0;
            // Unless needBottom is set, the rectangle runs 10 px below the view. With the default
            // 10 px radius, its lower rounded corners fall outside the bitmap, so only the top
            // corners show round.
            if (!needBottom) {
                bottom = 10;
            }
            
            final Rect rect = new Rect(0, 0, width, height + bottom);
            
            RectF rectF = new RectF(rect);
            int roundPx = radius;
            paint.setAntiAlias(true);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            
            BitmapDrawable bd = new BitmapDrawable(getResources(), output);
            
            setBackgroundDrawable(bd);
            
            canvas.restore();
        } catch (Exception e) {
        }
        
    }
}
