/*
 * Drives SplashActivity through the first-start chooser dialog, the choices it stores under loc
 * and color, and the hand-over to the game screen. The game start is caught as an intent queued on
 * the splash's shadow, and pokrenuto() polls for it because the splash starts it from another
 * thread. The first-start tests expect no stored choices when they begin, while
 * splashOnWaitsOffStartsAtOnce stores them first so that no chooser appears.
 */
package com.syvitra.yamb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("yamb_shared_pref", Context.MODE_PRIVATE);
	}

	/** Waits for the splash thread to start the game screen. */
	static Intent pokrenuto(SplashActivity splash) throws InterruptedException {
		// Polls 50 times at 100 ms each, so it gives up after about 5 s and returns null, which
		// makes a caller's getAction() throw.
		for (int i = 0; i < 50; i++) {
			// getNextStartedActivity takes the intent off the shadow's queue, so each started
			// activity is returned only once.
			Intent intent = shadowOf(splash).getNextStartedActivity();
			if (intent != null) return intent;
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void firstStartChooserThenGameScreen() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(splash.findViewById(R.id.splashLayout).getBackground() != null);
		DialogChooseLanguageOnStartup chooser = (DialogChooseLanguageOnStartup) ShadowDialog.getLatestDialog();
		assertTrue(chooser.isShowing());

		chooser.findViewById(R.id.radioChooseGER).performClick();
		chooser.findViewById(R.id.imageButtonChooseBlue).performClick();
		assertEquals(R.drawable.carbonblue, shadowOf(chooser.findViewById(R.id.chooseLanguageLayout).getBackground()).getCreatedFromResId());
		// Waiting 300 ms and finding no started activity shows that the splash does not go on
		// while the chooser is open.
		Thread.sleep(300);
		assertNull(shadowOf(splash).getNextStartedActivity());
		chooser.findViewById(R.id.imageButtonCooseLanguageOK).performClick();
		assertFalse(chooser.isShowing());
		assertEquals("de", prefs().getString("loc", null));
		assertEquals("blue", prefs().getString("color", null));

		splash.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent intent = pokrenuto(splash);
		// The game is started by its action rather than by a component, and resolving that action
		// through the manifest checks that it leads to YambActivity.
		assertEquals("com.syvitra.yamb.YambActivity", intent.getAction());
		assertEquals(YambActivity.class.getName(),
				splash.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void firstStartOKWithNothingTappedStoresEnglishAndGoesOn() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// With no language tapped, OK stores English and the game still starts.
		ShadowDialog.getLatestDialog().findViewById(R.id.imageButtonCooseLanguageOK).performClick();
		assertEquals("en", prefs().getString("loc", null));
		assertEquals("com.syvitra.yamb.YambActivity", pokrenuto(splash).getAction());
	}

	@Test
	public void splashOnWaitsOffStartsAtOnce() throws Exception {
		prefs().edit().putString("loc", "en").putString("color", "red").commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The clock starts after setup(), so the 1500 ms lower bound counts only waiting that
		// happens after creation.
		long pocetak = System.currentTimeMillis();
		assertEquals("com.syvitra.yamb.YambActivity", pokrenuto(splash).getAction());
		assertTrue(System.currentTimeMillis() - pocetak >= 1500);

		prefs().edit().putBoolean("splash", false).commit();
		// With the splash preference false, create() alone is run and the intent is already
		// queued, so no polling is needed.
		splash = Robolectric.buildActivity(SplashActivity.class).create().get();
		assertEquals("com.syvitra.yamb.YambActivity", shadowOf(splash).getNextStartedActivity().getAction());
	}

	@Test
	public void chooserKeepsOneLanguageAcrossGroupsAndBackStores() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		DialogChooseLanguageOnStartup chooser = (DialogChooseLanguageOnStartup) ShadowDialog.getLatestDialog();
		RadioButton bih = (RadioButton) chooser.findViewById(R.id.radioChooseBiH);
		RadioButton tur = (RadioButton) chooser.findViewById(R.id.radioChooseTUR);
		TextView hint = (TextView) chooser.findViewById(R.id.textViewChooseLanguageHint);

		// The radio buttons lie in different groups, yet checking one clears the others, and the
		// hint text follows the chosen language.
		bih.performClick();
		tur.performClick();
		assertTrue(tur.isChecked());
		assertFalse(bih.isChecked());
		assertTrue(hint.getText().toString().contains("Ayarlar"));
		bih.performClick();
		assertTrue(bih.isChecked());
		// Tapping the flag image checks its radio button too.
		chooser.findViewById(R.id.imageChooseFRA).performClick();
		assertTrue(((RadioButton) chooser.findViewById(R.id.radioChooseFRA)).isChecked());
		assertFalse(tur.isChecked());
		assertTrue(hint.getText().toString().contains("Param\u00e8tres"));

		// Back closes the chooser and stores the checked language, and the colour stays red
		// because no colour was tapped.
		chooser.onBackPressed();
		assertFalse(chooser.isShowing());
		assertEquals("fr", prefs().getString("loc", null));
		assertEquals("red", prefs().getString("color", null));
	}
}
