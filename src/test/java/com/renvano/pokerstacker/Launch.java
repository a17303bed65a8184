/*
 * Opens whichever activity the launcher intent names, draws its window into a bitmap and saves
 * that bitmap as a PNG, all in one test.
 */
package com.renvano.pokerstacker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app: Robolectric hosts the activity that the manifest's launcher intent names, and
 * what its window shows is written to target/screen.png. Run by "mvn -q test -Dtest=Launch".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch
{
	@Test
	public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the intent's component, so changing the manifest's launcher changes
		// what starts, with no edit here.
		Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		View window = Robolectric.buildActivity(start, launcher).setup().get().getWindow().getDecorView();
		// The bitmap takes the window's size after layout; native graphics mode makes the draw
		// produce real pixels.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		// The path is relative to the working directory, so the target folder must already exist.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Started " + start.getSimpleName() + "; its screen is in target/screen.png");
	}
}
