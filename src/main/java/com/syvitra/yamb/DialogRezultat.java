/*
 * Shows the final score dialog: the score as text, a progress bar against a fixed maximum of 2156,
 * and textViewOcijeniIgru revealed once the score reaches prikaziOcijeniIgruIznadBodova. Share
 * builds a plain-text message with the score and a ranking link, adding the stored username as a
 * query parameter, and opens the system chooser. The score is read from the static
 * YambActivity.ukupniRezultat.
 */
package com.syvitra.yamb;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

public class DialogRezultat extends Dialog implements android.view.View.OnClickListener {

	ImageButton imageButtonShare,imageButtonClose;
	TextView textKrajnjiRezultat;
	/**
	 * Field initializers run after super() returns and before the constructor body, so the text is
	 * fixed at creation and later changes to the static value are not shown.
	 */
	String dialogKrajnjiRezultat = YambActivity.ukupniRezultat.toString();
    Integer prikaziOcijeniIgruIznadBodova=1000;
    SharedPreferences settings; 	
	
	public DialogRezultat(Context context) {
		super(context);
		setLocale();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rezultat);

		imageButtonShare= (ImageButton) findViewById(R.id.imageButtonShare);
		imageButtonClose= (ImageButton) findViewById(R.id.imageButtonClose);
		textKrajnjiRezultat = (TextView) findViewById(R.id.textKrajnjiRezultat);
		ProgressBar progressRezultat = (ProgressBar)findViewById(R.id.progressRezultat);
		textKrajnjiRezultat.setText(dialogKrajnjiRezultat);
		progressRezultat.setMax(2156);
		// The score string is parsed back to an int; a score above 2156 simply fills the bar.
		progressRezultat.setProgress(Integer.parseInt(dialogKrajnjiRezultat));
		imageButtonShare.setOnClickListener(this);
		imageButtonClose.setOnClickListener(this);
		
		// With the threshold of 1000, a score of 999 leaves textViewOcijeniIgru as laid out, while
		// 1000 or more makes it visible.
		if (YambActivity.ukupniRezultat >= prikaziOcijeniIgruIznadBodova) {
			TextView textViewOcijeniIgru = (TextView) findViewById(R.id.textViewOcijeniIgru);
		    textViewOcijeniIgru.setVisibility(View.VISIBLE);
		}

	}

    @Override
    public void onClick(View v) {

        if (v==imageButtonShare) shareIt(); else
            	if (v==imageButtonClose) dismiss();    	
    }    
    
    private void shareIt() {
	   setLocale();
       settings = getContext().getSharedPreferences("yamb_shared_pref", Context.MODE_PRIVATE);
       // Uri.encode escapes the name, so a stored username "a b" becomes "?visitorName=a%20b";
       // with no username, the link has no query.
       String userParam="";
       if (settings.contains("username"))
		   userParam = "?visitorName="+Uri.encode(settings.getString("username", ""));
         
       String URL = "http://yamb-rank.example/yamb/yambGlobalRank.php"+userParam; 	   
       Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
       sharingIntent.setType("text/plain");
       // The message is podijeli1, the score, podijeli2, the link and podijeli3, joined by spaces,
       // with a period after the link.
       String shareBody = getContext().getString(R.string.podijeli1)+" ";
       shareBody=shareBody+YambActivity.ukupniRezultat.toString()+" ";
       shareBody=shareBody+ getContext().getString(R.string.podijeli2)+" "+URL+". ";
       shareBody=shareBody+getContext().getString(R.string.podijeli3);

       sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getContext().getString(R.string.predmet));
       sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
       getContext().startActivity(Intent.createChooser(sharingIntent, getContext().getString(R.string.podijeliPutem)));
	}
    
    @SuppressWarnings("deprecation")
	public void setLocale() {
		 settings = getContext().getSharedPreferences("yamb_shared_pref", Context.MODE_PRIVATE);
		 String lang = settings.getString("loc", "en");
		 
		 Configuration config = getContext().getResources().getConfiguration();
		 if (!"".equals(lang) && !config.locale.getLanguage().equals(lang))
		 {
			 Locale locale = new Locale(lang);
			 Locale.setDefault(locale);
			 config.locale = locale;
			 getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
		 }
	}
}
