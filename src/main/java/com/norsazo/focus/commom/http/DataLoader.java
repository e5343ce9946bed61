/*
 * Fetches a URL's body on a background AsyncTask and delivers the raw string to a DataListener on
 * the main thread. getData builds a fresh task on every call, because an AsyncTask instance can
 * run only once. doInBackground turns any exception into "". onPostExecute sends non-empty text to
 * onFinish and an empty string to onFail(""), so a successful but empty response also counts as a
 * failure.
 */
package com.norsazo.focus.commom.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.norsazo.focus.R;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.utils.Trace;

public class DataLoader {
	/** 直接得到的是原始数据,后期需要自己进行解析 */
	public void getData(String url, Context context,
			DataListener dataListener) {

		DataLoaderTask readTask = new DataLoaderTask(context, dataListener);
		readTask.execute(url);
	}

	public interface DataListener {
		public void onFinish(String source);

		public void onFail(String source);
	}

	class DataLoaderTask extends AsyncTask<String, Integer, String> {
		private String url;

		DataListener listener;
		Context context;

		public DataLoaderTask(Context context, DataListener listener) {
			this.listener = listener;
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			url = params[0];
			String source = "";

			try {
				source = HttpUtility.get(context, url);

				// The response body is logged only when the build's channel equals the develop
				// channel string.
				if (TextUtils.equals(Constant.channel,context.getString(R.string.channel_develop))) {
					Trace.log(source);
				}
			} catch (Exception e) {
				source = "";
			}

			return source;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(String source) {

			if (listener != null) {
				// Safe to call equals here, because doInBackground returns "" instead of null on
				// error.
				if (!source.equals("")) {
					listener.onFinish(source);
				} else {
					listener.onFail("");
				}
			}
		}

	}

}
