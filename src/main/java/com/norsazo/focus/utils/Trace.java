/*
 * Writes a debug log message only when Constant.channel equals the develop channel string
 * resource; otherwise log does nothing.
 */
package com.norsazo.focus.utils;

import android.text.TextUtils;
import android.util.Log;

import com.norsazo.focus.FocusApplication;
import com.norsazo.focus.R;
import com.norsazo.focus.commom.Constant;

public class Trace {

	public static void log(String log){

		if (TextUtils.equals(FocusApplication.getInstance().getString(R.string.channel_develop), Constant.channel)) {
			Log.d("digufocus debug", log);			
		}
	}
	
}
