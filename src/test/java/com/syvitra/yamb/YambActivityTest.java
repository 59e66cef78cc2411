/*
 * Checks YambActivity's scoring and turn rules by reaching into its fields. upisi() presses the
 * throw button, replaces vrijednostiKocki with fixed dice and long-presses polja[row][column]. The
 * tests then read the sum TextViews, the latest dialog or the latest toast. The @Before step turns
 * off help and result sending before any activity is built. ukupniRezultat is static, so it is
 * read from the class.
 */
package com.syvitra.yamb;

import static com.syvitra.yamb.YambActivity.DVA_PARA;
import static com.syvitra.yamb.YambActivity.FULL;
import static com.syvitra.yamb.YambActivity.MAX;
import static com.syvitra.yamb.YambActivity.POKER;
import static com.syvitra.yamb.YambActivity.SKALA;
import static com.syvitra.yamb.YambActivity.YAMB;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YambActivityTest {

	/** The best dice for each row: 4 columns of 539 make the best game, 2156. */
	static final int[][] NAJBOLJE = {{1, 1, 1, 1, 1}, {2, 2, 2, 2, 2}, {3, 3, 3, 3, 3}, {4, 4, 4, 4, 4}, {5, 5, 5, 5, 5},
		{6, 6, 6, 6, 6}, {6, 6, 6, 6, 6}, {1, 1, 1, 1, 1}, {6, 6, 5, 5, 4}, {2, 3, 4, 5, 6}, {6, 6, 6, 5, 5},
		{6, 6, 6, 6, 5}, {6, 6, 6, 6, 6}};

	SharedPreferences settings;

	/**
	 * With showHelp true, a new YambActivity opens DialogHelp, as preferencesTakeEffect checks, so
	 * turning it off leaves the latest dialog to what the scoring raises.
	 */
	@Before
	public void bezPomoci() {
		settings = StartTest.prefs();
		settings.edit().putBoolean("showHelp", false).putBoolean("sendResults", false).commit();
	}

	static YambActivity nova() {
		return Robolectric.buildActivity(YambActivity.class).setup().get();
	}

	/** Throws, lays the dice as given and long-presses the cell. */
	static void upisi(YambActivity igra, int red, int kolona, int... kocke) {
		// The throw comes first because a long press before any throw is refused with a toast.
		igra.findViewById(R.id.buttonBacaj).performClick();
		// The throw's random dice are replaced by a copy, so in-place changes to the game's array
		// never reach the caller's rows, such as those of NAJBOLJE.
		igra.vrijednostiKocki = kocke.clone();
		igra.polja[red][kolona].performLongClick();
	}

	/** Plays a whole game, down top to bottom, up bottom to top, free and announced cells. */
	static void odigraj(YambActivity igra) {
		for (int kolona = 0; kolona < 4; kolona++)
			for (int i = 0; i < 13; i++) {
				// Column 1 runs from row 12 up to row 0, and the other columns run down.
				int red = kolona == 1 ? 12 - i : i;
				// In column 3, the first long press after the first throw only announces the cell,
				// so each cell there is pressed a second time after another throw.
				if (kolona == 3) upisi(igra, red, kolona, NAJBOLJE[red]);
				upisi(igra, red, kolona, NAJBOLJE[red]);
			}
	}

	static String tekst(Object prozor, int id) {
		TextView view = prozor instanceof Dialog ? (TextView) ((Dialog) prozor).findViewById(id)
				: (TextView) ((Activity) prozor).findViewById(id);
		return view.getText().toString();
	}

	@Test
	public void gamePlayedToTheResultDialog() {
		YambActivity igra = nova();
		odigraj(igra);
		assertEquals("135", tekst(igra, R.id.editRezultatGore1));
		assertEquals("125", tekst(igra, R.id.editRezultatSredina2));
		assertEquals("279", tekst(igra, R.id.editRezultatDole4));
		assertEquals("1116", tekst(igra, R.id.editRezultatDole));
		assertEquals("2156", tekst(igra, R.id.editRezultatUkupno));
		assertEquals(2156, (int) YambActivity.ukupniRezultat);
		// Writing the last of the 52 cells opens DialogRezultat with the same total.
		Dialog rezultat = ShadowDialog.getLatestDialog();
		assertTrue(rezultat instanceof DialogRezultat && rezultat.isShowing());
		assertEquals("2156", tekst(rezultat, R.id.textKrajnjiRezultat));
	}

	@Test
	public void scoringOfEachRowHitAndMiss() {
		YambActivity igra = nova();
		// Each case is {row, expected points, five dice}. Four of a kind as two pairs, five equal
		// dice as a full and a broken straight all score 0, while the poker row also counts five
		// equal dice: 5 × 4 + 40 = 60.
		int[][] slucajevi = {{2, 9, 3, 3, 3, 1, 2}, {2, 0, 1, 1, 2, 4, 5}, {MAX, 23, 6, 5, 4, 5, 3},
			{DVA_PARA, 32, 6, 6, 5, 5, 1}, {DVA_PARA, 0, 6, 6, 6, 6, 5}, {DVA_PARA, 0, 1, 2, 3, 4, 4},
			{SKALA, 35, 5, 4, 3, 2, 1}, {SKALA, 45, 2, 3, 4, 5, 6}, {SKALA, 0, 1, 2, 3, 4, 6},
			{FULL, 43, 3, 3, 3, 2, 2}, {FULL, 0, 4, 4, 4, 4, 4}, {FULL, 0, 3, 3, 3, 2, 1},
			{POKER, 60, 5, 5, 5, 5, 1}, {POKER, 60, 5, 5, 5, 5, 5}, {POKER, 0, 5, 5, 5, 1, 1},
			{YAMB, 70, 4, 4, 4, 4, 4}, {YAMB, 0, 4, 4, 4, 4, 3}};
		for (int[] s : slucajevi) {
			igra.vrijednostiKocki = Arrays.copyOfRange(s, 2, 7);
			assertEquals(Arrays.toString(s), s[1], igra.izracunajBodove(s[0]));
		}
	}

	@Test
	public void upperBonusAt60NotAt59() {
		YambActivity igra = nova();
		String[] pet = {"4", "6", "9", "12", "5"};
		for (int red = 0; red < 5; red++) {
			// setText fills these cells without applying the game's rules, and the sums are read
			// after upisi writes row 5.
			igra.polja[red][2].setText(pet[red]);
			igra.polja[red][0].setText(pet[red]);
		}
		// Column 2 sums 3 + 6 + 9 + 12 + 5 + 24 = 59 and gets no bonus dialog. Column 0 has 4 in
		// place of 3, reaches 60 and shows 60 + 30 = 90 with the bonus dialog.
		igra.polja[0][2].setText("3");
		upisi(igra, 5, 2, 6, 6, 6, 6, 1);
		assertEquals("59", tekst(igra, R.id.editRezultatGore3));
		assertNull(ShadowDialog.getLatestDialog());
		upisi(igra, 5, 0, 6, 6, 6, 6, 1);
		assertEquals("90", tekst(igra, R.id.editRezultatGore1));
		assertEquals(igra.getString(R.string.bonusGore), tekst(ShadowDialog.getLatestDialog(), R.id.text_dialog));
	}

	@Test
	public void middleSumOnceMaxMinAndOnesAreWritten() {
		YambActivity igra = nova();
		// The max row gets 28 and row 7 gets 8, but the middle sum stays 0 until the ones row is
		// written; 1,1,1,4,4 holds 3 ones, so (28 − 8) × 3 = 60.
		upisi(igra, MAX, 2, 6, 6, 5, 5, 6);
		upisi(igra, 7, 2, 1, 1, 2, 2, 2);
		assertEquals("0", tekst(igra, R.id.editRezultatSredina3));
		upisi(igra, 0, 2, 1, 1, 1, 4, 4);
		assertEquals("60", tekst(igra, R.id.editRezultatSredina3));
		assertEquals("60", tekst(igra, R.id.editRezultatSredina));
	}

	@Test
	public void eachColumnsOrder() {
		YambActivity igra = nova();
		// Column 0 refuses row 1 before row 0. Column 1 starts at the yamb row, so poker is
		// refused and 3,3,3,3,1 scores 0 as a yamb. Column 2 takes a full at once (11 + 30 = 41)
		// and keeps it when the cell is pressed again.
		upisi(igra, 1, 0, 2, 2, 2, 1, 1);
		assertEquals("", tekst(igra, R.id.editDva1));
		upisi(igra, 0, 0, 2, 2, 2, 1, 1);
		assertEquals("2", tekst(igra, R.id.editJedan1));
		upisi(igra, POKER, 1, 3, 3, 3, 3, 1);
		assertEquals("", tekst(igra, R.id.editPoker2));
		upisi(igra, YAMB, 1, 3, 3, 3, 3, 1);
		assertEquals("0", tekst(igra, R.id.editYamb2));
		upisi(igra, FULL, 2, 3, 3, 3, 1, 1);
		assertEquals("41", tekst(igra, R.id.editFull3));
		upisi(igra, FULL, 2, 6, 6, 6, 5, 5);
		assertEquals("41", tekst(igra, R.id.editFull3));
	}

	@Test
	public void announceAfterTheFirstThrowThenOnlyThatCell() {
		YambActivity igra = nova();
		// The first press announces YAMB without writing it, and while the announcement stands
		// another cell refuses a press. The next upisi throws again and writes 6 × 5 + 50 = 80
		// along with the yamb bonus dialog.
		upisi(igra, YAMB, 3, 6, 6, 6, 6, 6);
		assertEquals("", tekst(igra, R.id.editYamb4));
		igra.polja[0][2].performLongClick();
		assertEquals("", tekst(igra, R.id.editJedan3));
		upisi(igra, YAMB, 3, 6, 6, 6, 6, 6);
		assertEquals("80", tekst(igra, R.id.editYamb4));
		assertEquals(igra.getString(R.string.bonusYamb), tekst(ShadowDialog.getLatestDialog(), R.id.text_dialog));

		// This throw and those made inside the next upisi calls all come after the first throw, so
		// announcing poker is refused, yet the free column still takes 1,1,1,1,1 as 5.
		igra.findViewById(R.id.buttonBacaj).performClick();
		upisi(igra, POKER, 3, 6, 6, 6, 6, 6);
		upisi(igra, POKER, 3, 6, 6, 6, 6, 6);
		assertEquals("", tekst(igra, R.id.editPoker4));
		upisi(igra, 0, 2, 1, 1, 1, 1, 1);
		assertEquals("5", tekst(igra, R.id.editJedan3));
	}

	@Test
	public void onlyAnnounceCellsLeftRefuseTheSecondThrowUntilOneIsAnnounced() {
		YambActivity igra = nova();
		// Filling columns 0 to 2 leaves only announce cells, so a second throw is refused with a
		// toast until a cell is announced.
		for (int red = 0; red < 13; red++)
			for (int kolona = 0; kolona < 3; kolona++)
				igra.polja[red][kolona].setText("0");
		igra.findViewById(R.id.buttonBacaj).performClick();
		igra.findViewById(R.id.buttonBacaj).performClick();
		assertEquals("1/3", tekst(igra, R.id.brojBacanja));
		assertEquals(igra.getString(R.string.ostalaSamoNajava), ShadowToast.getTextOfLatestToast());
		igra.polja[YAMB][3].performLongClick();
		igra.findViewById(R.id.buttonBacaj).performClick();
		assertEquals("2/3", tekst(igra, R.id.brojBacanja));
		igra.vrijednostiKocki = new int[] {6, 6, 6, 6, 6};
		igra.polja[YAMB][3].performLongClick();
		assertEquals("80", tekst(igra, R.id.editYamb4));
	}

	@Test
	public void threeThrowsHoldingAndWritingBeforeAThrow() {
		YambActivity igra = nova();
		igra.polja[0][2].performLongClick();
		assertEquals("", tekst(igra, R.id.editJedan3));
		assertEquals(igra.getString(R.string.unosPrijeBacanja), ShadowToast.getTextOfLatestToast());

		// Tapping a die before the first throw does not hold it: its alpha stays 255, while a held
		// die shows at 128.
		igra.kocke[0].performClick();
		assertEquals(255, igra.kocke[0].getImageAlpha());
		igra.findViewById(R.id.buttonBacaj).performClick();
		int drzana = igra.vrijednostiKocki[0];
		igra.kocke[0].performClick();
		assertEquals(128, igra.kocke[0].getImageAlpha());
		for (int i = 0; i < 2; i++) {
			// The held value is written back before each throw, so the assertion fails if a throw
			// changes a held die.
			igra.vrijednostiKocki[0] = drzana;
			igra.findViewById(R.id.buttonBacaj).performClick();
			assertEquals(drzana, igra.vrijednostiKocki[0]);
		}
		assertEquals("3/3", tekst(igra, R.id.brojBacanja));
		int[] treca = igra.vrijednostiKocki.clone();
		igra.findViewById(R.id.buttonBacaj).performClick();
		assertArrayEquals(treca, igra.vrijednostiKocki);
		assertEquals("3/3", tekst(igra, R.id.brojBacanja));
	}

	@Test
	public void menuOpensEachScreenAndNewGameClears() {
		YambActivity igra = nova();
		upisi(igra, 0, 2, 1, 1, 1, 1, 1);
		igra.findViewById(R.id.imageButtonMenu).performClick();
		// Runs the tasks queued on the main looper so that the menu exists before its items are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, shadowOf(igra).getOptionsMenu().size());

		shadowOf(igra).clickMenuItem(R.string.newgame);
		assertEquals("", tekst(igra, R.id.editJedan3));
		assertEquals("0", tekst(igra, R.id.editRezultatUkupno));
		assertEquals(0, (int) YambActivity.ukupniRezultat);
		assertEquals("0/3", tekst(igra, R.id.brojBacanja));

		shadowOf(igra).clickMenuItem(R.string.postavke);
		assertEquals(SettingsActivity.class.getName(), shadowOf(igra).getNextStartedActivity().getComponent().getClassName());
		int[] stavke = {R.string.pomoc, R.string.info, R.string.community, R.string.yambCreateLeague, R.string.yambJoinLeague};
		Class<?>[] dijalozi = {DialogHelp.class, DialogInfo.class, DialogCommunity.class, DialogCreateLeague.class, DialogJoinLeague.class};
		for (int i = 0; i < stavke.length; i++) {
			shadowOf(igra).clickMenuItem(stavke[i]);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(dijalozi[i], dialog.getClass());
			assertTrue(dialog.isShowing());
		}
	}

	@Test
	public void chosenLanguageOnTheGameScreenAndADialogFromTheMenu() {
		// The stored locale applies both to the activity and to a dialog opened from its menu.
		settings.edit().putString("loc", "ru").commit();
		YambActivity igra = nova();
		assertEquals("Бросить", tekst(igra, R.id.buttonBacaj));
		shadowOf(igra).clickMenuItem(R.string.pomoc);
		assertEquals("Коснитесь кубика, чтобы оставить его.", tekst(ShadowDialog.getLatestDialog(), R.id.textViewKocka));
	}

	@Test
	public void preferencesTakeEffect() {
		settings.edit().putString("color", "blue").putInt("backgroundAlpha", 100).putString("loc", "de")
				.putBoolean("showHelp", true).commit();
		ActivityController<YambActivity> ekran = Robolectric.buildActivity(YambActivity.class).setup();
		YambActivity igra = ekran.get();
		assertEquals(R.drawable.carbonblue, shadowOf(igra.mainLayout.getBackground()).getCreatedFromResId());
		assertEquals(100, igra.mainLayout.getBackground().getAlpha());
		assertEquals("Einstellungen", igra.getString(R.string.yambPostavke));
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogHelp);

		settings.edit().putString("color", "green").putInt("backgroundAlpha", 50).commit();
		// Pausing and resuming applies the changed colour and alpha to the same activity.
		ekran.pause().resume();
		assertEquals(R.drawable.carbongreen, shadowOf(igra.mainLayout.getBackground()).getCreatedFromResId());
		assertEquals(50, igra.mainLayout.getBackground().getAlpha());

		upisi(igra, 0, 2, 1, 1, 1, 2, 3);
		// Destroying the activity saves the written cell, where 1,1,1,2,3 scored 3, and a new
		// activity restores it.
		ekran.pause().stop().destroy();
		assertEquals("3", tekst(nova(), R.id.editJedan3));

		// With spasavajPodatke false, the new activity restores nothing, and a new activity
		// started after the flag is turned back on is still empty.
		settings.edit().putBoolean("spasavajPodatke", false).commit();
		ekran = Robolectric.buildActivity(YambActivity.class).setup();
		assertEquals("", tekst(ekran.get(), R.id.editJedan3));
		upisi(ekran.get(), 0, 2, 1, 1, 1, 2, 3);
		ekran.pause().stop().destroy();
		settings.edit().putBoolean("spasavajPodatke", true).commit();
		assertEquals("", tekst(nova(), R.id.editJedan3));
	}
}
