package com.norsazo.focus.image.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程取图，回到主线程设置到ImageView。子类实现processBitmap。
 */
public abstract class ImageWorker {

	/**
	 * 回调都在主线程
	 */
	public interface Callback {
		void onImageLoaded(ImageView imageView, String url);

		void onImageError(ImageView imageView, String url, Throwable error);
	}

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/** 每个ImageView最后请求的地址，列表复用的行只显示最后一次请求的图 */
	private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

	protected Context mContext;

	public ImageWorker(Context context) {
		mContext = context;
	}

	/**
	 * 在后台线程取得url对应的图片，失败时抛出异常
	 */
	protected abstract Bitmap processBitmap(String url) throws Exception;

	public void loadImage(String url, ImageView imageView) {
		loadImage(url, imageView, null);
	}

	public void loadImage(final String url, final ImageView imageView, final Callback callback) {
		if (url == null || url.length() == 0 || imageView == null) {
			return;
		}
		PENDING.put(imageView, url);
		POOL.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				Throwable error = null;
				try {
					bitmap = processBitmap(url);
				} catch (Throwable e) {
					error = e;
				}
				final Bitmap result = bitmap;
				final Throwable failure = error;
				MAIN.post(new Runnable() {
					public void run() {
						if (!url.equals(PENDING.get(imageView))) {
							return;
						}
						PENDING.remove(imageView);
						if (result != null) {
							imageView.setImageBitmap(result);
							if (callback != null) {
								callback.onImageLoaded(imageView, url);
							}
						} else if (callback != null) {
							callback.onImageError(imageView, url, failure);
						}
					}
				});
			}
		});
	}
}
