/*
 * Runs as a program: main hands the Launch class to JUnit, prints the trace of each failure and
 * exits with status 0 on success or 1 otherwise, so a build can see the outcome. The single test
 * resolves the launcher activity, renders its window and writes the picture out.
 */
package cz.valvodex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn test-compile exec:java): Robolectric hosts the app, starts its launcher activity
 * and saves a picture of its screen to target/home-screen.png. Not a test of the suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launch.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher activity is taken from the manifest through the package manager, so no
		// class is named here; the launch intent is also handed to the activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		View view = activity.getWindow().getDecorView();
		// The bitmap is sized to the laid-out decor view, and native graphics mode makes the draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File png = new File("target/home-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The quality value of 100 has no effect, because PNG is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + cls.getName() + "; its screen is in " + png.getAbsolutePath());
	}
}
