/*
 * Receives the result of loading an image URL into an ImageView.
 */
package net.tsz.afinal.bitmap;

import android.widget.ImageView;

public interface BitmapCallback {
    public void loadSuccess(ImageView container,String url);
    public void loadFail(ImageView container,String url);
}
