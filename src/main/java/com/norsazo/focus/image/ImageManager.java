/*
 * Scales, rotates, crops and stores images as JPEG files, and offers small file helpers. The
 * file-based methods first read only the image bounds and derive a ratio from the longer side
 * against MAX_WITHD. Below a ratio of 1.2 they keep the image as it is; otherwise they decode with
 * a sample size of the integer ratio plus one. getBitmap feeds rotateImage, which writes the
 * rotated result and then deletes the source, while writeFileExAndDelSrc moves or re-encodes the
 * source into the destination. ensureFileDir runs before writes so the parent directory exists.
 */
package com.norsazo.focus.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.norsazo.focus.image.utils.ImageFetcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageManager {
	private static final String TAG = "ImageManager";
	/**
	 * Target for the longer side in pixels; with the 1.2 cutoff used below, images whose longer
	 * side is under 768 pixels are left unscaled.
	 */
	public final static int MAX_WITHD = 640;//图片压缩后的最大宽度或者高度
	
	/**
	 * Orientation tag values that getOrientation maps to angles: 1 to 0, 3 to 180, 6 to 90 and 8
	 * to 270 degrees.
	 */
	public final static int ORIENTATION_LEFT = 1;    //左
	public final static int ORIENTATION_RIGHT = 3;   //右
	public final static int ORIENTATION_TOP = 8;     //上
	public final static int ORIENTATION_BOTTOM = 6;  //下
	
	/**
	 * 写图片文件，在这里缩放
	 * @param srcImagePath
	 * @param destImagePath
	 */
	@SuppressWarnings("deprecation")
	public static void writeFileExAndDelSrc(String srcImagePath, String destImagePath) {
		// Creates the parent directory and an empty destination file before any decoding, so the
		// destination exists even if decoding later fails.
		ensureFileDir(destImagePath);
		try {
			// The degree is read from the untouched source before it is moved or deleted, and it
			// is used only on the downscaling branch.
			int degree = ImageFetcher.readPictureDegree(srcImagePath);
			Bitmap bm;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcImagePath, opts);

			int srcWidth = opts.outWidth;
			int srcHeight = opts.outHeight;
			int desWidth = 0;
			int desHeight = 0;
			double ratio = 0.0;
			// 缩放
			if (srcWidth > srcHeight) {
				// Example: 3000x2000 gives ratio 3000/640 = 4.6875, desWidth 640 and desHeight
				// rint(2000/4.6875) = 427.
				ratio = (double) srcWidth / MAX_WITHD;
				desWidth = MAX_WITHD;
				desHeight = (int) Math.rint(srcHeight / ratio);
			} else {
				// Square and portrait images use the height, so 2000x3000 gives ratio 4.6875 and
				// desWidth 427.
				ratio = (double) srcHeight / MAX_WITHD;
				desHeight = MAX_WITHD;
				desWidth = (int) Math.rint(srcWidth / ratio);
			}
			// Under 1.2 means the longer side is below 768 pixels; 700x500 gives 1.09, so the file
			// is renamed into place without re-encoding or rotation.
			if (ratio < 1.2) {
				// 已经够小了，直接转移
				File fileSrc = new File(srcImagePath);
				File fileDest = new File(destImagePath);
				fileSrc.renameTo(fileDest);
			} else {
				// Create the options that will be used to decode the image.
				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				// Integer ratio plus one keeps the sample size at least 2 here, since ratio is at
				// least 1.2; 4.6875 gives 5, decoding 3000x2000 to about 600x400.
				newOpts.inSampleSize = ((int) ratio) + 1;
				newOpts.inJustDecodeBounds = false;
				newOpts.inPurgeable = true;

				newOpts.outHeight = desHeight;
				newOpts.outWidth = desWidth;

				Bitmap destBm = BitmapFactory.decodeFile(srcImagePath, newOpts);
				// When decoding fails, the source is kept and the destination stays the empty file
				// ensureFileDir created.
				if (destBm == null) {
					System.out.println("null.");
				} else {
					File destFile = new File(destImagePath);
					// The degree read earlier goes to ImageFetcher together with the decoded
					// bitmap, and its result is what gets written.
					bm = ImageFetcher.rotaingImageView(degree, destBm);
					OutputStream os = new FileOutputStream(destFile);
					bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
					os.close();
					bm.recycle();
					// The source is deleted only after the quality-100 JPEG was written and
					// closed; an exception before this point skips the delete.
					delFile(srcImagePath);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 读取图片，过大时缩小解码，原文件留给调用者处理
	 * @param srcImagePath
	 * @return 解码失败时返回null
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap getBitmap(String srcImagePath) {
		// The source file stays, downscaled or not; rotateImage deletes it once dest is written.
		try {
			Bitmap bm;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcImagePath, opts);

			int srcWidth = opts.outWidth;
			int srcHeight = opts.outHeight;
			int desWidth = 0;
			int desHeight = 0;
			double ratio = 0.0;
			// 缩放
			if (srcWidth > srcHeight) {
				ratio = (double) srcWidth / MAX_WITHD;
				desWidth = MAX_WITHD;
				desHeight = (int) Math.rint(srcHeight / ratio);
			} else {
				ratio = (double) srcHeight / MAX_WITHD;
				desHeight = MAX_WITHD;
				desWidth = (int) Math.rint(srcWidth / ratio);
			}
			// Small images are decoded at full size; the threshold and sample size match
			// writeFileExAndDelSrc, so a 3000x2000 file comes back at about 600x400.
			if (ratio < 1.2) {
				bm = BitmapFactory.decodeFile(srcImagePath);
			} else {
				// Create the options that will be used to decode the image.
				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				newOpts.inSampleSize = ((int) ratio) + 1;
				newOpts.inJustDecodeBounds = false;
				newOpts.inPurgeable = true;

				newOpts.outHeight = desHeight;
				newOpts.outWidth = desWidth;

				bm = BitmapFactory.decodeFile(srcImagePath, newOpts);
				if (bm == null) {
					return null;
				}
			}
			return bm;
		} catch (Exception e) {
			// Any exception, such as from an unreadable path, yields null just like a failed
			// decode.
			return null;
		}
	}

	/**
	 * 确保文件及其所在目录存在
	 * @param path
	 */
	public static void ensureFileDir(String path) {
		File destFile = new File(path);
		if (!destFile.exists()) {
			try {
				// A bare file name has no parent, so new File gets null and throws, and the catch
				// below then skips creating the file.
				File fileDir = new File(destFile.getParent());
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				destFile.createNewFile();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 旋转图片后保存到dest，并删除原文件
	 * @param src
	 * @param dest
	 * @param ScaleAngle [1,2,3]: 1->90度 2->180度 3->270度
	 */
	public static void rotateImage(String src, String dest, int ScaleAngle) {
		Bitmap sBmp = getBitmap(src);
		if (sBmp != null) {
			// Multiples of 4 become 0 and other values are used as given, so 2 rotates by 180
			// degrees and 5 by 450, which matches 90.
			int i = ScaleAngle % 4 == 0 ? 0 : ScaleAngle;
			Matrix matrix = new Matrix();
			matrix.setRotate(i * 90);
			int width = sBmp.getWidth();
			int height = sBmp.getHeight();
			// The filtered copy is rotated by the matrix, so for 90 or 270 degrees its width and
			// height swap.
			Bitmap resizeBM = Bitmap.createBitmap(sBmp, 0, 0, width, height, matrix, true);
			File destFile = new File(dest);
			boolean saved = false;
			try {
		        OutputStream os = new FileOutputStream(destFile);
		        // Quality 80 here, against 100 in writeFileExAndDelSrc.
		        resizeBM.compress(Bitmap.CompressFormat.JPEG, 80, os);
		        os.close();
		        saved = true;
			} catch (FileNotFoundException e) {
			    e.printStackTrace();
			} catch (IOException e) {
			    e.printStackTrace();
			}
			// The rotated copy is recycled whether or not the write succeeded.
			resizeBM.recycle();
			// src is deleted only after dest was written, so a failed write keeps the only copy.
			if (saved) {
				delFile(src);
			}
		}
	}

	/**
	 * 旋转图片后保存到dest
	 * @param sBmp
	 * @param dest
	 * @param ScaleAngle [1,2,3]: 1->90度 2->180度 3->270度
	 */
	public static void saveImage(Bitmap sBmp, String dest, int ScaleAngle) {
		// Same rotation and quality-80 write as rotateImage, but from a bitmap the caller holds;
		// nothing is recycled and no file is removed.
		if (sBmp != null) {
			int i = ScaleAngle % 4 == 0 ? 0 : ScaleAngle;
			Matrix matrix = new Matrix();
			matrix.setRotate(i * 90);
			int width = sBmp.getWidth();
			int height = sBmp.getHeight();
			Bitmap resizeBM = Bitmap.createBitmap(sBmp, 0, 0, width, height, matrix, true);
			File destFile = new File(dest);
			try {
		        OutputStream os = new FileOutputStream(destFile);
		        resizeBM.compress(Bitmap.CompressFormat.JPEG, 80, os);
		        os.close();
			} catch (FileNotFoundException e) {
			    e.printStackTrace();
			} catch (IOException e) {
			    e.printStackTrace();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * 写图片文件，在这里缩放
	 * @param bitmap
	 * @param destImagePath
	 */
	@SuppressWarnings("deprecation")
	public static void writeFileEx(Bitmap bitmap, String destImagePath) {
		ensureFileDir(destImagePath);
		try {
			Bitmap bm = bitmap;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;

			// Dimensions come from the in-memory bitmap, and the ratio rules match the file-based
			// methods.
			int srcWidth = bm.getWidth();
			int srcHeight = bm.getHeight();
			int desWidth = 0;
			int desHeight = 0;
			double ratio = 0.0;
			// 缩放
			if (srcWidth > srcHeight) {
				ratio = (double) srcWidth / MAX_WITHD;
				desWidth = MAX_WITHD;
				desHeight = (int) Math.rint(srcHeight / ratio);
			} else {
				ratio = (double) srcHeight / MAX_WITHD;
				desHeight = MAX_WITHD;
				desWidth = (int) Math.rint(srcWidth / ratio);
			}
			// Small bitmaps are written unchanged and then recycled, so the caller must not use
			// the passed bitmap after this branch.
			if (ratio < 1.2) {
				File destFile = new File(destImagePath);
				OutputStream os = new FileOutputStream(destFile);
				bm.compress(Bitmap.CompressFormat.JPEG, 80, os);
				os.close();
				bm.recycle();
			} else {
				// Create the options that will be used to decode the image.
				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				newOpts.inSampleSize = ((int) ratio) + 1;
				newOpts.inJustDecodeBounds = false;
				newOpts.inPurgeable = true;

				newOpts.outHeight = desHeight;
				newOpts.outWidth = desWidth;

				// Scales to the exact target size, so 1280x960 gives ratio 2 and 640x480; only the
				// scaled copy is recycled, and the passed bitmap stays usable.
				Bitmap destBm = Bitmap.createScaledBitmap(bm, desWidth, desHeight, false);
				if (destBm != null) {
					File destFile = new File(destImagePath);
					OutputStream os = new FileOutputStream(destFile);
					destBm.compress(Bitmap.CompressFormat.JPEG, 80, os);
					os.close();
					destBm.recycle();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * copy file to other path
	 * @param srcPath : source path
	 * @param destPath : target file path
	 * @return
	 */
	public static boolean copyFileTo(String srcPath, String destPath) {
		try {
			// This also creates an empty destination file, so the directory check below sees a
			// file rather than a missing path.
			ensureFileDir(destPath);
			File srcFile = new File(srcPath);
			File destFile = new File(destPath);
			if (srcFile.isDirectory() || destFile.isDirectory())
				return false;
			FileInputStream fis = new FileInputStream(srcFile);
			FileOutputStream fos = new FileOutputStream(destFile);
			int readLen = 0;
			byte[] buf = new byte[1024];
			// Copies in 1 KB chunks until read returns -1 at end of file.
			while ((readLen = fis.read(buf)) != -1) {
				fos.write(buf, 0, readLen);
			}
			fos.flush();
			fos.close();
			fis.close();
		} catch (Exception e) {
			// Any failure, such as a missing source, is logged at verbose level and reported as
			// false.
			Log.v(TAG, e.toString());
			return false;
		}
		return true;
	}

	/**
	 * delete file from path
	 * @param strFileName
	 */
	public static void delFile(String strFileName) {
		try {
			File myFile = new File(strFileName);
			// Missing files and failed deletes are both silent, and callers get no result.
			if (myFile.exists()) {
				myFile.delete();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * get angle from resource
	 * @param orientationTag
	 * @return
	 */
	public static int getOrientation(int orientationTag) {
		// Unknown tags reach default and yield 0, the same as ORIENTATION_LEFT.
		int orientation = 0;
		switch (orientationTag) {
		
		case ORIENTATION_LEFT:
			orientation = 0;
			break;
		case ORIENTATION_RIGHT:
			orientation = 180;
			break;
			
		case ORIENTATION_BOTTOM:
			orientation = 90;
			break;
			
		case ORIENTATION_TOP:
			orientation = 270;
			break;
			
		default:
			break;
			
		}
		return orientation;
	}
	/**
	 * Instance method, unlike the rest: compresses to JPEG at quality 50, Base64-encodes with
	 * DEFAULT flags, which insert line breaks, and logs the whole string; returns null when
	 * compression or encoding throws, as for a null image.
	 */
	public String encodeTobase64(Bitmap image)
	{
	    String imageEncoded;
	    try {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
	    byte[] b = baos.toByteArray();
	    imageEncoded = Base64.encodeToString(b,Base64.DEFAULT);
	    baos.close();
	    Log.e("LOOK", imageEncoded);
	    } catch (Exception e) {
	        e.printStackTrace();
	    imageEncoded=null;
	    }
	    return imageEncoded;
	} 
	public static Bitmap convertViewToBitmap(View view){ 
		// Measures with UNSPECIFIED in both directions so the view takes its own wanted size, lays
		// it out at the origin, and returns the drawing cache, which stays owned by the view.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
		View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight()); 
		view.buildDrawingCache(); 
		Bitmap bitmap = view.getDrawingCache(); 

		return bitmap; 
	}
	
	/**
	 * Center-crops to a width-to-height ratio of scale, so scale 1 gives a square; 1000x600 with
	 * scale 1 gives x = 200 and a 600x600 region, 600x1000 gives y = 200 instead, and null input
	 * returns null.
	 */
	public static Bitmap ClipToSquare(Bitmap bm, float scale){
		
		Bitmap cropedImage = null;
		
		if (bm != null) {
			int width = bm.getWidth();
			int height = bm.getHeight();
			int x, y;
			float delWidth, delHeight;
			if (width > (height * scale)) {
				x = (int) (width - (height * scale)) / 2;
				y = 0;
				delWidth = height * scale;
				delHeight = height;
			} else {
				x = 0;
				y = (int) (height - (width / scale)) / 2;
				delWidth = width;
				delHeight = width / scale;
			}
			cropedImage = Bitmap.createBitmap(bm, x, y, (int)delWidth, (int)delHeight);
		}
		return cropedImage;
	}
}
