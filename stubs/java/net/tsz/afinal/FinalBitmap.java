// Stand-in for the afinal library's image loader net.tsz.afinal.FinalBitmap, which no registry
// serves. Only its disk cache: the folder StartUpExtraWorkThread measures as afinal's,
// Utils.getDiskCacheDir(context, "/cache/digu"); clearDiskCache empties it and keeps the folder.
package net.tsz.afinal;

import android.content.Context;

import net.tsz.afinal.utils.Utils;

import java.io.File;

public class FinalBitmap {

	private File diskCacheDir;

	private FinalBitmap(Context context) {
		diskCacheDir = Utils.getDiskCacheDir(context, "/cache/digu");
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public void clearDiskCache() {
		delete(diskCacheDir.listFiles());
	}

	private void delete(File[] files) {
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				delete(f.listFiles());
			}
			f.delete();
		}
	}
}
