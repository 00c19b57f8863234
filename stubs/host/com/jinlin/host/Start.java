// Stand-in for the Android host that starts the app: creates the manifest's launcher activity under Robolectric and prints what the screen shows.
package com.jinlin.host;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

public class Start {
	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Launcher {
		@Test
		public void start() throws Exception {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.jinlin.android");
			String name = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(main, 0).get(0).activityInfo.name;
			Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
			System.out.println("== " + name);
			// A device would draw the window; here each visible TextView's text, or its hint in
			// parentheses when empty, is printed, and hidden views skip their subtree.
			print(activity.getWindow().getDecorView());
		}

		private static void print(View v) {
			if (v.getVisibility() != View.VISIBLE)
				return;
			if (v instanceof TextView) {
				TextView t = (TextView) v;
				String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "(" + t.getHint() + ")";
				System.out.println("[" + v.getClass().getSimpleName() + "] " + text);
			}
			if (v instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
					print(((ViewGroup) v).getChildAt(i));
		}
	}
}
