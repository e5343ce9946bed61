package com.norsazo.focus.service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.SubmitAddressBook;
import com.norsazo.focus.commom.http.DataUploader;
import com.norsazo.focus.utils.Trace;

/**
 * 登录后启动:用户启用通讯录后,通讯录有变化就重新上传
 */
public class ContactService extends Service {

	private ContentObserver contactObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			submitAddressBook();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		submitAddressBook();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(contactObserver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void submitAddressBook() {
		if (Constant.USERID <= 0 || !Constant.IS_SUBMIT_BOOK)
			return;
		new SubmitAddressBook(this, "", "user").submitPhoneContactList(new DataUploader.UploadListener() {
			@Override
			public void onFinish(String source) {
				if (source.contains("success"))
					Trace.log("address book synced");
			}

			@Override
			public void onFail(String source) {
			}
		});
	}
}
