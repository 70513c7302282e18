/*
 * Launches the welcome screen under Robolectric with native graphics and forces its window to 480
 * by 800 pixels. It draws the window into a bitmap saved as target/start.png, then walks the view
 * tree and prints each visible TextView's text. Measuring and laying out must come before drawing,
 * because the decor view has no size until then.
 */
package com.mivalio.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivalio.app.activity.WelcomeActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the host (Robolectric) runs it: the launcher WelcomeActivity; saves the screen to
 * target/start.png and prints its visible texts. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Activity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		View root = a.getWindow().getDecorView();
		// EXACTLY specs impose this size whatever the layout asks for, so the drawn view matches
		// the 480x800 bitmap created below.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to target/start.png; visible texts:");
		print(root);
	}

	private static void print(View v) {
		// Returning here skips the whole subtree, so text inside a hidden or gone container is
		// never printed. Empty texts are skipped too.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
