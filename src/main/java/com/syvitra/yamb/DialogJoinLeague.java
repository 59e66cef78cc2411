/*
 * Runs a dialog for joining a named league on a ranking server. The constructor applies the stored
 * language, inflates the layout, greys the background and restores the ranking toggle from shared
 * preferences, and the toggle writes its state back on each click. Pressing OK checks the league
 * name, then starts an AsyncTask that copies the fields, posts them with the stored username as
 * JSON off the UI thread, and turns the reply text into a saved league, a field error or a toast.
 * The settings object is shared by the dialog and its task.
 */
package com.syvitra.yamb;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.InputStream;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class DialogJoinLeague extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds.
	 */
	int JOIN_LEAGUE_TIMEOUT = 10000;
	ToggleButton toggleButtonJoinLeagueGlobalRanking;
	LinearLayout linearLayoutJoinLeagueRanking;
	EditText leagueName;
	EditText leaguePassword;
	TextView joinLeagueInfo;
	TextView textViewJoinLeagueList;
	ImageButton ImageButtonJoinLeagueOK;
	ImageButton ImageButtonJoinLeagueCancel;
	SharedPreferences settings;
	
	public DialogJoinLeague(Context context) {
		super(context);
		// Must run before setContentView so that the layout and its strings are inflated in the
		// stored language.
		setLocale();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.join_league);

		View layout = findViewById(R.id.joinLeagueLayout);		
	    Drawable background = layout.getBackground(); 
		// A saturation of 0 removes all colour from the layout background; the returned drawable
		// is the same object, so it is not kept.
		convertToGrayscale(background, 0.0f);
		
		toggleButtonJoinLeagueGlobalRanking = (ToggleButton)  findViewById(R.id.toggleButtonJoinLeagueGlobalRanking);
		linearLayoutJoinLeagueRanking = 	  (LinearLayout)  findViewById(R.id.linearLayoutJoinLeagueRanking);
		leagueName                         =        (EditText)  findViewById(R.id.editTextJoinLeagueName);
		leaguePassword                     =        (EditText)  findViewById(R.id.editTextJoinLeaguePassword);
		joinLeagueInfo                     =        (TextView)  findViewById(R.id.textViewJoinLeagueInfo);
		textViewJoinLeagueList 			   =	 	(TextView)	 findViewById(R.id.textViewJoinLeagueList);
        ImageButtonJoinLeagueOK		       =  	    (ImageButton)findViewById(R.id.imageButtonJoinLeagueOK);
		ImageButtonJoinLeagueCancel		   =  	    (ImageButton)findViewById(R.id.imageButtonJoinLeagueCancel);
		        
		ImageButtonJoinLeagueOK.setOnClickListener(this);
		ImageButtonJoinLeagueCancel.setOnClickListener(this);
		textViewJoinLeagueList.setOnClickListener(this);
		
		settings = getContext().getSharedPreferences("yamb_shared_pref", Context.MODE_PRIVATE);

		// Defaults to true when nothing has been saved, so ranking starts on and the ranking
		// layout starts hidden.
		Boolean sendResults=settings.getBoolean("sendResults",true);
		toggleButtonJoinLeagueGlobalRanking.setChecked(sendResults);
		if (sendResults)
			linearLayoutJoinLeagueRanking.setVisibility(View.INVISIBLE);
		
		// Saving on every click keeps the preference in step with the toggle even if the dialog
		// closes without OK. The league fields are enabled only while the toggle is on, and the
		// ranking layout's visibility is left unchanged.
		toggleButtonJoinLeagueGlobalRanking.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("sendResults", toggleButtonJoinLeagueGlobalRanking.isChecked());
				editor.commit();
				leagueName.setEnabled(toggleButtonJoinLeagueGlobalRanking.isChecked());
				leaguePassword.setEnabled(toggleButtonJoinLeagueGlobalRanking.isChecked());
			}
		});	
		
	}

    @Override
    public void onClick(View v) {
        if (v==ImageButtonJoinLeagueOK) {
        	if (toggleButtonJoinLeagueGlobalRanking.isChecked()){   	    
	    	   // The first else below belongs to the version check and the second to this length
	    	   // check. A name of "ab" (2 chars) only sets a field error and leaves the dialog
	    	   // open, while "abc" goes on to the version check.
	    	   if (leagueName.getText().length() >= 3)
	    		   if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) { 
	    		      TheTaskJoinLeague globalRankingTask = new TheTaskJoinLeague();
	    		      globalRankingTask.execute();  
	    		   }
	    		   else {
	    			  Toast.makeText(this.getContext().getApplicationContext(), "Cannot join league on this Android OS Version.", Toast.LENGTH_LONG).show(); 
	    			  dismiss();
	    		   }
	    	   else leagueName.setError(getContext().getString(R.string.leagueNameMinLength)); 
        	} else {
       		  // With ranking off, no request is sent; the player is told why and the dialog
       		  // closes.
       		  Toast.makeText(this.getContext().getApplicationContext(),  getContext().getString(R.string.rankingDisabledLeague), Toast.LENGTH_LONG).show();	        		
       		  dismiss(); 
        	}         
        }	    
        if (v==ImageButtonJoinLeagueCancel) dismiss();
		if (v==textViewJoinLeagueList) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://yamb-rank.example/yamb/yambGlobalRankLeague.php"));
			getContext().startActivity(browserIntent);	   
		}

    }        
    
    /**
     * onPreExecute copies the fields on the UI thread, doInBackground makes the network call, and
     * onPostExecute handles the reply string back on the UI thread.
     */
    private class TheTaskJoinLeague extends AsyncTask<String, String, String> {
		String name;
		String pass;
		
		protected void onPostExecute(String result) { 
    	   // Replies are matched by substring in this order, so a reply containing "OK" wins over
    	   // every other marker. On success, the name and password currently in the fields are
    	   // saved, and the info line is hidden before the dialog closes.
    	   if (result.contains("OK"))	{		   
    		   SharedPreferences.Editor editor = settings.edit();
       		   editor.putString("leagueName", leagueName.getText().toString());
       		   editor.putString("leaguePassword", leaguePassword.getText().toString());
       		   editor.commit();
      		   
        	   Toast.makeText(getContext().getApplicationContext(),  result, Toast.LENGTH_LONG).show();
        	   joinLeagueInfo.setVisibility(View.GONE);
        	   dismiss();    		   
    	   }
    	   else 
    	   if (result.contains("REGISTERED USER to join")) {
        	   leagueName.setError(getContext().getString(R.string.registerUser));
    	   } else 
          	   if (result.contains("Private league"))
        	       leaguePassword.setError(getContext().getString(R.string.privateLeague));
          	   else 
          		   if (result.contains("A league with the given name"))
              	       leagueName.setError(getContext().getString(R.string.leagueNotExisting));                          	    
          		   else {	   
        	   // A reply that matches no marker, including the "Network problem" text from
        	   // doInBackground, shows the internet hint and the raw reply, and the dialog stays
        	   // open for another try.
        	   joinLeagueInfo.setText(getContext().getString(R.string.usernameEnableInternet));
        	   joinLeagueInfo.setVisibility(View.VISIBLE);
        	   Toast.makeText(getContext().getApplicationContext(),  result, Toast.LENGTH_LONG).show();
        	   }
         }

		@Override
		protected void onPreExecute() {
			// Read here on the UI thread, because view access belongs on that thread and not in
			// doInBackground.
			name = leagueName.getText().toString();
			pass = leaguePassword.getText().toString();			
			super.onPreExecute();
		}
		
    	@Override
		protected String doInBackground(String... params) {
    		String result;
	        try { 
	            JSONObject jobject = new JSONObject();
	            String username="";
	            // Without a stored username, an empty string is sent.
	            if (settings.contains("username")) username = settings.getString("username","");
	            jobject.put("username",  username);
	            jobject.put("leagueName",  name);
	            jobject.put("leaguePassword", pass);
	            HttpParams httpParameters = new BasicHttpParams();
	            HttpConnectionParams.setConnectionTimeout(httpParameters, JOIN_LEAGUE_TIMEOUT); // 10 s
	            HttpConnectionParams.setSoTimeout(httpParameters, JOIN_LEAGUE_TIMEOUT); // 10 s
	            HttpClient client = new DefaultHttpClient(httpParameters);                	            
	            String url = "https://yamb-rank.example/yamb/yambJoinLeague.php";
	            HttpPost request = new HttpPost(url);                 
	            // The same JSON is sent both as the UTF-8 request body and in a "json" header.
	            request.setEntity(new ByteArrayEntity(jobject.toString().getBytes("UTF8")));    
	            request.setHeader("json", jobject.toString());
	            HttpResponse response = client.execute(request);
	            HttpEntity entity = response.getEntity();
	            if (entity!=null) {	            	
	        	     InputStream instream = entity.getContent();
	                 result= RestClient.convertStreamToString(instream);
	            }
	            else result = "Server did not reply correctly: entity = NULL";
	            client.getConnectionManager().shutdown();
	         } catch (Throwable t) {
	        	 result = "Network problem" +t.toString();
	         } 
	        return result;
		}         
    } // end of AsyncTask
    
    @Override
    public void onBackPressed() {
    	  dismiss();
    	  super.onBackPressed();    	    
    }
        
    @SuppressLint("NewApi")
	protected Drawable convertToGrayscale(Drawable drawable, float zasicenost) {
	        ColorMatrix matrix = new ColorMatrix();
	        matrix.setSaturation(zasicenost);
	        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
	        drawable.setColorFilter(filter);
        return drawable;
    } 
    
    @SuppressWarnings("deprecation")
	public void setLocale() {
		 settings = getContext().getSharedPreferences("yamb_shared_pref", Context.MODE_PRIVATE);
		 String lang = settings.getString("loc", "en");
		 
		 Configuration config = getContext().getResources().getConfiguration();
		 // "loc" defaults to "en". The configuration is updated only when the value is non-empty
		 // and differs from the current language, and the process default locale changes as well.
		 if (!"".equals(lang) && !config.locale.getLanguage().equals(lang))
		 {
			 Locale locale = new Locale(lang);
			 Locale.setDefault(locale);
			 config.locale = locale;
			 getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
		 }
	}
	
}
