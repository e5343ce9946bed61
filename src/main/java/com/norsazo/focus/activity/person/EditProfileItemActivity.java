/*
 * Edits one profile field picked by requestCode. onCreate reads the title, requestCode,
 * defaultValue and a serialized UserInfo from the launching Intent. initViews then shows the text
 * box, a DatePicker (code 3) or a two-option sex picker (code 4), filled in from defaultValue. On
 * confirm, onClick turns the input into one UpdateProfile.update call whose method and field names
 * depend on the code. The sex picker keeps its current choice, 0 or 1, as its own view tag: sex_0
 * and sex_1 clicks set it and confirm reads it.
 */
package com.norsazo.focus.activity.person;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.base.BaseActivity;
import com.norsazo.focus.db.model.UserInfo;

import java.util.regex.Pattern;

public class EditProfileItemActivity extends BaseActivity implements View.OnClickListener{
	private View backBtn;
	private View confirmBtn;
	private EditText editET;
	private TextView titleTV;
	private DatePicker datePicker;
	private View sexPicker;
	private View sex_0;
	private View sex_1;
	//修改信息
	private UpdateProfile updateProfile;
	Context context;
	//获取参数
	String title;
	/**
	 * Selects the edit mode; it is 0 when the Intent has no extra, and then the text box shows and
	 * confirm sends nothing.
	 */
	private int requestCode; 
	private String defaultValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_item);
		this.context = this;
		//获取参数
		title = getIntent().getStringExtra("item_name");
		requestCode=getIntent().getIntExtra("requestCode",0);
		defaultValue = getIntent().getStringExtra("defaultValue");
		
		//修改信息
		updateProfile = new UpdateProfile(context,(UserInfo)getIntent().getSerializableExtra("userInfo"));
		initViews();
	}
	
	public void initViews(){
		editET = (EditText) findViewById(R.id.edit_ET);
		titleTV = (TextView) findViewById(R.id.edit_title);
		
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		sexPicker = findViewById(R.id.sex_picker);
		sex_0 = findViewById(R.id.sex_0);
		sex_1 = findViewById(R.id.sex_1);
		
		titleTV.setText(title);
		//弹出软键盘
		if(requestCode!=3&&requestCode!=4){
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}

		backBtn = findViewById(R.id.back_btn);
		confirmBtn = findViewById(R.id.save_btn);
		
		backBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		sex_0.setOnClickListener(this);
		sex_1.setOnClickListener(this);
		
		editET.setText(defaultValue);
		if(requestCode == 3){
			datePicker.setVisibility(View.VISIBLE);
			editET.setVisibility(View.GONE);
			// defaultValue must be year, month and day separated by '-'; e.g. "2000-05-07" gives
			// year 2000, month 4 and day 7, because DatePicker months start at 0.
			String[] date= defaultValue.split("-");
			int year=Integer.parseInt(date[0]);
			int month=Integer.parseInt(date[1])-1;
			int day=Integer.parseInt(date[2]);
			datePicker.updateDate(year, month, day);
		}else if(requestCode == 4){
			sexPicker.setVisibility(View.VISIBLE);
			editET.setVisibility(View.GONE);
			// The literal 男 selects tag 0 and marks sex_0; any other value selects tag 1 and marks
			// sex_1.
			if(defaultValue.equals("男")){
				sexPicker.setTag(0);
				((ImageView)sex_0.findViewById(R.id.radio)).setImageResource(R.drawable.radio_on);
			}else{
				sexPicker.setTag(1);
				((ImageView)sex_1.findViewById(R.id.radio)).setImageResource(R.drawable.radio_on);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Read before branching, so it holds the text-box content even for the date and sex modes,
		// which ignore it.
		String value = editET.getText().toString();
		if(v==backBtn){
			finish();
			overridePendingTransition(R.anim.translate_scale_in, R.anim.slide_right_out);
		}else if(v==confirmBtn){
			if (requestCode == 2) {// 名字
				String regx = "(([\u4e00-\u9fa5]{2,4}))";// 中文名字验证
				if (!Pattern.matches(regx, value)) {
					Toast.makeText(context, "请输入合法的名字", Toast.LENGTH_SHORT).show();
					return;
				}
				updateProfile.update(requestCode,"updateName", "userName", value, null);
			}else if(requestCode == 3){
				StringBuffer br = new StringBuffer();
				// Adds 1 back to the zero-based month and pads month and day to two digits, so 7
				// May 2000 becomes "2000-05-07", the same shape initViews parses.
				br.append(String.format("%d-%02d-%02d",
						datePicker.getYear(),
						datePicker.getMonth() + 1,
						datePicker.getDayOfMonth()));
				updateProfile.update(requestCode,"updateBirthday","birthday",br.toString(),null);
			}else if(requestCode == 4){
				// Sends "0" or "1", taken from the tag that initViews or the last sex_0/sex_1
				// click set.
				String sex = sexPicker.getTag().toString();
				updateProfile.update(requestCode,"updateSex","sex",sex,null);
			}else if(requestCode == 5){
				updateProfile.update(requestCode,"updateSchool","school",value,null);
			}else if(requestCode == 6){
				updateProfile.update(requestCode,"updateDepartment","department",value,null);
			}	
		}else if(v==sex_0){
			sexPicker.setTag(0);
			((ImageView)sex_0.findViewById(R.id.radio)).setImageResource(R.drawable.radio_on);
			((ImageView)sex_1.findViewById(R.id.radio)).setImageResource(R.drawable.radio_off);
		}else if(v==sex_1){
			sexPicker.setTag(1);
			((ImageView)sex_1.findViewById(R.id.radio)).setImageResource(R.drawable.radio_on);
			((ImageView)sex_0.findViewById(R.id.radio)).setImageResource(R.drawable.radio_off);
		}
		// Runs after every branch, including back and the two sex choices.
		closeInput();
	}

}
