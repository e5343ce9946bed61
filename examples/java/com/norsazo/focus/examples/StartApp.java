package com.norsazo.focus.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norsazo.focus.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a new user would, from the manifest's launcher activity (Splash), against the
 * stand-ins that stubs/stubs.sh starts. It follows every activity a screen starts, prints the text
 * each screen shows, and taps through the start: welcome, join, skip Weibo, pick a role, pick a
 * source, then the main tabs. It asserts nothing; run it with -Dtest=StartApp (see README, "Start").
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.norsazo.focus");
		for (int screen = 0; intent != null && screen < 10; screen++) {
			Activity activity = launch(intent);
			idle(1500);
			print(activity);
			if (activity.getClass().getSimpleName().equals("MainActivity")) {
				break;
			}
			act(activity);
			intent = next(activity);
		}
	}

	@SuppressWarnings("unchecked")
	private Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		System.out.println("\n=== " + c.getSimpleName() + " " + (intent.getExtras() == null ? "" : intent.getExtras().toString()));
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** What a user does on each screen of the start. */
	private void act(Activity a) throws Exception {
		String name = a.getClass().getSimpleName();
		if (name.equals("WelcomeStepActivity")) {
			click(a, R.id.start_btn);
		} else if (name.equals("JoinMainActivity")) {
			((EditText) a.findViewById(R.id.name_et)).setText("小林");
			System.out.println("> 名字: 小林");
			click(a, R.id.join_btn);
		} else if (name.equals("SinaWeiboOauthActivity")) {
			click(a, R.id.pass);
		} else if (name.equals("RegisterChooseJobActivity") || name.equals("RegisterWebsiteActivity")) {
			GridView grid = (GridView) a.findViewById(R.id.job_list);
			if (grid.getAdapter() != null && grid.getAdapter().getCount() > 0) {
				View row = grid.getAdapter().getView(0, null, grid);
				System.out.println("> 选择: " + ((TextView) row.findViewById(R.id.text)).getText());
				row.findViewById(R.id.item).performClick();
				idle(100);
			}
			click(a, R.id.next);
		}
	}

	private void click(Activity a, int id) {
		View v = a.findViewById(id);
		System.out.println("> 点击: " + (v instanceof TextView ? ((TextView) v).getText() : a.getResources().getResourceEntryName(id)));
		v.performClick();
	}

	/** The activity this one started, waiting for the backend's answers (up to 20 s). */
	private Intent next(Activity a) throws Exception {
		for (int i = 0; i < 200; i++) {
			idle(100);
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void print(Activity a) {
		print(a.getWindow().getDecorView());
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("[Toast] " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
	}

	private void print(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof EditText) {
			EditText e = (EditText) v;
			System.out.println("[" + (e.getText().length() > 0 ? e.getText() : e.getHint()) + "]");
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i));
			}
		}
	}
}
