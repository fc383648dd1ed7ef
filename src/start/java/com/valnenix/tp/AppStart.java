/*
 * Runs the app under Robolectric and records each screen. The launch activity is built first, and
 * once it has started another activity, that intent builds MainFrameActivity. A location fix is
 * fed in, the four tab buttons are clicked in turn, and settle runs between steps so that
 * background loads can post their results before show draws the screen. show lays the window out
 * at 360x640, writes the PNG and prints the visible texts gathered by collect.
 */
package com.valnenix.tp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnenix.TestSupport;
import com.valnenix.lulut.R;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host, Robolectric, from LaunchActivity, with the server stand-in
 * on this machine. It feeds one location fix to the device stand-in, presses the four tabs, saves
 * a PNG of each to target/ and prints each screen's visible texts.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		show("LaunchActivity", launch, "launch");
		// Waits until the launch activity has queued its next start, then takes that intent to
		// build the main activity.
		TestSupport.waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null);
		Intent next = shadowOf(launch).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(MainFrameActivity.class, next).setup().get();

		// The fix comes from the lat and lng system properties, with 36.0627 and 120.3836 used
		// when they are not set.
		TestSupport.feedFix(Double.parseDouble(System.getProperty("lat", "36.0627")),
				Double.parseDouble(System.getProperty("lng", "120.3836")));
		settle();

		int[] tabs = { R.id.layoutMain_home, R.id.layoutMain_found, R.id.layoutMain_news, R.id.layoutMain_user };
		String[] names = { "1-map", "2-route", "3-forum", "4-user" };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			settle();
			show("MainFrameActivity tab " + names[i], main, "tab-" + names[i]);
		}
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 15; i++) {
			// Fifteen rounds of 100 ms looper time plus 40 ms of real sleep give worker threads
			// time to finish and posted runnables time to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(40);
		}
	}

	private static void show(String title, Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view is measured and laid out by hand at 360x640 so that drawing into the
		// bitmap has a fixed size.
		root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 360, 640);
		Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must exist, or opening the file fails.
		try (FileOutputStream out = new FileOutputStream("target/" + file + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + title + " (target/" + file + ".png):" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// A view that is not shown is skipped with its whole subtree.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			// Text is preferred and a hint is used only for an empty field, in parentheses: an
			// empty box with hint "x" adds " [(x)]".
			if (text != null && text.length() > 0) {
				texts.append(" [").append(text).append(']');
			} else if (hint != null && hint.length() > 0) {
				texts.append(" [(").append(hint).append(")]");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
