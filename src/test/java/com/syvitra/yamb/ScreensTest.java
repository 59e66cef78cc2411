/*
 * Checks the offline screens with Robolectric. These are SettingsActivity's controls and stored
 * values, the help, info and community dialogs opened from the game menu, the end-of-game result
 * dialog and the timed bonus message. Setup turns off the start-up help and result sending, so
 * finishing a game leaves DialogRezultat as the latest dialog and makes no request. Intents the
 * screens start are read back one at a time through otvoreno, and dialogs through ShadowDialog.
 */
package com.syvitra.yamb;

import static com.syvitra.yamb.YambActivityTest.tekst;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	SharedPreferences settings;
	YambActivity igra;

	@Before
	public void igra() {
		settings = StartTest.prefs();
		// Turning sendResults off keeps upisi from calling posaljiRezultat at the game end.
		// Turning showHelp off keeps the help dialog from opening in onCreate.
		settings.edit().putBoolean("showHelp", false).putBoolean("sendResults", false).commit();
		igra = YambActivityTest.nova();
	}

	Dialog izMenija(int stavka) {
		// The click goes through onOptionsItemSelected, whose item ids are the string ids.
		shadowOf(igra).clickMenuItem(stavka);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	static Intent otvoreno() {
		// Each call takes the next recorded intent, so one call matches one click.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void settingsShowAndStoreEachChoice() {
		SettingsActivity postavke = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ToggleButton splash = (ToggleButton) postavke.findViewById(R.id.toggleButtonSplash);
		// The defaults are splash on, sending off (as set in setup), alpha 200 shown as 78 %
		// (200/255 ≈ 0.784) and English mapped to the UK radio button.
		assertTrue(splash.isChecked());
		assertFalse(((ToggleButton) postavke.findViewById(R.id.toggleButtonSendResults)).isChecked());
		assertEquals("78 %", tekst(postavke, R.id.textViewBackgroundAlphaValue));
		assertEquals(200, postavke.findViewById(R.id.settingsLayout).getBackground().getAlpha());
		assertEquals("N/A :(", tekst(postavke, R.id.textViewSettingsUsername));
		assertTrue(((RadioButton) postavke.findViewById(R.id.radioUK)).isChecked());

		// Each choice is stored at once, and the labels follow it.
		splash.performClick();
		assertFalse(settings.getBoolean("splash", true));
		assertEquals("OFF", splash.getText().toString());

		// Changing the language relabels the open screen, including the toggle's off text.
		postavke.findViewById(R.id.radioGER).performClick();
		assertEquals("de", settings.getString("loc", null));
		assertEquals("Einstellungen", tekst(postavke, R.id.textViewSettingsNaslov));
		assertEquals("Benutzername", tekst(postavke, R.id.textViewSettingsUsernameLabel));
		assertEquals("Aus", splash.getText().toString());
		// Clicking a flag image checks its radio button too.
		postavke.findViewById(R.id.imageTUR).performClick();
		assertTrue(((RadioButton) postavke.findViewById(R.id.radioTUR)).isChecked());
		assertEquals("tr", settings.getString("loc", null));
		assertEquals("Ayarlar", tekst(postavke, R.id.textViewSettingsNaslov));

		View pozadina = postavke.findViewById(R.id.settingsLayout);
		postavke.findViewById(R.id.imageButtonBlue).performClick();
		assertEquals("blue", settings.getString("color", null));
		assertEquals(R.drawable.carbonblue, shadowOf(pozadina.getBackground()).getCreatedFromResId());
		((SeekBar) postavke.findViewById(R.id.seekBackgroundAlpha)).setProgress(128);
		// Idling lets the seek bar's change reach its listener. 128 shows as 50 % (128/255 ≈
		// 0.502) and becomes the background's alpha.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(128, settings.getInt("backgroundAlpha", 0));
		assertEquals("50 %", tekst(postavke, R.id.textViewBackgroundAlphaValue));
		assertEquals(128, pozadina.getBackground().getAlpha());
		// Red has no tinted image, so the plain carbon image returns, and alpha stays at 128.
		postavke.findViewById(R.id.imageButtonRed).performClick();
		assertEquals("red", settings.getString("color", null));
		assertEquals(R.drawable.carbon, shadowOf(pozadina.getBackground()).getCreatedFromResId());
		assertEquals(128, pozadina.getBackground().getAlpha());

		// OK finishes the screen.
		postavke.findViewById(R.id.imageButtonSettingsOK).performClick();
		assertTrue(postavke.isFinishing());
	}

	@Test
	public void settingsShowStoredValues() {
		// Stored values: 255 shows as 100 %, hr checks the BiH radio button and gives Croatian
		// labels, and purple gives its own carbon image.
		settings.edit().putBoolean("splash", false).putInt("backgroundAlpha", 255).putString("username", "ana")
				.putString("recoveryWord", "rijec").putString("leagueName", "liga").putString("leaguePassword", "tajna")
				.putString("loc", "hr").putString("color", "purple").commit();
		SettingsActivity postavke = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ToggleButton splash = (ToggleButton) postavke.findViewById(R.id.toggleButtonSplash);
		assertFalse(splash.isChecked());
		assertEquals("Isključeno", splash.getText().toString());
		assertEquals("100 %", tekst(postavke, R.id.textViewBackgroundAlphaValue));
		assertEquals("ana", tekst(postavke, R.id.textViewSettingsUsername));
		assertEquals("rijec", tekst(postavke, R.id.textViewSettingsRecoveryWord));
		assertEquals("liga", tekst(postavke, R.id.textViewSettingsLeagueName));
		assertEquals("tajna", tekst(postavke, R.id.textViewSettingsLeaguePassword));
		assertTrue(((RadioButton) postavke.findViewById(R.id.radioBiH)).isChecked());
		assertEquals("Postavke", tekst(postavke, R.id.textViewSettingsNaslov));
		assertEquals(R.drawable.carbonpurple, shadowOf(postavke.findViewById(R.id.settingsLayout).getBackground()).getCreatedFromResId());
	}

	@Test
	public void helpExamplesWork() {
		Dialog pomoc = izMenija(R.string.pomoc);
		ImageView kocka = (ImageView) pomoc.findViewById(R.id.imageViewKocka);
		// The example die switches between half and full alpha, each state with its own text, as
		// the game's dice do.
		kocka.performClick();
		assertEquals(128, kocka.getImageAlpha());
		assertEquals(igra.getString(R.string.yambPomoc4), tekst(pomoc, R.id.textViewKocka));
		kocka.performClick();
		assertEquals(255, kocka.getImageAlpha());
		assertEquals(igra.getString(R.string.yambPomoc3), tekst(pomoc, R.id.textViewKocka));

		// The example cells mirror upisi. A short press shows the hint and a long press writes 10.
		// The announce cell first announces and stays empty, and a second long press writes it.
		pomoc.findViewById(R.id.editTextResult).performClick();
		assertEquals(igra.getString(R.string.yambPomoc11), tekst(pomoc, R.id.textViewResult));
		pomoc.findViewById(R.id.editTextResult).performLongClick();
		assertEquals("10", tekst(pomoc, R.id.editTextResult));
		pomoc.findViewById(R.id.editTextANN).performLongClick();
		assertEquals(igra.getString(R.string.yambPomoc10), tekst(pomoc, R.id.textViewANN));
		assertEquals("", tekst(pomoc, R.id.editTextANN));
		pomoc.findViewById(R.id.editTextANN).performLongClick();
		assertEquals("10", tekst(pomoc, R.id.editTextANN));

		CheckBox showHelp = (CheckBox) pomoc.findViewById(R.id.checkBoxShowHelp);
		// showHelp was set false in setup, so the box starts unchecked and a click stores true.
		assertFalse(showHelp.isChecked());
		showHelp.performClick();
		assertTrue(settings.getBoolean("showHelp", false));
		pomoc.findViewById(R.id.imageButtonYoutube).performClick();
		assertEquals(Intent.ACTION_VIEW, otvoreno().getAction());
		pomoc.findViewById(R.id.imageButtonHelpOK).performClick();
		assertFalse(pomoc.isShowing());
	}

	@Test
	public void infoClosesWithOK() {
		Dialog info = izMenija(R.string.info);
		assertTrue(info instanceof DialogInfo && info.isShowing());
		info.findViewById(R.id.imageButtonInfoOK).performClick();
		assertFalse(info.isShowing());
	}

	@Test
	public void communityLinksAndRankingWithAndWithoutUsername() {
		Dialog zajednica = izMenija(R.string.community);
		// Each external link starts an ACTION_VIEW intent that carries a URI.
		int[] linkovi = {R.id.imageButtonCommunityFacebookLike, R.id.imageButtonCommunityGooglePlusOne, R.id.imageButtonCommunityTweet,
			R.id.imageButtonCommunityFacebook, R.id.imageButtonCommunityGooglePlus, R.id.imageButtonCommunityYoutube,
			R.id.imageButtonCommunitySyviTra};
		for (int link : linkovi) {
			zajednica.findViewById(link).performClick();
			Intent intent = otvoreno();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertNotNull(intent.getData());
		}
		zajednica.findViewById(R.id.imageButtonCommunityGlobalRanking).performClick();
		assertEquals("http://yamb-site.example/yamb/yambGlobalRankDay.php", otvoreno().getDataString());
		// Once a username is stored, the ranking link carries it as visitorName, with the space
		// percent-encoded.
		settings.edit().putString("username", "Ana B").commit();
		zajednica.findViewById(R.id.imageButtonCommunityGlobalRanking).performClick();
		assertEquals("http://yamb-site.example/yamb/yambGlobalRankDay.php?visitorName=Ana%20B", otvoreno().getDataString());
		zajednica.findViewById(R.id.imageButtonCommunityOK).performClick();
		assertFalse(zajednica.isShowing());
	}

	@Test
	public void resultAtTheGamesEndSharesAndRateLineFrom1000() {
		// A stored username puts the visitor's name into the shared ranking link.
		settings.edit().putString("username", "Ana").commit();
		YambActivityTest.odigraj(igra);
		Dialog rezultat = ShadowDialog.getLatestDialog();
		// 2156 is the total of the game odigraj plays; the progress bar's max equals its value
		// here.
		assertEquals("2156", tekst(rezultat, R.id.textKrajnjiRezultat));
		ProgressBar progress = (ProgressBar) rezultat.findViewById(R.id.progressRezultat);
		assertEquals(2156, progress.getProgress());
		assertEquals(2156, progress.getMax());
		assertEquals(View.VISIBLE, rezultat.findViewById(R.id.textViewOcijeniIgru).getVisibility());
		rezultat.findViewById(R.id.imageButtonShare).performClick();
		Intent chooser = otvoreno();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String poruka = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The shared text holds the score between spaces and the ranking link, and it ends with
		// podijeli3.
		assertTrue(poruka, poruka.contains(" 2156 ") && poruka.contains("yambGlobalRank.php?visitorName=Ana")
				&& poruka.endsWith(igra.getString(R.string.podijeli3)));
		rezultat.findViewById(R.id.imageButtonClose).performClick();
		assertFalse(rezultat.isShowing());

		// DialogRezultat reads the static total when it is built. The rate line shows from 1000 up
		// and is hidden at 999.
		YambActivity.ukupniRezultat = 999;
		rezultat = new DialogRezultat(igra);
		assertEquals("999", tekst(rezultat, R.id.textKrajnjiRezultat));
		assertEquals(View.GONE, rezultat.findViewById(R.id.textViewOcijeniIgru).getVisibility());
		YambActivity.ukupniRezultat = 1000;
		rezultat = new DialogRezultat(igra);
		assertEquals(View.VISIBLE, rezultat.findViewById(R.id.textViewOcijeniIgru).getVisibility());
	}

	@Test
	public void messageShowsItsStarsAndClosesAfterASecond() {
		// Stars 0, 1 and 2 select these images in order.
		int[] slike = {R.drawable.awesome, R.drawable.good, R.drawable.trophy};
		for (int zvijezde = 0; zvijezde < 3; zvijezde++) {
			new DialogMessage().showDialog(igra, "bonus " + zvijezde, zvijezde);
			Dialog poruka = ShadowDialog.getLatestDialog();
			ImageView slika = (ImageView) poruka.findViewById(R.id.a);
			assertEquals(slike[zvijezde], shadowOf(slika.getDrawable()).getCreatedFromResId());
			assertEquals("bonus " + zvijezde, tekst(poruka, R.id.text_dialog));
			assertNotNull(slika.getAnimation());
			assertTrue(poruka.isShowing());
			// After 1.1 s of looper time the message has closed itself.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
			assertFalse(poruka.isShowing());
		}
	}
}
