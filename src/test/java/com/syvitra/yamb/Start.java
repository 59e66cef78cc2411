/*
 * A single test that runs its steps in order and asserts nothing, so it fails only when a step
 * throws; the decor view and any showing dialog are painted onto one ARGB bitmap before it is
 * compressed.
 */
package com.syvitra.yamb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of a start, as a phone does it: the launcher intent is resolved through the
 * manifest, its activity is started in Robolectric and the screen is saved as target/start.png.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// resolveActivity returns null when no launcher activity is declared for this package, and
		// the next line then throws NullPointerException.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> klasa = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(klasa, intent).setup().visible().get();

		View ekran = activity.getWindow().getDecorView();
		// createBitmap throws IllegalArgumentException if the decor view still has a zero width or
		// height.
		Bitmap slika = Bitmap.createBitmap(ekran.getWidth(), ekran.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(slika);
		ekran.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View prozor = dialog.getWindow().getDecorView();
			// Centres the dialog over the screen: a 320 by 480 screen and a 280 by 200 dialog move
			// the canvas by (20, 140).
			canvas.translate((ekran.getWidth() - prozor.getWidth()) / 2f, (ekran.getHeight() - prozor.getHeight()) / 2f);
			prozor.draw(canvas);
		}
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality argument 100 has no effect.
			slika.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved as target/start.png");
	}
}
