/*
 * Shows a community dialog of image buttons that each open a fixed web page in a browser through a
 * view intent, plus an OK button that closes it. The constructor applies the language stored under
 * "loc" in the shared preferences before inflating the layout, so the dialog's resources resolve
 * in that language. The same preferences object, loaded in setLocale, is read later when the
 * ranking button appends the stored username to the ranking page address.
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

import java.util.Locale;

public class DialogCommunity extends Dialog implements View.OnClickListener {
	ImageButton imageButtonCommunityFacebookLike, imageButtonCommunityGooglePlusOne, imageButtonCommunityTweet,
				imageButtonCommunityFacebook, imageButtonCommunityGooglePlus, imageButtonCommunityYoutube,
				imageButtonCommunityGlobalRanking, imageButtonCommunitySyviTra,
				imageButtonCommunityOK;
	/**
	 * Assigned in setLocale during construction; openGlobalRanking relies on that call having run
	 * first.
	 */
	SharedPreferences settings;
	
	public DialogCommunity(Context context) {
	 super(context);	   
	 // Must run before setContentView, because the layout is inflated from resources using the
	 // updated configuration.
	 setLocale();
	 
	 requestWindowFeature(Window.FEATURE_NO_TITLE); 
	 setContentView(R.layout.community);	
	 
	 imageButtonCommunityFacebookLike = (ImageButton) findViewById(R.id.imageButtonCommunityFacebookLike);
	 imageButtonCommunityGooglePlusOne = (ImageButton) findViewById(R.id.imageButtonCommunityGooglePlusOne);
	 imageButtonCommunityTweet = (ImageButton) findViewById(R.id.imageButtonCommunityTweet);
	 imageButtonCommunityFacebook = (ImageButton) findViewById(R.id.imageButtonCommunityFacebook);
	 imageButtonCommunityGooglePlus = (ImageButton) findViewById(R.id.imageButtonCommunityGooglePlus);
	 imageButtonCommunityYoutube = (ImageButton) findViewById(R.id.imageButtonCommunityYoutube);
	 imageButtonCommunityGlobalRanking = (ImageButton) findViewById(R.id.imageButtonCommunityGlobalRanking);
	 imageButtonCommunitySyviTra = (ImageButton) findViewById(R.id.imageButtonCommunitySyviTra);
	 imageButtonCommunityOK = (ImageButton) findViewById(R.id.imageButtonCommunityOK);	  
     
	 imageButtonCommunityFacebookLike.setOnClickListener(this);
	 imageButtonCommunityGooglePlusOne.setOnClickListener(this);
	 imageButtonCommunityTweet.setOnClickListener(this);
	 imageButtonCommunityFacebook.setOnClickListener(this);
	 imageButtonCommunityGooglePlus.setOnClickListener(this);
	 imageButtonCommunityYoutube.setOnClickListener(this);
	 imageButtonCommunityGlobalRanking.setOnClickListener(this);
	 imageButtonCommunitySyviTra.setOnClickListener(this);
     imageButtonCommunityOK.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {	   
	 // All nine buttons share this listener. Views are compared by identity, so only one branch
	 // matches per click.
	 if (v==imageButtonCommunityFacebookLike) {
		 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://yamb-site.example/yamb/yambShare.php#facebook"));
		 getContext().startActivity(browserIntent);
		 }
	 if (v==imageButtonCommunityGooglePlusOne) {
		 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://yamb-site.example/yamb/yambShare.php#google"));
		 getContext().startActivity(browserIntent);
		 }
	 if (v==imageButtonCommunityTweet) {
		 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://yamb-site.example/yamb/yambShare.php#twitter"));
		 getContext().startActivity(browserIntent);
		 }
	 if (v==imageButtonCommunityFacebook) {
		 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleGamePage"));
		 getContext().startActivity(browserIntent);
		 }
	 if (v==imageButtonCommunityGooglePlus) {
		 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/u/0/000000000000000000000/"));
		 getContext().startActivity(browserIntent);
		 }
	 if (v==imageButtonCommunityYoutube) {
		 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=EXAMPLE_VIDEO"));
		 getContext().startActivity(browserIntent);
		 }
	 if (v==imageButtonCommunityGlobalRanking) {
		 openGlobalRanking("yambGlobalRankDay.php");
		 }
	 if (v==imageButtonCommunitySyviTra) {
		 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://de.linkedin.com/in/example-developer"));
		 getContext().startActivity(browserIntent);
		 }
	 if (v==imageButtonCommunityOK)	this.dismiss();			              	    
	}
	
	private void openGlobalRanking(String siteURL) {
		// Stays empty when no username is stored, so the page opens with no query part.
		String username = "";
		if (settings.contains("username"))	{
			username = settings.getString("username", "");
            // Uri.encode percent-escapes the name; for example, "Player 1" becomes
            // "?visitorName=Player%201".
            username = "?visitorName="+Uri.encode(username);
			}
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://yamb-site.example/yamb/" + siteURL + username));
		getContext().startActivity(browserIntent);						
		}
	
	// ** ********************** LOKALIZACIJA ****************************
	public void setLocale() {
		settings = getContext().getSharedPreferences("yamb_shared_pref", Context.MODE_PRIVATE);
		// Falls back to "en" when no language has been saved yet.
		String l = settings.getString("loc", "en");
		   		    
		 Configuration configuration = getContext().getResources().getConfiguration();
		 // Skips the update when the stored code is empty or already matches the current language,
		 // avoiding a needless configuration change.
		 if (!"".equals(l) && !configuration.locale.getLanguage().equals(l)) {
			Locale locale = new Locale(l);
			// Locale.setDefault changes the default for the whole process, not just this dialog.
			Locale.setDefault(locale);
			configuration.locale = locale;
			getContext().getResources().updateConfiguration(configuration,
					getContext().getResources().getDisplayMetrics());

		}
	}		
	
	}
