/*
 * Lets the user type a tag name and follow it. The done button puts the typed text into a new
 * WebsiteInfo and passes it, with this screen's handler, to AddFocusClick; a message back on that
 * handler closes the screen. The back button closes it directly without submitting.
 */
package com.norsazo.focus.activity.person.modify;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.clickEvent.AddFocusClick;
import com.norsazo.focus.clickEvent.EditTextWatcher;
import com.norsazo.focus.commom.AddFocusPlace;
import com.norsazo.focus.commom.http.DataUploader;
import com.norsazo.focus.db.model.WebsiteInfo;

public class CompleteTagsActivity extends BaseActivity implements View.OnClickListener{
	Context context;
	private View backBtn;
	private View doneBtn;
	private EditText tagEdit;
	private DataUploader uploader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete_tags);
		// Kept so the text watcher and AddFocusClick receive this activity as their context.
		context = this;
		initViews();
	}
	
	public void initViews(){
		backBtn = findViewById(R.id.back_btn);
		doneBtn = findViewById(R.id.done_btn);
		tagEdit = (EditText)findViewById(R.id.tag_edit);
		backBtn.setOnClickListener(this);
		doneBtn.setOnClickListener(this);
		tagEdit.addTextChangedListener(new EditTextWatcher(context, tagEdit, R.drawable.edit_icon));
	}

	@Override
	public void onClick(View v) {
		// The back button closes the screen; the done button follows the typed tag.
		if(v == backBtn){
			finish();
		}else if(v == doneBtn){
			submitData();
		}
	}
	
	public void submitData(){
		// websiteId 0 with the typed name follows a tag; the handler closes the screen once followed.
		WebsiteInfo websiteInfo = new WebsiteInfo();
		websiteInfo.setWebsitename(tagEdit.getText().toString());
		// The click is run at once against doneBtn rather than being registered as a listener;
		// AddFocusPlace.search is passed as the place the follow starts from.
		new AddFocusClick(context, handler, websiteInfo, 0, AddFocusPlace.search).onClick(doneBtn);
	}

	/**
	 * Any message closes the screen: its what and contents are never read.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};
	
}
