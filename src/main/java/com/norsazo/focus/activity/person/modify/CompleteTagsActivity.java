package com.norsazo.focus.activity.person.modify;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.clickEvent.EditTextWatcher;
import com.norsazo.focus.commom.http.DataUploader;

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
		// Assigned before initViews, because the text watcher created there is given this context.
		context = this;
		initViews();
	}
	
	/**
	 * Looks up the screen's views and attaches the edit_icon text watcher to the tag field.
	 */
	public void initViews(){
		backBtn = findViewById(R.id.back_btn);
		doneBtn = findViewById(R.id.done_btn);
		tagEdit = (EditText)findViewById(R.id.tag_edit);
		backBtn.setOnClickListener(this);
		tagEdit.addTextChangedListener(new EditTextWatcher(context, tagEdit, R.drawable.edit_icon));
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled here; it closes the screen.
		if(v == backBtn){
			finish();
		}
	}
	
	public void submitData(){
		
	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
}
