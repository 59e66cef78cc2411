/*
 * Shows and edits the app-wide preferences kept in the "yamb_shared_pref" file: four on/off
 * toggles, a background opacity slider, a background colour, the interface language and read-only
 * account details. onCreate applies the saved language before inflating the layout, copies each
 * stored value into its widget, then attaches listeners that commit every change at once and
 * refresh the screen. Language changes go through pokupiUpisiJezik, which stores "loc", then
 * updateJezikDinamicki, which reapplies the locale and relabels texts and toggles. Colour changes
 * go through promijeniUpisiPozadinu, which rebuilds the background with the stored alpha.
 */
package com.syvitra.yamb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Locale;

/**
 * The widgets only mirror values held in SharedPreferences and are bound once in onCreate, so
 * every helper that touches them depends on onCreate having bound the views first.
 */
public class SettingsActivity extends Activity {
	/**
	 * Handle to the private preference file; set by setLocale and set again in onCreate, then read
	 * or edited by every listener and helper.
	 */
	SharedPreferences settings;

	/**
	 * Each toggle mirrors one boolean key (spasavajPodatke, splash, showHelp, sendResults); their
	 * captions are written in code from the chosen language, not taken from resources.
	 */
	private ToggleButton toggleSpasavajPodatke;
	private ToggleButton toggleSplash;
	private ToggleButton toggleShowHelp;
	private ToggleButton toggleSendResults;
	
	/**
	 * The slider position is stored raw as backgroundAlpha and passed straight to
	 * Drawable.setAlpha; the percentage label divides it by 255.
	 */
	private SeekBar seekBackgroundAlpha;
	private TextView textBackgroundAlphaValue;
	private View settingsLayout;

	/**
	 * One radio per interface language; the checked one decides the stored "loc" code and which
	 * caption pair the toggles get.
	 */
	private RadioButton radioBiH;
	private RadioButton radioUK;
	private RadioButton radioGER;
	private RadioButton radioFRA;
	private RadioButton radioRUS;
	private RadioButton radioSPA;
	private RadioButton radioTUR;
	
	/**
	 * Flag images are extra tap targets: each checks its radio and then runs the same language
	 * steps as the radio.
	 */
	private ImageView imageBiH;
	private ImageView imageUK;
	private ImageView imageGER;
	private ImageView imageFRA;
	private ImageView imageRUS;
	private ImageView imageSPA;
	private ImageView imageTUR;
	
	/**
	 * Each colour button passes a colour name to promijeniUpisiPozadinu.
	 */
	private ImageButton imageButtonWhite;
	private ImageButton imageButtonYellow;
	private ImageButton imageButtonGreen;
	private ImageButton imageButtonBlue;
	private ImageButton imageButtonPurple;
	private ImageButton imageButtonRed;
	
	private ImageButton imageButtonSettingsOK;
	
	/**
	 * Read-only account fields, filled from preferences in onCreate.
	 */
	private TextView textViewSettingsUsername;
	private TextView textViewSettingsRecoveryWord;
	private TextView textViewSettingsLeagueName;
	private TextView textViewSettingsLeaguePassword;
	
	
    /**
     * Restores every stored value into the widgets first and registers listeners after, so
     * restoring values does not fire them and write them back.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The locale is applied before inflation so the layout's strings resolve in the saved
        // language.
        setLocale();
        setContentView(R.layout.settings);
        
        toggleSpasavajPodatke = (ToggleButton) findViewById (R.id.toggleButtonSpasiPodatke);
        toggleSplash = (ToggleButton) findViewById (R.id.toggleButtonSplash);
        toggleShowHelp = (ToggleButton) findViewById (R.id.toggleButtonShowHelp);
        toggleSendResults = (ToggleButton) findViewById (R.id.toggleButtonSendResults);
        
        seekBackgroundAlpha = (SeekBar) findViewById (R.id.seekBackgroundAlpha);
        textBackgroundAlphaValue = (TextView) findViewById (R.id.textViewBackgroundAlphaValue);
        settingsLayout = findViewById(R.id.settingsLayout);
        
        radioBiH = (RadioButton) findViewById(R.id.radioBiH);
        radioUK = (RadioButton) findViewById(R.id.radioUK);
        radioGER = (RadioButton) findViewById(R.id.radioGER);
        radioFRA = (RadioButton) findViewById(R.id.radioFRA);
        radioRUS = (RadioButton) findViewById(R.id.radioRUS);
        radioSPA = (RadioButton) findViewById(R.id.radioSPA);
        radioTUR = (RadioButton) findViewById(R.id.radioTUR);
        
        imageBiH = (ImageView) findViewById(R.id.imageBiH);
        imageUK = (ImageView) findViewById(R.id.imageUK);
        imageGER = (ImageView) findViewById(R.id.imageGER);
        imageFRA = (ImageView) findViewById(R.id.imageFRA);
        imageRUS = (ImageView) findViewById(R.id.imageRUS);
        imageSPA = (ImageView) findViewById(R.id.imageSPA);
        imageTUR = (ImageView) findViewById(R.id.imageTUR);
        
        imageButtonWhite = (ImageButton) findViewById(R.id.imageButtonWhite);
        imageButtonYellow = (ImageButton) findViewById(R.id.imageButtonYellow);
        imageButtonGreen = (ImageButton) findViewById(R.id.imageButtonGreen);
        imageButtonBlue = (ImageButton) findViewById(R.id.imageButtonBlue);
        imageButtonPurple = (ImageButton) findViewById(R.id.imageButtonPurple);
        imageButtonRed = (ImageButton) findViewById(R.id.imageButtonRed);
        
        imageButtonSettingsOK = (ImageButton) findViewById(R.id.imageButtonSettingsOK);
        
        textViewSettingsUsername = (TextView) findViewById(R.id.textViewSettingsUsername);
        textViewSettingsRecoveryWord = (TextView) findViewById(R.id.textViewSettingsRecoveryWord);
        textViewSettingsLeagueName = (TextView) findViewById(R.id.textViewSettingsLeagueName);
        textViewSettingsLeaguePassword = (TextView) findViewById(R.id.textViewSettingsLeaguePassword);
        
        // Opens the same file setLocale just opened; both use MODE_PRIVATE.
        settings = getSharedPreferences("yamb_shared_pref", MODE_PRIVATE);
        
        // Missing keys default to true, so on a fresh install every toggle shows as on.
        Boolean spasavajPodatkePreferenca = settings.getBoolean("spasavajPodatke", true);
        toggleSpasavajPodatke.setChecked(spasavajPodatkePreferenca);
        
        Boolean splashPreferenca = settings.getBoolean("splash", true);
        toggleSplash.setChecked(splashPreferenca);
        
        Boolean showHelpPreferenca = settings.getBoolean("showHelp", true);
        toggleShowHelp.setChecked(showHelpPreferenca);
        
        Boolean sendResultsPreferenca = settings.getBoolean("sendResults", true);
        toggleSendResults.setChecked(sendResultsPreferenca);
        
        int alpha = settings.getInt("backgroundAlpha", 200);
        seekBackgroundAlpha.setProgress(alpha);
        // Integer math truncates: the default 200 gives 100*200/255 = 20000/255 = 78, shown as "78
        // %"; 255 gives 100 and 0 gives 0.
        int procenti = 100*alpha/255;
        textBackgroundAlphaValue.setText(Integer.toString(procenti) + " %");
        
        // Any account value never stored shows the fallback "N/A :(" instead of an empty field.
        textViewSettingsUsername.setText(settings.getString("username", "N/A :("));
        textViewSettingsRecoveryWord.setText(settings.getString("recoveryWord", "N/A :("));
        textViewSettingsLeagueName.setText(settings.getString("leagueName", "N/A :("));
        textViewSettingsLeaguePassword.setText(settings.getString("leaguePassword", "N/A :("));
        
        // The default "red" matches none of the branches below, so red and any unknown name fall
        // back to the base carbon drawable.
        String pozadinskaBoja = settings.getString("color", "red"); 
    	Drawable pozadina = getResources().getDrawable(R.drawable.carbon);
    	if (pozadinskaBoja.equals("white")) {
    		pozadina = getResources().getDrawable(R.drawable.carbonwhite);
        }
        else if (pozadinskaBoja.equals("yellow")) {
        	pozadina = getResources().getDrawable(R.drawable.carbonyellow);
        }
        else if (pozadinskaBoja.equals("green")) {
        	pozadina = getResources().getDrawable(R.drawable.carbongreen);
        }
        else if (pozadinskaBoja.equals("blue")) {
        	pozadina = getResources().getDrawable(R.drawable.carbonblue);
        }
        else if (pozadinskaBoja.equals("purple")) {
        	pozadina = getResources().getDrawable(R.drawable.carbonpurple);
        }
    	// Alpha goes onto the drawable before it becomes the background, so the saved opacity
    	// shows from the first frame.
    	pozadina.setAlpha(alpha);
    	settingsLayout.setBackgroundDrawable(pozadina);
    	
    	// Maps the stored code back to a radio; "en" and any unlisted code end in the final else
    	// and check radioUK.
    	String loc = settings.getString("loc", "en");
    	if (loc.equals("hr"))
			radioBiH.setChecked(true);
    	else if(loc.equals("de"))
			radioGER.setChecked(true);
    	else if (loc.equals("fr"))
			radioFRA.setChecked(true);
    	else if (loc.equals("ru"))
			radioRUS.setChecked(true);
    	else if (loc.equals("es"))
			radioSPA.setChecked(true);
    	else if (loc.equals("tr"))
			radioTUR.setChecked(true);
    	else // DEFAULT -> ENGLISH
			radioUK.setChecked(true);
    	
    	// Needs both the language radio and the toggle states restored first, because it picks
    	// each caption from both.
    	updateJezikToggleButtonaDinamicki();
        
        toggleSpasavajPodatke.setOnClickListener(new OnClickListener() { 
     	public void onClick(View v) { 
     		SharedPreferences.Editor editor = settings.edit();
    		editor.putBoolean("spasavajPodatke", toggleSpasavajPodatke.isChecked());
    		editor.commit();
    		// Relabels after the flip, since the toggle now needs the opposite on/off word in the
    		// current language.
    		updateJezikToggleButtonaDinamicki();
     	} 
        });

        
        toggleSplash.setOnClickListener(new OnClickListener() { 
     	public void onClick(View v) { 
     		SharedPreferences.Editor editor = settings.edit();
    		editor.putBoolean("splash", toggleSplash.isChecked());
    		editor.commit();
    		updateJezikToggleButtonaDinamicki();
     	} 
        });
        
        
        toggleShowHelp.setOnClickListener(new OnClickListener() { 
     	public void onClick(View v) { 
     		SharedPreferences.Editor editor = settings.edit();
    		editor.putBoolean("showHelp", toggleShowHelp.isChecked());
    		editor.commit();
    		updateJezikToggleButtonaDinamicki();
     	} 
        });
        
        toggleSendResults.setOnClickListener(new OnClickListener() { 
     	public void onClick(View v) { 
     		SharedPreferences.Editor editor = settings.edit();
    		editor.putBoolean("sendResults", toggleSendResults.isChecked());
    		editor.commit();
    		updateJezikToggleButtonaDinamicki();
     	} 
        });
        
        
        // Attached after the initial setProgress, so only later changes reach it; each step of a
        // drag commits a write.
        seekBackgroundAlpha.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
	     		SharedPreferences.Editor editor = settings.edit();
	    		editor.putInt("backgroundAlpha", progress);
	    		editor.commit();
	    		int procenti = 100*progress/255;
	    		textBackgroundAlphaValue.setText(Integer.toString(procenti) + " %");
	    		// Changes the alpha of the background already in place instead of rebuilding it,
	    		// and invalidate forces a redraw; progress 128 shows 100*128/255 = 50 %.
	    		settingsLayout.getBackground().setAlpha(progress);
	    		settingsLayout.invalidate();
			}    	
    	});
        
        // By the time the click arrives the radio is already checked, so pokupiUpisiJezik reads it
        // directly.
        radioBiH.setOnClickListener(new OnClickListener() { 
         	public void onClick(View v) { 
         		pokupiUpisiJezik();
         		updateJezikDinamicki();
         	} 
        });
        
        imageBiH.setOnClickListener(new OnClickListener() { 
         	public void onClick(View v) { 
         		// The radio has to be checked before pokupiUpisiJezik runs, because that method
         		// derives the code only from the radios' checked states.
         		radioBiH.setChecked(true);
         		pokupiUpisiJezik();
         		updateJezikDinamicki();
         	} 
        });
        
        radioUK.setOnClickListener(new OnClickListener() { 
         	public void onClick(View v) { 
         		pokupiUpisiJezik();
         		updateJezikDinamicki();
         	} 
        });
        
        imageUK.setOnClickListener(new OnClickListener() { 
         	public void onClick(View v) { 
         		radioUK.setChecked(true);
         		pokupiUpisiJezik();
         		updateJezikDinamicki();
         	} 
        });
        
        radioGER.setOnClickListener(new OnClickListener() { 
         	public void onClick(View v) { 
         		pokupiUpisiJezik();
         		updateJezikDinamicki();
         	} 
        });
        
        imageGER.setOnClickListener(new OnClickListener() { 
         	public void onClick(View v) { 
         		radioGER.setChecked(true);
         		pokupiUpisiJezik();
         		updateJezikDinamicki();
         	} 
        });
        
        radioFRA.setOnClickListener(new OnClickListener() { 
         	public void onClick(View v) { 
         		pokupiUpisiJezik();
         		updateJezikDinamicki();
         	} 
        });
        
        imageFRA.setOnClickListener(new OnClickListener() { 
         	public void onClick(View v) { 
         		radioFRA.setChecked(true);
         		pokupiUpisiJezik();
         		updateJezikDinamicki();
         	} 
        });
        
        radioRUS.setOnClickListener(new OnClickListener() { 
         	public void onClick(View v) { 
         		pokupiUpisiJezik();
         		updateJezikDinamicki();
         	} 
        });
        
        imageRUS.setOnClickListener(new OnClickListener() { 
         	public void onClick(View v) { 
         		radioRUS.setChecked(true);
         		pokupiUpisiJezik();
         		updateJezikDinamicki();
         	} 
        });
        
        radioSPA.setOnClickListener(new OnClickListener() { 
         	public void onClick(View v) { 
         		pokupiUpisiJezik();
         		updateJezikDinamicki();
         	} 
        });
        
        imageSPA.setOnClickListener(new OnClickListener() { 
         	public void onClick(View v) { 
         		radioSPA.setChecked(true);
         		pokupiUpisiJezik();
         		updateJezikDinamicki();
         	} 
        });
        
        radioTUR.setOnClickListener(new OnClickListener() { 
         	public void onClick(View v) { 
         		pokupiUpisiJezik();
         		updateJezikDinamicki();
         	} 
        });
        
        imageTUR.setOnClickListener(new OnClickListener() { 
         	public void onClick(View v) { 
         		radioTUR.setChecked(true);
         		pokupiUpisiJezik();
         		updateJezikDinamicki();
         	} 
        });
        
        
        imageButtonWhite.setOnClickListener(new OnClickListener() { 
         	public void onClick(View v) { 
         		// Each colour button both stores its name and redraws the background.
         		promijeniUpisiPozadinu("white");
         	} 
        });
        
        imageButtonYellow.setOnClickListener(new OnClickListener() { 
         	public void onClick(View v) { 
         		promijeniUpisiPozadinu("yellow");
         	} 
        });
        
        imageButtonGreen.setOnClickListener(new OnClickListener() { 
         	public void onClick(View v) { 
         		promijeniUpisiPozadinu("green");
         	} 
        });
        
        imageButtonBlue.setOnClickListener(new OnClickListener() { 
         	public void onClick(View v) { 
         		promijeniUpisiPozadinu("blue");
         	} 
        });
        
        imageButtonPurple.setOnClickListener(new OnClickListener() { 
         	public void onClick(View v) { 
         		promijeniUpisiPozadinu("purple");
         	} 
        });
        
        imageButtonRed.setOnClickListener(new OnClickListener() { 
         	public void onClick(View v) { 
         		// "red" has no branch of its own and maps to the base carbon drawable.
         		promijeniUpisiPozadinu("red");
         	} 
        });
        
        
        imageButtonSettingsOK.setOnClickListener(new OnClickListener() { 
         	public void onClick(View v) { 
         		// Every change was already committed by its listener, so closing needs no save
         		// step.
         		finish();
         	} 
        });

    }
    
    /**
     * Turns the checked radios into a "loc" code and commits it. If several read as checked, the
     * later put wins, so TUR takes precedence over the rest; if none is checked, "loc" stays
     * unchanged but the commit still runs.
     */
    private void pokupiUpisiJezik() {
   		SharedPreferences.Editor editor = settings.edit();
    	
    	Boolean radioBiHPreferenca = radioBiH.isChecked();
		Boolean radioUKPreferenca = radioUK.isChecked();
		Boolean radioGERPreferenca = radioGER.isChecked();
		Boolean radioFRAPreferenca = radioFRA.isChecked();
		Boolean radioRUSPreferenca = radioRUS.isChecked();
		Boolean radioSPAPreferenca = radioSPA.isChecked();
		Boolean radioTURPreferenca = radioTUR.isChecked();
		
		if (radioBiHPreferenca)
			editor.putString("loc", "hr");
		if (radioUKPreferenca)
			editor.putString("loc", "en");
		if (radioGERPreferenca)
			editor.putString("loc", "de");
		if (radioFRAPreferenca)
			editor.putString("loc", "fr");
		if (radioRUSPreferenca)
			editor.putString("loc", "ru");
		if (radioSPAPreferenca)
			editor.putString("loc", "es");
		if (radioTURPreferenca)
			editor.putString("loc", "tr");
		
		editor.commit();
    	
	}
    
    /**
     * Stores the colour name, then builds the matching drawable with the same mapping onCreate
     * uses, so the two must be kept in step. The alpha is read back from preferences, so a colour
     * change keeps the slider's opacity.
     */
    private void promijeniUpisiPozadinu(String pozadinskaBoja) {
    	
    	SharedPreferences.Editor editor = settings.edit();
		editor.putString("color", pozadinskaBoja);
		editor.commit();

		Drawable pozadina = getResources().getDrawable(R.drawable.carbon);
		if (pozadinskaBoja.equals("white")) {
    		pozadina = getResources().getDrawable(R.drawable.carbonwhite);
        }
        else if (pozadinskaBoja.equals("yellow")) {
        	pozadina = getResources().getDrawable(R.drawable.carbonyellow);
        }
        else if (pozadinskaBoja.equals("green")) {
        	pozadina = getResources().getDrawable(R.drawable.carbongreen);
        }
        else if (pozadinskaBoja.equals("blue")) {
        	pozadina = getResources().getDrawable(R.drawable.carbonblue);
        }
        else if (pozadinskaBoja.equals("purple")) {
        	pozadina = getResources().getDrawable(R.drawable.carbonpurple);
        }
    	// Default 200 matches onCreate, so the background opacity agrees with the slider even if
    	// nothing was stored yet.
    	pozadina.setAlpha(settings.getInt("backgroundAlpha", 200));
    	settingsLayout.setBackgroundDrawable(pozadina);
		
	}
    
    /**
     * setLocale must run first so the getString calls below resolve in the newly stored language.
     * Only the views fetched here are relabelled; any other layout text keeps the language it was
     * inflated in until the screen is created again.
     */
    public void updateJezikDinamicki() {
    	setLocale();
    	
		// Toggle captions come from hard-coded pairs rather than resources, so they are refreshed
		// separately.
		updateJezikToggleButtonaDinamicki();
		
        TextView textSettingsNaslov = (TextView) findViewById(R.id.textViewSettingsNaslov);
        TextView textSpasiPodatke = (TextView) findViewById(R.id.textViewSpasiPodatke);
        TextView textSplash = (TextView) findViewById(R.id.textViewSplashScreen);
        TextView textShowHelp = (TextView) findViewById(R.id.textViewShowHelp);
        TextView textSendResults = (TextView) findViewById(R.id.textViewSendResults);
        TextView textJezik = (TextView) findViewById(R.id.textViewJezikInterfejsa);
        TextView textBackgroundAlpha = (TextView) findViewById(R.id.textViewBackgroudAlpha);
        TextView textUsernameLabel = (TextView) findViewById(R.id.textViewSettingsUsernameLabel);
        TextView textRecoveryWordLabel = (TextView) findViewById(R.id.textViewSettingsRecoveryWordLabel);
        
		textSettingsNaslov.setText(getString(R.string.yambPostavke));
        textSpasiPodatke.setText(getString(R.string.spasiPodatke));
        textSplash.setText(getString(R.string.splash));
        textSendResults.setText(getString(R.string.sendResults));
        textShowHelp.setText(getString(R.string.showHelp));
        textJezik.setText(getString(R.string.jezikInterfejsa));
        textBackgroundAlpha.setText(getString(R.string.backgroundAlpha));
        textUsernameLabel.setText(getString(R.string.username));
        textRecoveryWordLabel.setText(getString(R.string.recoveryWord));
	}

	/**
	 * Picks the on/off caption pair for the checked language radio and writes the matching word
	 * into each toggle according to its checked state. setText only changes the caption, so every
	 * toggle click calls this again after the state flips.
	 */
	private void updateJezikToggleButtonaDinamicki() {
		String ukljucenoBiH = "Uključeno";
        String iskljucenoBiH = "Isključeno";
        String ukljucenoUK = "ON";
        String iskljucenoUK = "OFF";
        String ukljucenoGER = "EIN";
        String iskljucenoGER = "Aus";
		String ukljucenoFRA = "Marche";
        String iskljucenoFRA = "Arrêt";
        String ukljucenoRUS = "Включить";
        String iskljucenoRUS = "Выключить";
        String ukljucenoSPA = "Prendido";
        String iskljucenoSPA = "Apagado";
        String ukljucenoTUR = "Açık";
        String iskljucenoTUR = "Kapalı";
        
        // The language blocks are separate ifs rather than else-ifs: with no radio checked nothing
        // changes, and with several checked the last matching block's words remain.
        if (radioBiH.isChecked()) {
        	if (toggleSpasavajPodatke.isChecked()) 
         		toggleSpasavajPodatke.setText(ukljucenoBiH);
         	else
         		toggleSpasavajPodatke.setText(iskljucenoBiH);
         
        	if (toggleSplash.isChecked()) 
         		toggleSplash.setText(ukljucenoBiH);
         	else
         		toggleSplash.setText(iskljucenoBiH);
         	
        	if (toggleShowHelp.isChecked()) 
         		toggleShowHelp.setText(ukljucenoBiH);
         	else
         		toggleShowHelp.setText(iskljucenoBiH);
         	
        	if (toggleSendResults.isChecked()) 
         		toggleSendResults.setText(ukljucenoBiH);
         	else
         		toggleSendResults.setText(iskljucenoBiH);
        }
        if (radioUK.isChecked()) {
        	if (toggleSpasavajPodatke.isChecked()) 
         		toggleSpasavajPodatke.setText(ukljucenoUK);
         	else
         		toggleSpasavajPodatke.setText(iskljucenoUK);
         
        	if (toggleSplash.isChecked()) 
         		toggleSplash.setText(ukljucenoUK);
         	else
         		toggleSplash.setText(iskljucenoUK);
         	
        	if (toggleShowHelp.isChecked()) 
         		toggleShowHelp.setText(ukljucenoUK);
         	else
         		toggleShowHelp.setText(iskljucenoUK);
         	
        	if (toggleSendResults.isChecked()) 
         		toggleSendResults.setText(ukljucenoUK);
         	else
         		toggleSendResults.setText(iskljucenoUK);
        }
		if (radioGER.isChecked()) {
        	if (toggleSpasavajPodatke.isChecked()) 
         		toggleSpasavajPodatke.setText(ukljucenoGER);
         	else
         		toggleSpasavajPodatke.setText(iskljucenoGER);
         
        	if (toggleSplash.isChecked()) 
         		toggleSplash.setText(ukljucenoGER);
         	else
         		toggleSplash.setText(iskljucenoGER);
         	
        	if (toggleShowHelp.isChecked()) 
         		toggleShowHelp.setText(ukljucenoGER);
         	else
         		toggleShowHelp.setText(iskljucenoGER);
         	
        	if (toggleSendResults.isChecked()) 
         		toggleSendResults.setText(ukljucenoGER);
         	else
         		toggleSendResults.setText(iskljucenoGER);
        }
		if (radioFRA.isChecked()) {
        	if (toggleSpasavajPodatke.isChecked()) 
         		toggleSpasavajPodatke.setText(ukljucenoFRA);
         	else
         		toggleSpasavajPodatke.setText(iskljucenoFRA);
         
        	if (toggleSplash.isChecked()) 
         		toggleSplash.setText(ukljucenoFRA);
         	else
         		toggleSplash.setText(iskljucenoFRA);
         	
        	if (toggleShowHelp.isChecked()) 
         		toggleShowHelp.setText(ukljucenoFRA);
         	else
         		toggleShowHelp.setText(iskljucenoFRA);
         	
        	if (toggleSendResults.isChecked()) 
         		toggleSendResults.setText(ukljucenoFRA);
         	else
         		toggleSendResults.setText(iskljucenoFRA);
        }
		if (radioRUS.isChecked()) {
        	if (toggleSpasavajPodatke.isChecked()) 
         		toggleSpasavajPodatke.setText(ukljucenoRUS);
         	else
         		toggleSpasavajPodatke.setText(iskljucenoRUS);
         
        	if (toggleSplash.isChecked()) 
         		toggleSplash.setText(ukljucenoRUS);
         	else
         		toggleSplash.setText(iskljucenoRUS);
         	
        	if (toggleShowHelp.isChecked()) 
         		toggleShowHelp.setText(ukljucenoRUS);
         	else
         		toggleShowHelp.setText(iskljucenoRUS);
         	
        	if (toggleSendResults.isChecked()) 
         		toggleSendResults.setText(ukljucenoRUS);
         	else
         		toggleSendResults.setText(iskljucenoRUS);
        }
		if (radioSPA.isChecked()) {
        	if (toggleSpasavajPodatke.isChecked()) 
         		toggleSpasavajPodatke.setText(ukljucenoSPA);
         	else
         		toggleSpasavajPodatke.setText(iskljucenoSPA);
         
        	if (toggleSplash.isChecked()) 
         		toggleSplash.setText(ukljucenoSPA);
         	else
         		toggleSplash.setText(iskljucenoSPA);
         	
        	if (toggleShowHelp.isChecked()) 
         		toggleShowHelp.setText(ukljucenoSPA);
         	else
         		toggleShowHelp.setText(iskljucenoSPA);
         	
        	if (toggleSendResults.isChecked()) 
         		toggleSendResults.setText(ukljucenoSPA);
         	else
         		toggleSendResults.setText(iskljucenoSPA);
        }
		if (radioTUR.isChecked()) {
        	if (toggleSpasavajPodatke.isChecked()) 
         		toggleSpasavajPodatke.setText(ukljucenoTUR);
         	else
         		toggleSpasavajPodatke.setText(iskljucenoTUR);
         
        	if (toggleSplash.isChecked()) 
         		toggleSplash.setText(ukljucenoTUR);
         	else
         		toggleSplash.setText(iskljucenoTUR);
         	
        	if (toggleShowHelp.isChecked()) 
         		toggleShowHelp.setText(ukljucenoTUR);
         	else
         		toggleShowHelp.setText(iskljucenoTUR);
         	
        	if (toggleSendResults.isChecked()) 
         		toggleSendResults.setText(ukljucenoTUR);
         	else
         		toggleSendResults.setText(iskljucenoTUR);
        }
	}
	
	/**
	 * Reloads the preference file, reads "loc" (default "en") and only acts when it differs from
	 * the language of the current configuration. For example, a stored "de" against an "en"
	 * configuration sets the process default locale and pushes the changed configuration into the
	 * base context's resources, so later inflation and getString use German; a stored "en" against
	 * "en" changes nothing.
	 */
	public void setLocale() {		
		settings = getSharedPreferences("yamb_shared_pref", MODE_PRIVATE);
		String lang = settings.getString("loc", "en");
        Locale locale = null;
        
        Configuration conf = getBaseContext().getResources().getConfiguration();
		
        // An empty code is skipped, and a matching language skips the updateConfiguration call.
        if (!"".equals(lang) && !conf.locale.getLanguage().equals(lang))
        {
            locale = new Locale(lang);
            Locale.setDefault(locale);
            conf.locale = locale;
            getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());  
        }
	}

}
