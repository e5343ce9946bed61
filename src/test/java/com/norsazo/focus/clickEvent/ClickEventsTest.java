/*
 * Checks two UI helpers against a Robolectric activity: EditTextWatcher shows or hides something
 * depending on whether an EditText has text, and ToProfileClick either starts ProfileActivity or
 * shows NotFriendDialog.
 */
package com.norsazo.focus.clickEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.norsazo.focus.R;
import com.norsazo.focus.activity.person.NotFriendDialog;
import com.norsazo.focus.activity.person.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClickEventsTest {

	/**
	 * Built as a field initializer, so each test method gets its own activity.
	 */
	private Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** 有内容时显示清除按钮或右侧图标, 清空后隐藏 */
	@Test
	public void editTextWatcherShowsWhileThereIsText() {
		EditText input = new EditText(activity);
		View clearBtn = new View(activity);
		clearBtn.setVisibility(View.GONE);
		// With icon id 0 the watcher toggles the given view's visibility; given the EditText
		// itself and a drawable, it sets and clears the right-hand compound drawable (index 2).
		input.addTextChangedListener(new EditTextWatcher(activity, clearBtn, 0));
		input.setText("新闻");
		assertEquals(View.VISIBLE, clearBtn.getVisibility());
		input.setText("");
		assertEquals(View.GONE, clearBtn.getVisibility());

		EditText tagEdit = new EditText(activity);
		tagEdit.addTextChangedListener(new EditTextWatcher(activity, tagEdit, R.drawable.edit_icon));
		tagEdit.setText("足球");
		assertNotNull(tagEdit.getCompoundDrawables()[2]);
		tagEdit.setText("");
		assertNull(tagEdit.getCompoundDrawables()[2]);
	}

	/** 好友进入主页(带uid); 非好友只弹出NotFriendDialog */
	@Test
	public void toProfileOpensProfileOrNotFriendDialog() {
		// The two-argument form treats the user as a friend and starts ProfileActivity with uid
		// 12; a null view is passed to onClick.
		new ToProfileClick(activity, 12).onClick(null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(12, intent.getIntExtra("uid", 0));

		// With the flag false, no activity is started and a NotFriendDialog is shown instead.
		new ToProfileClick(activity, 13, false).onClick(null);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog() instanceof NotFriendDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
