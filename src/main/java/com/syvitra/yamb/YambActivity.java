/*
 * Runs one game of Yamb on a single screen. onCreate binds the 52 sheet cells, the per-column and
 * overall sums and the five dice, then restores the cells that onPause saved. A throw rerolls the
 * unheld dice, up to three times per turn, and a long press on a cell goes to upisi. upisi applies
 * the column's order and announce rules, scores the dice with izracunajBodove, recomputes every
 * sum through izracunajSume and resets the turn. Filled cells are read back from the EditTexts'
 * text, not kept in a separate array. Once all 52 cells hold a value the result dialog opens,
 * posaljiRezultat may report ukupniRezultat, and the update button follows krajIgre and
 * globalScoreUpdateButtonEnabled.
 */
package com.syvitra.yamb;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;
import java.util.Random;

/**
 * The game screen: a sheet of 4 columns (down, up, free, announce) by 13 rows, five dice, the
 * throw button and the menu. A long press writes the dice's score into a cell and ends the turn.
 */
public class YambActivity extends Activity {

	/**
	 * Static, so it outlives this activity instance. izracunajSume overwrites it on every
	 * recompute, and DialogRezultat reads it when built; ScreensTest sets it directly before
	 * constructing that dialog.
	 */
	public static Integer ukupniRezultat = 0;
	/**
	 * Set by other classes: OnlineTest expects it true once DialogUsername has registered the user
	 * and sent the score.
	 */
	public static boolean resultSentFromUsernameDialog = false;
	/**
	 * Static and shared with DialogUsername. It is set here when a finished game is to be sent and
	 * cleared by novaIgra. Together with krajIgre it decides whether the update button shows.
	 */
	public static boolean globalScoreUpdateButtonEnabled = false;

	// rows 0-5 are ones to sixes
	static final int MAX = 6, MIN = 7, DVA_PARA = 8, SKALA = 9, FULL = 10, POKER = 11, YAMB = 12;
	/**
	 * Row indices MAX to YAMB continue after the six number rows. Column 2 is the free column; it
	 * has no constant because no rule in upisi singles it out.
	 */
	static final int DOLE = 0, GORE = 1, NAJAVA = 3;

	/**
	 * Resource ids indexed [row][column], 13 rows by 4 columns in the order down, up, free,
	 * announce. onCreate fills polja from this table in the same shape.
	 */
	static final int[][] poljaId = {
		{R.id.editJedan1, R.id.editJedan2, R.id.editJedan3, R.id.editJedan4},
		{R.id.editDva1, R.id.editDva2, R.id.editDva3, R.id.editDva4},
		{R.id.editTri1, R.id.editTri2, R.id.editTri3, R.id.editTri4},
		{R.id.editCetiri1, R.id.editCetiri2, R.id.editCetiri3, R.id.editCetiri4},
		{R.id.editPet1, R.id.editPet2, R.id.editPet3, R.id.editPet4},
		{R.id.editSest1, R.id.editSest2, R.id.editSest3, R.id.editSest4},
		{R.id.editMax1, R.id.editMax2, R.id.editMax3, R.id.editMax4},
		{R.id.editMin1, R.id.editMin2, R.id.editMin3, R.id.editMin4},
		{R.id.editDvaPara1, R.id.editDvaPara2, R.id.editDvaPara3, R.id.editDvaPara4},
		{R.id.editSkala1, R.id.editSkala2, R.id.editSkala3, R.id.editSkala4},
		{R.id.editFull1, R.id.editFull2, R.id.editFull3, R.id.editFull4},
		{R.id.editPoker1, R.id.editPoker2, R.id.editPoker3, R.id.editPoker4},
		{R.id.editYamb1, R.id.editYamb2, R.id.editYamb3, R.id.editYamb4}};
	/**
	 * Indexed by face minus one, so a die showing 1 uses index 0.
	 */
	static final int[] kockeSlike = {R.drawable.one, R.drawable.two, R.drawable.three, R.drawable.four, R.drawable.five, R.drawable.six};
	/**
	 * String resource ids that serve as both menu titles and menu item ids, which is why
	 * onOptionsItemSelected switches on R.string values.
	 */
	static final int[] stavkeMenija = {R.string.newgame, R.string.postavke, R.string.pomoc, R.string.info, R.string.community,
		R.string.yambCreateLeague, R.string.yambJoinLeague};
	// the same colour names and carbon backgrounds as SettingsActivity; any other name is plain carbon
	static final String[] boje = {"white", "yellow", "green", "blue", "purple"};
	/**
	 * Parallel to boje: the image at index i belongs to the colour name at index i.
	 */
	static final int[] pozadine = {R.drawable.carbonwhite, R.drawable.carbonyellow, R.drawable.carbongreen, R.drawable.carbonblue, R.drawable.carbonpurple};

	/**
	 * Opened by setLocale, which onCreate calls before anything else reads it.
	 */
	SharedPreferences settings;
	View mainLayout;
	/**
	 * Sheet cells as [row][column]. An empty cell is unwritten and a filled one holds a decimal
	 * score. vrijednost, samoNajava and the end-of-game count read the game state only from this
	 * text.
	 */
	EditText[][] polja = new EditText[13][4];
	EditText[] rezultatGore = new EditText[4], rezultatSredina = new EditText[4], rezultatDole = new EditText[4];
	EditText editRezultatGore, editRezultatSredina, editRezultatDole, editRezultatUkupno;
	ImageView[] kocke = new ImageView[5];
	/**
	 * Faces 1 to 6, shown before the first throw. Between turns they keep the last throw's values.
	 */
	int[] vrijednostiKocki = {1, 2, 3, 4, 5};
	/**
	 * A held die keeps its value on the next throw; all dice are freed when a turn ends.
	 */
	boolean[] drzaneKocke = new boolean[5];
	/**
	 * Throws made in the current turn, from 0 to 3. Zero means the turn has not started, which
	 * blocks both holding dice and writing a cell.
	 */
	int brojBacanja = 0;
	/**
	 * The announce-column cell chosen after the first throw, or null. While it is set, upisi
	 * refuses every other cell until this one is written.
	 */
	EditText najavljenoPolje;
	/**
	 * True only after all 52 cells are filled; novaIgra clears it.
	 */
	boolean krajIgre = false;
	Random random = new Random();
	TextView textBrojBacanja;
	ImageButton imageButtonUpdateGlobalScore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView so the layout is inflated in the chosen language. It also
		// opens settings, which the rest of onCreate reads.
		setLocale();
		setContentView(R.layout.main);

		mainLayout = findViewById(R.id.mainLayout);
		textBrojBacanja = (TextView) findViewById(R.id.brojBacanja);
		imageButtonUpdateGlobalScore = (ImageButton) findViewById(R.id.imageButtonUpdateGlobalScore);
		editRezultatGore = (EditText) findViewById(R.id.editRezultatGore);
		editRezultatSredina = (EditText) findViewById(R.id.editRezultatSredina);
		editRezultatDole = (EditText) findViewById(R.id.editRezultatDole);
		editRezultatUkupno = (EditText) findViewById(R.id.editRezultatUkupno);
		int[] goreId = {R.id.editRezultatGore1, R.id.editRezultatGore2, R.id.editRezultatGore3, R.id.editRezultatGore4};
		int[] sredinaId = {R.id.editRezultatSredina1, R.id.editRezultatSredina2, R.id.editRezultatSredina3, R.id.editRezultatSredina4};
		int[] doleId = {R.id.editRezultatDole1, R.id.editRezultatDole2, R.id.editRezultatDole3, R.id.editRezultatDole4};

		// One pass per column binds its three sum cells and its thirteen sheet cells. r and k are
		// final copies so the listeners can capture them.
		for (int kolona = 0; kolona < 4; kolona++) {
			rezultatGore[kolona] = (EditText) findViewById(goreId[kolona]);
			rezultatSredina[kolona] = (EditText) findViewById(sredinaId[kolona]);
			rezultatDole[kolona] = (EditText) findViewById(doleId[kolona]);
			for (int red = 0; red < 13; red++) {
				final int r = red, k = kolona;
				polja[red][kolona] = (EditText) findViewById(poljaId[red][kolona]);
				polja[red][kolona].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// A short press only shows a hint; writing a cell takes a long press.
						Toast.makeText(YambActivity.this, getString(R.string.yambPomoc11), Toast.LENGTH_SHORT).show();
					}
				});
				polja[red][kolona].setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						upisi(r, k);
						// Returning true consumes the long press, so no click follows it.
						return true;
					}
				});
			}
		}

		ViewGroup tabelaKocke = (ViewGroup) findViewById(R.id.tabelaKocke);
		for (int i = 0; i < 5; i++) {
			final int kocka = i;
			// Dice are taken by position from the first five children of tabelaKocke, so the
			// layout order decides which die is which.
			kocke[i] = (ImageView) tabelaKocke.getChildAt(i);
			kocke[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// a die is held or freed only between the throws of a turn
					if (brojBacanja > 0) {
						drzaneKocke[kocka] = !drzaneKocke[kocka];
						prikaziKocke();
					}
				}
			});
		}

		findViewById(R.id.buttonBacaj).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// with only announce cells left a turn must announce one after its first throw
				if (brojBacanja > 0 && najavljenoPolje == null && samoNajava()) {
					Toast.makeText(YambActivity.this, getString(R.string.ostalaSamoNajava), Toast.LENGTH_SHORT).show();
					return;
				}
				// After the third throw the button does nothing until a cell is written.
				if (brojBacanja < 3) {
					for (int i = 0; i < 5; i++)
						if (!drzaneKocke[i]) vrijednostiKocki[i] = random.nextInt(6) + 1;
					brojBacanja++;
					prikaziKocke();
				}
			}
		});
		findViewById(R.id.imageButtonMenu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
		imageButtonUpdateGlobalScore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (krajIgre && globalScoreUpdateButtonEnabled) posaljiRezultat();
			}
		});

		// the written cells of the last game come back when they were kept
		String[] spasenaPolja = settings.getString("polja", "").split(",", -1);
		// onPause writes 52 values, each followed by a comma, and split with limit -1 keeps the
		// trailing empty piece. A full save therefore yields 53 parts. An absent or shorter string
		// leaves the sheet empty.
		if (settings.getBoolean("spasavajPodatke", true) && spasenaPolja.length > 52)
			for (int red = 0; red < 13; red++)
				for (int kolona = 0; kolona < 4; kolona++)
					polja[red][kolona].setText(spasenaPolja[red * 4 + kolona]);
		// Sums are recomputed from the restored cells so the totals match them.
		izracunajSume();
		prikaziKocke();

		// showHelp defaults to true, so the help dialog opens until the user turns it off.
		if (settings.getBoolean("showHelp", true)) new DialogHelp(this).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// colour and alpha may have been changed in SettingsActivity
		int slika = R.drawable.carbon;
		String pozadinskaBoja = settings.getString("color", "red");
		for (int i = 0; i < boje.length; i++)
			if (boje[i].equals(pozadinskaBoja)) slika = pozadine[i];
		// mutate gives this view its own drawable state, so changing alpha does not alter the same
		// image used elsewhere. The alpha defaults to 200 out of 255.
		Drawable pozadina = getResources().getDrawable(slika).mutate();
		pozadina.setAlpha(settings.getInt("backgroundAlpha", 200));
		mainLayout.setBackgroundDrawable(pozadina);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences.Editor editor = settings.edit();
		// With saving off, the old string is removed, so the next onCreate restores nothing.
		if (settings.getBoolean("spasavajPodatke", true)) {
			// Cells are written row by row, so cell (red, kolona) lands at index red*4+kolona, the
			// index onCreate's restore reads.
			StringBuilder spasenaPolja = new StringBuilder();
			for (int red = 0; red < 13; red++)
				for (int kolona = 0; kolona < 4; kolona++)
					spasenaPolja.append(polja[red][kolona].getText()).append(',');
			editor.putString("polja", spasenaPolja.toString());
		} else {
			editor.remove("polja");
		}
		// commit writes synchronously, before the activity can go further in its shutdown.
		editor.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int stavka : stavkeMenija)
			menu.add(0, stavka, 0, stavka);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.string.newgame: novaIgra(); break;
		case R.string.postavke: startActivity(new Intent(this, SettingsActivity.class)); break;
		case R.string.pomoc: new DialogHelp(this).show(); break;
		case R.string.info: new DialogInfo(this).show(); break;
		case R.string.community: new DialogCommunity(this).show(); break;
		case R.string.yambCreateLeague: new DialogCreateLeague(this).show(); break;
		case R.string.yambJoinLeague: new DialogJoinLeague(this).show(); break;
		// Ids outside the switch fall back to the default handling; every handled case returns
		// true.
		default: return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * A long press on a cell: writes the dice's score there under its column's rule and ends the
	 * turn. In the announce column the first long press, right after the first throw, announces
	 * the cell; after that only the announced cell can be written in this turn.
	 */
	void upisi(int red, int kolona) {
		EditText polje = polja[red][kolona];
		// With no throw yet in this turn there are no dice to score.
		if (brojBacanja == 0) {
			Toast.makeText(this, getString(R.string.unosPrijeBacanja), Toast.LENGTH_SHORT).show();
			return;
		}
		// A filled cell is never overwritten. Once a cell is announced, no other cell accepts the
		// dice.
		if (polje.length() > 0 || (najavljenoPolje != null && polje != najavljenoPolje)) return;
		// An empty announce cell, with nothing announced yet, can only be announced, and only
		// right after the first throw. On later throws the press is ignored.
		if (kolona == NAJAVA && najavljenoPolje == null) {
			if (brojBacanja == 1) {
				najavljenoPolje = polje;
				Toast.makeText(this, getString(R.string.yambPomoc10), Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// The down column fills from ones towards yamb, so a cell needs the one above it filled.
		// The up column fills from yamb upwards, so a cell needs the one below it filled. The free
		// column has no order.
		if (kolona == DOLE && red > 0 && polja[red - 1][kolona].length() == 0) return;
		if (kolona == GORE && red < YAMB && polja[red + 1][kolona].length() == 0) return;

		// The top sum taken before writing lets the bonus fire only on the write that crosses 60.
		// For example, 58 before plus 5 in fives gives 63, so the message shows. Later writes
		// start from 60 or more and do not repeat it.
		int gorePrije = zbirGore(kolona);
		int bodovi = izracunajBodove(red);
		polje.setText(Integer.toString(bodovi));
		izracunajSume();

		// Apart from the top-row bonus, a message needs a nonzero score. zvijezde picks
		// DialogMessage's picture; ScreensTest checks that 0, 1 and 2 give different images.
		int bonus = 0, zvijezde = 1;
		if (red < MAX && gorePrije < 60 && zbirGore(kolona) >= 60) bonus = R.string.bonusGore;
		else if (bodovi > 0) switch (red) {
			case DVA_PARA: bonus = R.string.bonusDvaPara; break;
			// A straight scores 35 when small and 45 when large, so a score of 35 picks the
			// small-straight message.
			case SKALA: bonus = bodovi == 35 ? R.string.bonusSkalaMala : R.string.bonusSkalaVelika; break;
			case FULL: bonus = R.string.bonusFull; break;
			case POKER: bonus = R.string.bonusPoker; zvijezde = 0; break;
			case YAMB: bonus = R.string.bonusYamb; zvijezde = 2; break;
		}
		if (bonus != 0) new DialogMessage().showDialog(this, getString(bonus), zvijezde);

		// the turn ends
		brojBacanja = 0;
		najavljenoPolje = null;
		drzaneKocke = new boolean[5];
		prikaziKocke();

		// The count covers all 13 by 4 cells, so a count of 52 means the sheet is full.
		int upisano = 0;
		for (EditText[] redPolja : polja)
			for (EditText p : redPolja)
				if (p.length() > 0) upisano++;
		if (upisano == 52) {
			krajIgre = true;
			// The result dialog is shown before sending. When no username is stored,
			// DialogUsername therefore opens above it.
			new DialogRezultat(this).show();
			// sendResults defaults to true. When it is off, the update flag is never set and the
			// button stays hidden.
			if (settings.getBoolean("sendResults", true)) {
				globalScoreUpdateButtonEnabled = true;
				posaljiRezultat();
			}
			osvjeziDugmeUpdate();
		}
	}

	/** The score the five dice give in a row. */
	int izracunajBodove(int red) {
		// broj holds the count for each face 1 to 6; index 0 is unused. Rows 0 to 5 score the
		// count of face row+1 times that face. For example, three fours in row 3 give 12.
		int[] broj = new int[7];
		int suma = 0;
		for (int vrijednost : vrijednostiKocki) {
			broj[vrijednost]++;
			suma += vrijednost;
		}
		if (red < MAX) return broj[red + 1] * (red + 1);
		// Max and min both score the plain sum; only izracunajSume uses their difference.
		if (red == MAX || red == MIN) return suma;
		int parovi = 0, zbirParova = 0, tri = 0, dva = 0;
		// Poker and yamb return from inside the loop at the first face that qualifies. Five of a
		// kind also counts as poker: five sixes give 4*6+40 = 64 in poker and 30+50 = 80 in yamb.
		for (int v = 1; v <= 6; v++) {
			// A face seen three or more times counts as a single pair. So 2,2,3,3,3 gives two
			// pairs worth 4+6+10 = 20 and a full house worth 13+30 = 43. Four of a kind makes only
			// one pair and scores 0 in two pairs.
			if (broj[v] >= 2) { parovi++; zbirParova += 2 * v; }
			if (broj[v] == 3) tri = v;
			if (broj[v] == 2) dva = v;
			if (red == POKER && broj[v] >= 4) return 4 * v + 40;
			if (red == YAMB && broj[v] == 5) return suma + 50;
		}
		if (red == DVA_PARA) return parovi == 2 ? zbirParova + 10 : 0;
		if (red == FULL) return tri > 0 && dva > 0 ? suma + 30 : 0;
		// Faces 2 to 5 must each appear exactly once, so the fifth die is either a 1 (small
		// straight, 35) or a 6 (large straight, 45).
		if (red == SKALA && broj[2] == 1 && broj[3] == 1 && broj[4] == 1 && broj[5] == 1)
			return broj[1] == 1 ? 35 : 45;
		return 0;
	}

	int vrijednost(int red, int kolona) {
		// An empty cell counts as 0; otherwise the cell's text is parsed as a decimal score.
		return polja[red][kolona].length() == 0 ? 0 : Integer.parseInt(polja[red][kolona].getText().toString());
	}

	/**
	 * True when every cell of the down, up and free columns is filled, leaving only announce
	 * cells. The throw button then demands an announcement.
	 */
	boolean samoNajava() {
		for (int red = 0; red < 13; red++)
			for (int kolona = 0; kolona < NAJAVA; kolona++)
				if (polja[red][kolona].length() == 0) return false;
		return true;
	}

	/**
	 * The sum of rows 0 to 5 (ones to sixes) in one column, before any bonus.
	 */
	int zbirGore(int kolona) {
		int zbir = 0;
		for (int red = 0; red < MAX; red++) zbir += vrijednost(red, kolona);
		return zbir;
	}

	/** Column sums, the sums across columns and the total, after every write. */
	void izracunajSume() {
		int gore = 0, sredina = 0, dole = 0;
		for (int kolona = 0; kolona < 4; kolona++) {
			int g = zbirGore(kolona);
			// Reaching 60 in the top rows adds 30, so 62 shows as 92.
			if (g >= 60) g += 30;
			int s = 0;
			// The middle part counts only when ones, max and min are all filled, and equals (max −
			// min) × ones. For example, max 28, min 8 and ones 3 give 60. It is negative when min
			// exceeds max.
			if (polja[0][kolona].length() > 0 && polja[MAX][kolona].length() > 0 && polja[MIN][kolona].length() > 0)
				s = (vrijednost(MAX, kolona) - vrijednost(MIN, kolona)) * vrijednost(0, kolona);
			int d = 0;
			// The bottom part covers the rows from two pairs through yamb.
			for (int red = DVA_PARA; red <= YAMB; red++) d += vrijednost(red, kolona);
			rezultatGore[kolona].setText(Integer.toString(g));
			rezultatSredina[kolona].setText(Integer.toString(s));
			rezultatDole[kolona].setText(Integer.toString(d));
			gore += g;
			sredina += s;
			dole += d;
		}
		editRezultatGore.setText(Integer.toString(gore));
		editRezultatSredina.setText(Integer.toString(sredina));
		editRezultatDole.setText(Integer.toString(dole));
		ukupniRezultat = gore + sredina + dole;
		editRezultatUkupno.setText(ukupniRezultat.toString());
	}

	void prikaziKocke() {
		for (int i = 0; i < 5; i++) {
			// Faces 1 to 6 map to kockeSlike indices 0 to 5. Held dice are drawn at alpha 128,
			// free ones at full 255.
			kocke[i].setImageResource(kockeSlike[vrijednostiKocki[i] - 1]);
			kocke[i].setAlpha(drzaneKocke[i] ? 128 : 255);
		}
		// The text reads, for example, 2/3 after two throws.
		textBrojBacanja.setText(brojBacanja + "/3");
	}

	void novaIgra() {
		for (EditText[] redPolja : polja)
			for (EditText polje : redPolja)
				polje.setText("");
		// The dice return to 1 to 5 and the sheet is emptied, so the next onPause saves 52 empty
		// values.
		vrijednostiKocki = new int[] {1, 2, 3, 4, 5};
		drzaneKocke = new boolean[5];
		brojBacanja = 0;
		najavljenoPolje = null;
		krajIgre = false;
		// Clearing this shared flag and krajIgre lets osvjeziDugmeUpdate hide the update button.
		globalScoreUpdateButtonEnabled = false;
		izracunajSume();
		prikaziKocke();
		osvjeziDugmeUpdate();
	}

	/**
	 * Sends ukupniRezultat to the global ranking with DialogUsername's own task when a username is
	 * stored; without one DialogUsername opens, registers and then sends.
	 */
	void posaljiRezultat() {
		DialogUsername dialogUsername = new DialogUsername(this);
		// A stored username sends at once. The anonymous subclass of DialogUsername's task
		// refreshes the button when the request finishes.
		if (settings.contains("username")) {
			dialogUsername.new TheTaskPosaljiRezultatPrviPut() {
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					osvjeziDugmeUpdate();
				}
			}.execute();
		} else {
			// Without a username, the dialog first asks for one, and the button is refreshed when
			// the dialog closes.
			dialogUsername.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					osvjeziDugmeUpdate();
				}
			});
			dialogUsername.show();
		}
	}

	void osvjeziDugmeUpdate() {
		// The button is visible only after a finished game whose score still has to be sent.
		imageButtonUpdateGlobalScore.setVisibility(krajIgre && globalScoreUpdateButtonEnabled ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// DialogUsername sends after it has closed; its result is shown when the screen has the focus again
		osvjeziDugmeUpdate();
		super.onWindowFocusChanged(hasFocus);
	}

	public void setLocale() {
		// Opens the preferences that the other screens share. The language defaults to en.
		settings = getSharedPreferences("yamb_shared_pref", MODE_PRIVATE);
		String lang = settings.getString("loc", "en");
		Configuration config = getBaseContext().getResources().getConfiguration();
		// An empty language leaves the locale as it is. Otherwise the base context's resources are
		// switched only when the language differs.
		if (!"".equals(lang) && !config.locale.getLanguage().equals(lang)) {
			Locale locale = new Locale(lang);
			Locale.setDefault(locale);
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
	}
}
