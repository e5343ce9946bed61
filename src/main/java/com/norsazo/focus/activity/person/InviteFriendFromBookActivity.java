/*
 * Uploads the phone's contacts and, on a successful reply, shows the matches. The agree button and
 * the forward button both show the loading dialog and call
 * SubmitAddressBook.submitPhoneContactList. That call's listener closes the dialog whether the
 * upload finishes or fails.
 */
package com.norsazo.focus.activity.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.commom.Constant;
import com.norsazo.focus.commom.SubmitAddressBook;
import com.norsazo.focus.commom.http.DataUploader;
import com.norsazo.focus.utils.LoadingDialog;
import com.norsazo.focus.utils.Trace;

public class InviteFriendFromBookActivity extends BaseActivity implements View.OnClickListener {
	private View backBtn;
	private View agreeUseBtn;
	private View forwardBtn;
	Context context;
	private LoadingDialog loadingDialog;
	private DataUploader uploader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_friend_from_book);
		this.context = this;
		loadingDialog = LoadingDialog.createDialog(context);
		initViews();
	}
	
	public void initViews(){
		backBtn = findViewById(R.id.back_btn);
		forwardBtn = findViewById(R.id.forward_btn);
		agreeUseBtn = findViewById(R.id.agree_use_btn);
		backBtn.setOnClickListener(this);
		agreeUseBtn.setOnClickListener(this);
		forwardBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
			overridePendingTransition(R.anim.translate_scale_in,
					R.anim.slide_right_out);
		} else if (v == agreeUseBtn||v==forwardBtn) {
			// The dialog stays open until the upload listener calls hideDialog, in either outcome.
			loadingDialog.setMessage("正在启用,请稍等···").show();

			SubmitAddressBook sab = new SubmitAddressBook(context, "", "user");
			sab.submitPhoneContactList(new DataUploader.UploadListener() {
				@Override
				public void onFinish(String source) {
					loadingDialog.hideDialog();
					// Set for every finished reply, before the success check, so it becomes true
					// even when the reply lacks "success".
					Constant.IS_SUBMIT_BOOK = true;
					// Only a reply containing "success" opens the result screen; otherwise the
					// user stays on this screen.
					if (source.contains("success")) {
						Intent intent = new Intent();
						intent.setClass(context, InviteFriendResultActivity.class);
						Trace.log(source);
						intent.putExtra("source", source);
						// FROMBOOK is sent together with the raw reply in "source". The search
						// screen sends FROMNAME, FROMPHONE or FROM_KANKANID instead.
						intent.putExtra("findType", InviteFriendResultActivity.FROMBOOK);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.translate_scale_out);
					}
				}
				@Override
				public void onFail(String msg) {
					// A failure only closes the dialog and leaves Constant.IS_SUBMIT_BOOK
					// unchanged.
					loadingDialog.hideDialog();
				}
			});
		}
	}
}
