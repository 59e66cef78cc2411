/*
 * Shows a help screen with small interactive examples: tapping a die image toggles its dimmed
 * state and caption, and tapping or long-pressing two sample fields demonstrates entering a result
 * and announcing one. A checkbox stores the "showHelp" preference read through
 * isShowHelpOnStartup. All example listeners are attached in mListener, which the constructor
 * posts to a Handler so it runs after construction completes. The kockapritisnuta and announced
 * flags hold the examples' state between taps.
 */
package com.syvitra.yamb;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class DialogHelp extends Dialog implements
		android.view.View.OnClickListener {
	
	ImageButton imageButtonHelpOK;
	ImageButton imageButtonYoutube;
	SharedPreferences settings;
	/**
	 * Set by the first long press on the announce field; the second long press then fills in the
	 * value.
	 */
	Boolean announced = false;
	/**
	 * Bound to the looper of the thread that builds the dialog, so mListener runs on that thread.
	 */
	private final Handler mHandler = new Handler();
	
	/**
	 * Whether the die image is currently shown as pressed; flipped through pritisniKocku on each
	 * tap.
	 */
	Boolean kockapritisnuta = false;    

	public DialogHelp(Context context) {
		super(context);
		setLocale();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.help); 
		View layout = findViewById(R.id.helpLayout);
		// Alpha 150 of 255 makes the background partly transparent; the grayscale filter below is
		// applied to the same drawable.
		layout.getBackground().setAlpha(150);
		Drawable background = layout.getBackground();
		// sivi background
		convertToGrayscale(background, 0);		
		// Field initializers run before the constructor body, so mListener is already set here;
		// posting defers the wiring to a later pass of the message loop.
		mHandler.post(mListener);

		imageButtonHelpOK = (ImageButton) findViewById(R.id.imageButtonHelpOK);
		imageButtonYoutube = (ImageButton) findViewById(R.id.imageButtonYoutube);
		
		imageButtonHelpOK.setOnClickListener(this);
		imageButtonYoutube.setOnClickListener(this);
		
	}	
	
	// wires up the help screen's interactive examples once the layout is set
	private final Runnable mListener = new Runnable() {
        public void run() {
        	final ImageView kocka =(ImageView)findViewById(R.id.imageViewKocka);
        	final TextView textViewResult =(TextView)findViewById(R.id.textViewResult);
        	final TextView textViewANN =(TextView)findViewById(R.id.textViewANN);
        	final EditText editTextResult =(EditText)findViewById(R.id.editTextResult);
        	final EditText editTextANN =(EditText)findViewById(R.id.editTextANN);
        	final CheckBox checkBoxShowHelp = (CheckBox) findViewById(R.id.checkBoxShowHelp);
        	
        	// The checkbox starts from the stored value, true when never saved.
        	checkBoxShowHelp.setChecked(isShowHelpOnStartup());
        	checkBoxShowHelp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
        		   @Override
        		   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        			   // set check value to shared preferences
        			   setShowHelpOnStartup(checkBoxShowHelp.isChecked());
        		   }});        	
        	
        	
        	kocka.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	kockapritisnuta = pritisniKocku(kockapritisnuta,kocka);
                }
            });   
        	
        	editTextResult.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	textViewResult.setText(getContext().getString(R.string.yambPomoc11));
                }
            }); 
        	
        	// Fills in "10", shows the result text, and turns off clicks and long clicks so the
        	// finished example cannot be repeated.
        	editTextResult.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                	editTextResult.setText("10");
		        	textViewResult.setText(getContext().getString(R.string.yambPomoc7));
		        	editTextResult.setLongClickable(false);
                	editTextResult.setClickable(false);
                	return true;
                }
            });         	
        	
        	editTextANN.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {                	
                	textViewANN.setText(getContext().getString(R.string.yambPomoc11));
                }
            });         	
        	
        	
        	editTextANN.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) { 
                	// Two steps: the first long press shows the announcement text, the second
                	// enters "10" and locks the field.
                	if (!announced) {
                		announced = true;
                		textViewANN.setText(getContext().getString(R.string.yambPomoc10));
                	} else {                		
                		editTextANN.setText("10");		        	
			        	textViewANN.setText(getContext().getString(R.string.yambPomoc7));
			        	editTextANN.setLongClickable(false);
	                	editTextANN.setClickable(false);
                	}
                	return true;
                }
            });
        }
    };
	
	/**
	 * Takes the current state and returns its negation for the caller to store. For example, false
	 * sets alpha 128 (half) and the yambPomoc4 text, then returns true; true restores alpha 255
	 * and yambPomoc3.
	 */
	private boolean pritisniKocku(boolean kockapritisnuta, ImageView kocka) {
		final TextView textViewKocka =(TextView)findViewById(R.id.textViewKocka);
		if (kockapritisnuta == false) {
			kocka.setAlpha(128);
			textViewKocka.setText(R.string.yambPomoc4);
		} else {
			kocka.setAlpha(255);
			textViewKocka.setText(getContext().getString(R.string.yambPomoc3));
		}
		return !kockapritisnuta;
	}

	@Override
	public void onClick(View v) {
		if (v == imageButtonHelpOK) {
			this.dismiss();
		}
		
		if (v == imageButtonYoutube) {
			// Opened with ACTION_VIEW, so any app that handles the link may show it.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.youtube.com/watch?v=457-uPwP4II"));
			getContext().startActivity(browserIntent);
		}
	}

	public void setLocale() {
		// ------------------------------------------------------------------------
		// SET LOCALE
		settings = getContext().getSharedPreferences("yamb_shared_pref",
				Context.MODE_PRIVATE);
		// Defaults to "en"; an empty value leaves the configuration unchanged.
		String loc = settings.getString("loc", "en");
		Configuration config = getContext().getResources().getConfiguration();
		if (!"".equals(loc) && !config.locale.getLanguage().equals(loc)) {
			Locale locale = new Locale(loc);
			
			Locale.setDefault(locale);
			config.locale = locale;
			getContext()
					.getResources()
					.updateConfiguration(
							config,
							getContext().getResources()
									.getDisplayMetrics());
		}

		// ------------------------------------------------------------------------
		// END SET LOCALE
	}
	
	//getter isShowHelpOnStartup from shared preferences
	private Boolean isShowHelpOnStartup() {
		settings = getContext().getSharedPreferences("yamb_shared_pref",
				Context.MODE_PRIVATE);
		// Defaults to true when the key is missing.
		Boolean showHelp = settings.getBoolean("showHelp", true);
		return showHelp;		
	}
	
	//setter showHelp to shared preferences
	private void setShowHelpOnStartup(Boolean showHelp) {
		settings = getContext().getSharedPreferences("yamb_shared_pref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// commit writes synchronously, so the next read sees the new value.
		editor.putBoolean("showHelp", showHelp);
		// Commit the edits!
		editor.commit();
	}
	/**
	 * Saturation 0 gives grayscale; the passed drawable is changed and returned.
	 */
	protected Drawable convertToGrayscale(Drawable drawable, float zasicenost) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(zasicenost);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		drawable.setColorFilter(filter);
		return drawable;
	}
}
