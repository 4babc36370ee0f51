/*
 * Launches the app the way the launcher would and prints its screen. launch asks the package
 * manager for the launch intent, loads the activity class it names and runs it through setup under
 * Robolectric; the login tests reuse it. The start test prints the activity and application class
 * names, then walks the window's view tree depth-first.
 */
package com.lanvirex.cybor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 启动: 按包管理器给出的启动intent打开应用(Robolectric为Android宿主), 打印屏幕上的控件
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@SuppressWarnings("unchecked")
	static <T extends Activity> T launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// T is not checked here; a caller expecting the wrong type gets a ClassCastException where
		// the result is assigned.
		Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		System.out.println(activity.getClass().getSimpleName() + " under " + activity.getApplication().getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Buttons and EditTexts are TextViews too; views without an id are skipped, and empty text
		// is shown as its hint.
		if (view instanceof TextView && view.getId() != View.NO_ID) {
			TextView textView = (TextView) view;
			CharSequence text = TextUtils.isEmpty(textView.getText()) ? "hint: " + textView.getHint() : textView.getText();
			System.out.println(view.getResources().getResourceEntryName(view.getId()) + "\t" + text
					+ (view.isEnabled() ? "" : "\t(disabled)"));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
