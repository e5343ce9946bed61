/*
 * Rounds the corners of an incoming bitmap with a masked redraw, optionally strokes a border, and
 * fades the result in through a two-layer TransitionDrawable; bitmaps without corner rounding get
 * the same fade. The corner, radius, bottom and border settings come from XML only through the
 * two-argument constructor. The protected color field links subclasses in: a value stored there
 * first, as DefaultImageView.setAvgColor does, becomes the mask color and the fade's start color,
 * and a static Handler then clears the view's background.
 */
package com.norsazo.focus.view.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.norsazo.focus.R;

public abstract class BaseImageView extends ImageView {
    protected int radius = 10;
    protected boolean needBottom = false;
    protected boolean isCorner = false;
    private int FADE_IN_TIME = 300;
    private String border;
    protected int color;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that loads this
     * class. Message what 1, with a View as obj, clears that view's background color and redraws
     * it.
     */
    private static Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                View iv = (View) msg.obj;
                iv.setBackgroundColor(0);
                iv.invalidate();
            }
        }
    };
    
    public BaseImageView(Context context) {
        super(context);
    }
    
    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(context, attrs);
    }
    
    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Reads by index into R.styleable.BaseImageView, so indices 0 to 3 must stay in that array's
     * attribute order. A missing radius falls back to 10 px, and a missing border leaves border
     * null, which skips the stroke.
     */
    private void initAttr(Context context, AttributeSet attrs) {
        TypedArray stylesArray = context.obtainStyledAttributes(attrs,
                R.styleable.BaseImageView);
        isCorner = stylesArray.getBoolean(0, false);
        radius = stylesArray.getDimensionPixelSize(1, 10);
        needBottom = stylesArray.getBoolean(2, false);
        border = stylesArray.getString(3);
        stylesArray.recycle();
    }
    
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        try {
            Matrix matrix = null;
            // With MATRIX scale type the bitmap is scaled to the layout width; e.g. a layout width
            // of 300 over a 600 px wide bitmap gives scale 0.5. This needs layout params to be
            // set; otherwise the exception is caught below.
            if (bitmap != null && getScaleType() == ScaleType.MATRIX) {
                matrix = new Matrix();
                float width = bitmap.getWidth();
                float scale = getLayoutParams().width / width;
                matrix.postScale(scale, scale);
            }
            if (matrix != null) {
                setImageMatrix(matrix);
            }
            if (isCorner && bitmap != null) {
                Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                        bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                
                // Zero means no color was stored, so the mask falls back to opaque gray. SRC_IN
                // keeps bitmap pixels only where the rounded mask was painted, so the mask's alpha
                // decides the shape.
                if (color == 0) {
                    color = 0xff424242;
                }
                final Paint paint = new Paint();
                
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int bottom = 0;
                if (!needBottom) {
                    bottom = 10;
                }
                
                // With needBottom false, the mask runs 10 px past the bitmap's bottom, e.g. a
                // 100x80 bitmap gets a 100x90 mask. With a radius up to 10, the lower arcs fall
                // fully outside the output and those corners stay square.
                final Rect rect = new Rect(0, 0, width, height + bottom);
                
                RectF rectF = new RectF(rect);
                int roundPx = radius;
                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(color);
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, rect, rect, paint);
                if (border != null) {
                    Paint paintBorder = new Paint();
                    paintBorder.setStyle(Paint.Style.STROKE);
                    paintBorder.setColor(Color.parseColor(border));
                    paintBorder.setAntiAlias(true);
                    
                    canvas.drawRoundRect(rectF, roundPx, roundPx, paintBorder);
                    
                }
                // Queued rather than done here, so the background (such as a setAvgColor
                // placeholder) is cleared on a later pass of the handler's looper.
                handler.sendMessage(handler.obtainMessage(1, this));
                int tempColor = android.R.color.transparent;
                // The fade starts from the stored color unless it is still 0 or the default mask
                // gray. The start layer's alpha is set to 0 only after the transition has started.
                if (color != 0 && color != 0xff424242) {
                    tempColor = color;
                }
                ColorDrawable background = new ColorDrawable(tempColor);
                BitmapDrawable foregroundBitmap = new BitmapDrawable(
                        getResources(), output);
                Drawable[] drawArr = new Drawable[2];
                drawArr[0] = background;
                drawArr[1] = foregroundBitmap;
                TransitionDrawable foreground = new TransitionDrawable(drawArr);
                setImageDrawable(foreground);
                foreground.startTransition(FADE_IN_TIME);
                background.setAlpha(0);
            } else if (bitmap != null) {
                Drawable[] drawArr = new Drawable[2];
                drawArr[0] = new ColorDrawable(android.R.color.transparent);
                drawArr[1] = new BitmapDrawable(getResources(), bitmap);
                TransitionDrawable foreground = new TransitionDrawable(drawArr);
                setImageDrawable(foreground);
                foreground.startTransition(FADE_IN_TIME);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // A null bitmap skips both branches and clears the image through the superclass.
        if (bitmap == null) {
            super.setImageBitmap(null);
        }
    }
}
