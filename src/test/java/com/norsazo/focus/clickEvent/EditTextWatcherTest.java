package com.norsazo.focus.clickEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.norsazo.focus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditTextWatcherTest {

	/** 有内容时显示清除按钮(drawable为0)或输入框右侧图标, 清空后隐藏 */
	@Test
	public void showsWhileThereIsText() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditText search = new EditText(activity);
		View clearBtn = new View(activity);
		clearBtn.setVisibility(View.GONE);
		search.addTextChangedListener(new EditTextWatcher(activity, clearBtn, 0));
		search.setText("新闻");
		assertEquals(View.VISIBLE, clearBtn.getVisibility());
		search.setText("");
		assertEquals(View.GONE, clearBtn.getVisibility());

		EditText tagEdit = new EditText(activity);
		tagEdit.addTextChangedListener(new EditTextWatcher(activity, tagEdit, R.drawable.edit_icon));
		tagEdit.setText("足球");
		assertNotNull(tagEdit.getCompoundDrawables()[2]);
		tagEdit.setText("");
		assertNull(tagEdit.getCompoundDrawables()[2]);
	}
}
