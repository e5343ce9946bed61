// Stand-in for the afinal library's net.tsz.afinal.utils.Utils, which no registry serves. Only
// getDiskCacheDir: a folder under the context's cache dir (not created here).
package net.tsz.afinal.utils;

import android.content.Context;

import java.io.File;

public class Utils {

	public static File getDiskCacheDir(Context context, String uniqueName) {
		return new File(context.getCacheDir(), uniqueName);
	}
}
