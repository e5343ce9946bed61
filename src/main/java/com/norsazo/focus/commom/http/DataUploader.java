/*
 * Sends form requests on an AsyncTask and reports the response body to an UploadListener. upload
 * appends a fixed set of client, version, channel, platform, device and token parameters after the
 * caller's own. post passes the caller's parameters unchanged, and uploadSinaImage sends them with
 * the method string "SINA_POST". All three hand off to DataUploaderTask, which calls
 * HttpUtility.openUrl off the main thread and sorts the body into success or failure.
 */
package com.norsazo.focus.commom.http;

import android.content.Context;
import android.os.AsyncTask;

import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.utils.DiguException;
import com.norsazo.focus.utils.Trace;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 数据上传
 */
public class DataUploader {

	/** 直接得到的是原始数据,需要自己解析 */

	public void upload(String url, PostParameter[] params, Context context,UploadListener uploadListener) {
		
		PostParameter client_id=new PostParameter("client_id", "YOUR_CLIENT_ID");
		PostParameter client_secret=new PostParameter("client_secret", "YOUR_CLIENT_SECRET");
		PostParameter version=new PostParameter("version", Constant.version);
		PostParameter channel=new PostParameter("channel", Constant.channel);
		PostParameter paltform=new PostParameter("platform", "android");
		PostParameter deviceId=new PostParameter("deviceId", Constant.getDeviceId(context));
		PostParameter access_token=new PostParameter("access_token", Constant.ACCESS_TOKEN);
		PostParameter version_code=new PostParameter("versionCode", 3);
		List<PostParameter> p = new ArrayList<PostParameter>();
        // params must not be null, or reading its length throws NullPointerException.
        for (int i = 0; i < params.length; i++) {
        	PostParameter param=params[i];
            p.add(param);
        }
        
        // The fixed parameters go after the caller's. With two caller parameters, p ends with 10
        // entries.
        p.add(client_id);
        p.add(client_secret);
        p.add(version);
        p.add(channel);
        p.add(paltform);
        p.add(deviceId);
        p.add(access_token);
        p.add(version_code);
        
        
		DataUploaderTask uploadTask = new DataUploaderTask(url, p.toArray(new PostParameter[p.size()]),
				context,  uploadListener);

		// The url passed to execute is not read; doInBackground uses the url field set in the
		// constructor.
		uploadTask.execute(url);
	}
	
	public void post(String url, PostParameter[] params, Context context,UploadListener uploadListener)
	{
		DataUploaderTask uploadTask = new DataUploaderTask(url, params, context,  uploadListener);

		uploadTask.execute(url);

		
	}
	
	
	public void uploadSinaImage(String weiboImageUploadUrl, PostParameter[] postParameter, Context context,UploadListener uploadListener) {
		DataUploaderTask uploadTask = new DataUploaderTask(weiboImageUploadUrl, "SINA_POST", postParameter,context,  uploadListener);

		uploadTask.execute(weiboImageUploadUrl);

	}

	public interface UploadListener {
		public void onFinish(String source);

		public void onFail(String source);
	}

	class DataUploaderTask extends AsyncTask<String, Integer, String> {
		private String url;
		UploadListener listener;
		Context context;
		PostParameter[] params;
		private String method;

		public DataUploaderTask(String url,PostParameter[] params, Context context,
				UploadListener listener) {
			this.listener = listener;
			this.context = context;
			this.params = params;
			this.url = url;
			// The four-argument constructor always uses "POST"; only the five-argument one takes a
			// method.
			this.method = "POST";
		}
		
		public DataUploaderTask(String url,String method,PostParameter[] params, Context context,
				UploadListener listener) {
			this.method=method;
			this.listener = listener;
			this.context = context;
			this.params = params;
			this.url = url;
		}

		@Override
		protected String doInBackground(String... params) {
           String source="";

           
			try {
				Trace.log("upload url: "+url);
				Trace.log("param:"+this.params);
				source = HttpUtility.openUrl(context, url, this.method, this.params);

				Trace.log("Uploader source:"+source);
				

			} catch (DiguException e) {
				e.printStackTrace();
				// Only DiguException is caught here. The body becomes "", which onPostExecute
				// treats as a failure.
				source="";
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
			System.out.println("onpost1");
			// With no listener, the result is dropped.
			if (listener != null) {
				// A body whose own keys tell of failure (a key starting with "error" or "fail", or
				// a "result" starting with them) goes to onFail; strings in the data it echoes do
				// not. Unlike DataLoader, onFail gets the body itself.
				boolean failed = source.equals("");
				// A body that is not a JSON object, such as plain text or an array, throws here.
				// The exception is ignored, so failed keeps its start value: "" fails and any
				// other text succeeds.
				try {
					JSONObject json = new JSONObject(source);
					for (Iterator<String> keys = json.keys(); keys.hasNext();) {
						String key = keys.next();
						// Matching covers the whole string and is case-sensitive. {"errorCode":0}
						// and {"result":"failed"} fail, while {"data":"error"} and {"Error":1}
						// succeed. Once one key marks a failure, the |= keeps failed true.
						failed |= key.matches("(error|fail).*") || key.equals("result") && json.optString(key).matches("(error|fail).*");
					}
				} catch (JSONException e) {
				}
				if (!failed) {
					listener.onFinish(source);
				} else {
					listener.onFail(source);
				}
			}
		}

	}

}
