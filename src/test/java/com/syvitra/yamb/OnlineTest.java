/*
 * Drives the online parts of the app through Robolectric under HttpsRunner. It covers a game
 * ending with or without a stored username, and the username, create-league and join-league
 * dialogs with each reply they handle. A server process, started once from stubs/YambServer.java,
 * must accept on port 443 before any test runs. posalji posts JSON straight to it to set up users,
 * scores and leagues, while the dialogs are driven by filling their EditTexts and clicking.
 * AsyncTasks run inline, so a click followed by idling the main looper completes the request and
 * its UI update. Each test may change Build.VERSION.SDK_INT to reach the version checks, and it is
 * restored afterwards.
 */
package com.syvitra.yamb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The online dialogs against the stand-in of stubs/, reached through stubs/hosts. */
@RunWith(HttpsRunner.class)
public class OnlineTest {

	/**
	 * Shared by all tests; withoutTheServerTheDialogsAskForInternet stops it and starts it again.
	 */
	static Process server;
	SharedPreferences settings;
	YambActivity igra;
	int sdk;

	@BeforeClass
	public static void pokreni() throws Exception {
		// The process's output and error streams are merged into target/server.log.
		server = new ProcessBuilder("java", "stubs/YambServer.java").redirectErrorStream(true)
				.redirectOutput(new File("target/server.log")).start();
		// Waits up to 100 tries of 100 ms, about ten seconds, for port 443 to accept; the probe
		// socket is closed at once. If the port never opens, the method still returns and the
		// tests fail on their requests.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", 443)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void zaustavi() throws Exception {
		// waitFor lets the process end before a restart tries the same port.
		server.destroy();
		server.waitFor();
	}

	@Before
	public void igra() {
		// Saved so that vratiSdk can undo any sdk() call the test makes.
		sdk = Build.VERSION.SDK_INT;
		// AsyncTask work runs on the calling thread, so a server reply arrives within the same
		// click.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		settings = StartTest.prefs();
		// Without this, onCreate opens the help dialog, which would become ShadowDialog's latest
		// dialog.
		settings.edit().putBoolean("showHelp", false).commit();
		igra = YambActivityTest.nova();
	}

	@After
	public void vratiSdk() {
		// SDK_INT is a static field, so a value left in place would leak into later tests.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
	}

	static void sdk(int verzija) {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", verzija);
	}

	/** A request straight to the stand-in, to lay the server's side of a case. */
	static void posalji(String stranica, String json) throws Exception {
		// setDoOutput makes this a POST with the JSON as its body. Reading the whole reply waits
		// for the server to finish, and HttpURLConnection throws on an error status.
		HttpURLConnection veza = (HttpURLConnection) new URL("https://yamb-server.example/yamb/" + stranica).openConnection();
		veza.setDoOutput(true);
		try (OutputStream out = veza.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		veza.getInputStream().readAllBytes();
	}

	/** A user with the results a league needs. */
	static void igrac(String ime, int rezultata) throws Exception {
		// Registers the user with recovery word w, then posts rezultata scores of 100. The tests
		// use 10 results for users allowed to create a league and 9 for one who is refused.
		posalji("yambCheckInsertUser.php", "{\"username\":\"" + ime + "\",\"recoveryWord\":\"w\"}");
		for (int i = 0; i < rezultata; i++)
			posalji("yambInsertUpdate.php", "{\"username\":\"" + ime + "\",\"score\":\"100\"}");
	}

	static void klik(Dialog dialog, int id) {
		// Idling the main looper runs whatever the click posted, such as task results and
		// dismissals, before the test asserts.
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void upisi(Dialog dialog, int id, String tekst) {
		((EditText) dialog.findViewById(id)).setText(tekst);
	}

	static CharSequence greska(Dialog dialog, int id) {
		// Returns the error text set on the field, or null when there is none.
		return ((EditText) dialog.findViewById(id)).getError();
	}

	String s(int id) {
		return igra.getString(id);
	}

	@Test
	public void gameOverRegistersThenSendsTheScore() {
		// With no stored username, the game end opens DialogUsername. SDK 27 is used because at 28
		// that dialog refuses to create a username.
		sdk(27);
		YambActivityTest.odigraj(igra);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogUsername);
		upisi(dialog, R.id.editTextUsername, "Ana B");
		upisi(dialog, R.id.editTextRecoveryWord, "rijec");
		klik(dialog, R.id.imageButtonUsernameOK);
		// A successful registration closes the dialog, stores both values and sends the score.
		// Nothing is left to resend, so the update button is hidden.
		assertFalse(dialog.isShowing());
		assertEquals("Ana B", settings.getString("username", null));
		assertEquals("rijec", settings.getString("recoveryWord", null));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("gracias"));
		assertTrue(YambActivity.resultSentFromUsernameDialog);
		assertFalse(YambActivity.globalScoreUpdateButtonEnabled);
		assertEquals(View.GONE, igra.imageButtonUpdateGlobalScore.getVisibility());
	}

	@Test
	public void storedUsernameSendsAndTheUpdateButtonTriesAgain() throws Exception {
		// The name is stored locally but not yet registered on the server, so the first send fails
		// and leaves the update button visible.
		settings.edit().putString("username", "Dan").commit();
		YambActivityTest.odigraj(igra);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(s(R.string.updateGlobalScoreFailed), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, igra.imageButtonUpdateGlobalScore.getVisibility());
		// After the user is registered, the update button's retry succeeds. 2156 is the total of
		// the game YambActivityTest.odigraj plays, which ScreensTest also checks.
		igrac("Dan", 0);
		igra.imageButtonUpdateGlobalScore.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("2156"));
		assertEquals(View.GONE, igra.imageButtonUpdateGlobalScore.getVisibility());
	}

	@Test
	public void usernameRepliesLengthToggleAndSdk() throws Exception {
		sdk(27);
		igrac("Cid", 10);
		// Creates a private league owned by this user on the server; a correct login should copy
		// it into the preferences.
		posalji("yambCheckInsertLeague.php", "{\"username\":\"Cid\",\"leagueName\":\"Cidova\",\"leaguePassword\":\"lozinka\",\"private\":1}");
		Dialog dialog = new DialogUsername(igra);
		upisi(dialog, R.id.editTextUsername, "Cid");
		// A wrong recovery word for an existing name is refused as a taken username; the right
		// word then logs in.
		upisi(dialog, R.id.editTextRecoveryWord, "kriva");
		klik(dialog, R.id.imageButtonUsernameOK);
		assertEquals(s(R.string.usernameExists), greska(dialog, R.id.editTextUsername));
		upisi(dialog, R.id.editTextRecoveryWord, "w");
		klik(dialog, R.id.imageButtonUsernameOK);
		assertEquals("Cidova", settings.getString("leagueName", null));
		assertEquals("lozinka", settings.getString("leaguePassword", null));

		dialog = new DialogUsername(igra);
		upisi(dialog, R.id.editTextUsername, "ab");
		klik(dialog, R.id.imageButtonUsernameOK);
		assertEquals(s(R.string.usernameMinLength), greska(dialog, R.id.editTextUsername));
		// At SDK 28 a valid name is refused with a toast and the dialog closes. The dialog is
		// shown first so that its closing can be checked.
		sdk(28);
		upisi(dialog, R.id.editTextUsername, "Dora");
		dialog.show();
		klik(dialog, R.id.imageButtonUsernameOK);
		assertEquals("Cannot create username on this Android OS Version.", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());

		dialog = new DialogUsername(igra);
		dialog.show();
		// The toggle turns sendResults off at once, and Cancel then reports that ranking is
		// disabled.
		klik(dialog, R.id.toggleButtonUsernameGlobalRanking);
		assertFalse(settings.getBoolean("sendResults", true));
		klik(dialog, R.id.imageButtonUsernameCancel);
		assertEquals(s(R.string.rankingDisabled), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void usernameCancelAndBackLeaveTheUpdateButtonOn() {
		YambActivityTest.odigraj(igra);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel leaves the score pending. The button stays visible, and clicking it opens
		// DialogUsername again through posaljiRezultat.
		klik(dialog, R.id.imageButtonUsernameCancel);
		assertEquals(s(R.string.setUsernameAnotherTime), ShadowToast.getTextOfLatestToast());
		assertTrue(YambActivity.globalScoreUpdateButtonEnabled);
		assertEquals(View.VISIBLE, igra.imageButtonUpdateGlobalScore.getVisibility());
		igra.imageButtonUpdateGlobalScore.performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogUsername && dialog.isShowing());
		// The flag is cleared first. If the button is still visible after the back press, then
		// dismissing by back has enabled it again, as Cancel does, without sending.
		YambActivity.globalScoreUpdateButtonEnabled = false;
		dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(s(R.string.setUsernameAnotherTime), ShadowToast.getTextOfLatestToast());
		assertFalse(YambActivity.resultSentFromUsernameDialog);
		assertEquals(View.VISIBLE, igra.imageButtonUpdateGlobalScore.getVisibility());
	}

	@Test
	public void createPrivateLeagueSharesItAndSettingsShowIt() throws Exception {
		igrac("Eva", 10);
		settings.edit().putString("username", "Eva").commit();
		shadowOf(igra).clickMenuItem(R.string.yambCreateLeague);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With sendResults on by default, the ranking switch row is hidden.
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.linearLayoutCreateLeagueRanking).getVisibility());
		upisi(dialog, R.id.editTextCreateLeagueName, "Liga Eva");
		upisi(dialog, R.id.editTextCreateLeaguePassword, "tajna");
		klik(dialog, R.id.imageButtonCreateLeagueOK);
		assertFalse(dialog.isShowing());
		assertEquals("Liga Eva", settings.getString("leagueName", null));
		assertEquals("tajna", settings.getString("leaguePassword", null));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("OK"));
		// Creating the league also starts a share chooser. Its text embeds the league name, the
		// password and a ranking link that carries the visitor's name, form-encoded.
		Intent chooser = shadowOf(igra).getNextStartedActivity();
		String poruka = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertEquals(igra.getString(R.string.shareLeague, "Liga Eva", "tajna",
				"http://yamb-server.example/yamb/yambGlobalRankLeague.php?leagueName=Liga+Eva&visitorName=Eva"), poruka);

		// A fresh SettingsActivity reads the stored username and league.
		SettingsActivity postavke = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("Eva", YambActivityTest.tekst(postavke, R.id.textViewSettingsUsername));
		assertEquals("Liga Eva", YambActivityTest.tekst(postavke, R.id.textViewSettingsLeagueName));
	}

	@Test
	public void createLeagueRepliesChecksAndSdk() throws Exception {
		igrac("Fil", 10);
		igrac("Gia", 9);
		// A league name that is already taken on the server.
		posalji("yambCheckInsertLeague.php", "{\"username\":\"Fil\",\"leagueName\":\"Zauzeta\",\"leaguePassword\":\"abc\",\"private\":0}");
		settings.edit().putString("username", "Gia").commit();
		DialogCreateLeague dialog = new DialogCreateLeague(igra);
		dialog.show();
		upisi(dialog, R.id.editTextCreateLeagueName, "Gijina");
		// Each click fixes the previous problem and meets the next one. The order is: a password
		// under three characters, then a user with too few results, then a taken name, then a name
		// under three characters.
		upisi(dialog, R.id.editTextCreateLeaguePassword, "ab");
		klik(dialog, R.id.imageButtonCreateLeagueOK);
		assertEquals(s(R.string.leaguePasswordMinLength), greska(dialog, R.id.editTextCreateLeaguePassword));
		upisi(dialog, R.id.editTextCreateLeaguePassword, "abc");
		klik(dialog, R.id.imageButtonCreateLeagueOK);
		assertEquals(s(R.string.registerUserSentResults), greska(dialog, R.id.editTextCreateLeagueName));
		settings.edit().putString("username", "Fil").commit();
		upisi(dialog, R.id.editTextCreateLeagueName, "Zauzeta");
		klik(dialog, R.id.imageButtonCreateLeagueOK);
		assertEquals(s(R.string.leagueExists), greska(dialog, R.id.editTextCreateLeagueName));
		upisi(dialog, R.id.editTextCreateLeagueName, "ab");
		klik(dialog, R.id.imageButtonCreateLeagueOK);
		assertEquals(s(R.string.leagueNameMinLength), greska(dialog, R.id.editTextCreateLeagueName));

		// Choosing public empties the password field and disables it.
		klik(dialog, R.id.radioPublicLeague);
		assertEquals("", ((TextView) dialog.findViewById(R.id.editTextCreateLeaguePassword)).getText().toString());
		assertFalse(dialog.findViewById(R.id.editTextCreateLeaguePassword).isEnabled());
		upisi(dialog, R.id.editTextCreateLeagueName, "Javna");
		klik(dialog, R.id.imageButtonCreateLeagueOK);
		// At the test's default SDK, creating the league is refused and the dialog closes. After
		// sdk(27), showing the dialog again creates the same league.
		assertEquals("Cannot create league on this Android OS Version.", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		sdk(27);
		dialog.show();
		klik(dialog, R.id.imageButtonCreateLeagueOK);
		assertEquals("Javna", settings.getString("leagueName", null));

		// With sendResults off, the ranking row shows and OK is refused with a toast.
		settings.edit().putBoolean("sendResults", false).commit();
		dialog = new DialogCreateLeague(igra);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.linearLayoutCreateLeagueRanking).getVisibility());
		klik(dialog, R.id.imageButtonCreateLeagueOK);
		assertEquals(s(R.string.rankingDisabledLeague), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void joinLeagueStoresIt() throws Exception {
		sdk(27);
		igrac("Hana", 10);
		// A registered user with no results may still join.
		igrac("Ivo", 0);
		posalji("yambCheckInsertLeague.php", "{\"username\":\"Hana\",\"leagueName\":\"Hanina\",\"leaguePassword\":\"pet\",\"private\":1}");
		settings.edit().putString("username", "Ivo").commit();
		shadowOf(igra).clickMenuItem(R.string.yambJoinLeague);
		Dialog dialog = ShadowDialog.getLatestDialog();
		upisi(dialog, R.id.editTextJoinLeagueName, "Hanina");
		upisi(dialog, R.id.editTextJoinLeaguePassword, "pet");
		klik(dialog, R.id.imageButtonJoinLeagueOK);
		assertFalse(dialog.isShowing());
		assertEquals("Hanina", settings.getString("leagueName", null));
		assertEquals("pet", settings.getString("leaguePassword", null));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("OK"));
	}

	@Test
	public void joinLeagueRepliesChecksSdkAndList() throws Exception {
		sdk(27);
		igrac("Jan", 10);
		posalji("yambCheckInsertLeague.php", "{\"username\":\"Jan\",\"leagueName\":\"Janova\",\"leaguePassword\":\"sest\",\"private\":1}");
		// A name the server does not know must register first.
		settings.edit().putString("username", "Nepoznat").commit();
		DialogJoinLeague dialog = new DialogJoinLeague(igra);
		dialog.show();
		upisi(dialog, R.id.editTextJoinLeagueName, "Janova");
		klik(dialog, R.id.imageButtonJoinLeagueOK);
		assertEquals(s(R.string.registerUser), greska(dialog, R.id.editTextJoinLeagueName));
		settings.edit().putString("username", "Jan").commit();
		// A wrong password for a private league, then a missing league, then a short name, each
		// flagged on its own field.
		upisi(dialog, R.id.editTextJoinLeaguePassword, "kriva");
		klik(dialog, R.id.imageButtonJoinLeagueOK);
		assertEquals(s(R.string.privateLeague), greska(dialog, R.id.editTextJoinLeaguePassword));
		upisi(dialog, R.id.editTextJoinLeagueName, "Nema");
		klik(dialog, R.id.imageButtonJoinLeagueOK);
		assertEquals(s(R.string.leagueNotExisting), greska(dialog, R.id.editTextJoinLeagueName));
		upisi(dialog, R.id.editTextJoinLeagueName, "ab");
		klik(dialog, R.id.imageButtonJoinLeagueOK);
		assertEquals(s(R.string.leagueNameMinLength), greska(dialog, R.id.editTextJoinLeagueName));

		// The list link starts a view intent for the league ranking page.
		klik(dialog, R.id.textViewJoinLeagueList);
		assertEquals("http://yamb-rank.example/yamb/yambGlobalRankLeague.php", shadowOf(igra).getNextStartedActivity().getDataString());
		sdk(28);
		upisi(dialog, R.id.editTextJoinLeagueName, "Janova");
		klik(dialog, R.id.imageButtonJoinLeagueOK);
		assertEquals("Cannot join league on this Android OS Version.", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void withoutTheServerTheDialogsAskForInternet() throws Exception {
		sdk(27);
		// With the server stopped, the request fails, and both dialogs report that in their info
		// text.
		zaustavi();
		try {
			Dialog dialog = new DialogUsername(igra);
			upisi(dialog, R.id.editTextUsername, "Kim");
			klik(dialog, R.id.imageButtonUsernameOK);
			TextView info = (TextView) dialog.findViewById(R.id.textViewUsernameInfo);
			assertEquals(View.VISIBLE, info.getVisibility());
			assertEquals(s(R.string.usernameEnableInternet), info.getText().toString());

			dialog = new DialogJoinLeague(igra);
			upisi(dialog, R.id.editTextJoinLeagueName, "Janova");
			klik(dialog, R.id.imageButtonJoinLeagueOK);
			info = (TextView) dialog.findViewById(R.id.textViewJoinLeagueInfo);
			assertEquals(View.VISIBLE, info.getVisibility());
			assertEquals(s(R.string.usernameEnableInternet), info.getText().toString());
		} finally {
			// Restarting in finally keeps the server up for later tests and for zaustavi in
			// AfterClass.
			pokreni();
		}
	}
}
