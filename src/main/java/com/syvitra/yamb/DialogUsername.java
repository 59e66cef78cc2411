/*
 * Shows a dialog where the player picks a global-ranking username and a recovery word, then sends
 * the current final score to the server. The toggle's state is saved as "sendResults" in the
 * shared preferences. With the toggle off, OK, Cancel and Back only show a toast and close the
 * dialog. OK checks the name's length and runs TheTaskSetUsername, which posts the name to the
 * server and saves the accepted name and recovery word in preferences. Only after that does it
 * start TheTaskPosaljiRezultatPrviPut, which reads them back from preferences to post the score.
 * Results are reported to YambActivity through its static flags resultSentFromUsernameDialog and
 * globalScoreUpdateButtonEnabled.
 */
package com.syvitra.yamb;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class DialogUsername extends Dialog implements
android.view.View.OnClickListener {

	/**
	 * The score is turned into a String once, when the dialog is built, so a later change in
	 * YambActivity is not what gets posted.
	 */
	String dialogKrajnjiRezultat=YambActivity.ukupniRezultat.toString();
	ToggleButton toggleButtonUsernameGlobalRanking;
	EditText username;
	EditText recoveryWord;
	TextView usernameInfo;
	ImageButton ImageButtonUsernameOK;
	ImageButton ImageButtonUsernameCancel;
	SharedPreferences settings;
	/**
	 * Milliseconds, used for both the connect timeout and the socket-read timeout of each request
	 * below.
	 */
	int UPDATE_GLOBAL_SCORE_TIMEOUT = 10000;


	public DialogUsername(Context context){
		super(context);

		// Runs before setContentView so the layout inflated next uses the language saved in
		// preferences.
		setLocale();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.username);
		
        //render the background of the layout in grayscale
        View layout=findViewById(R.id.usernameLayout);
        Drawable background = layout.getBackground();
        
        float saturation = 0.0f; //grayscale
        // Saturation 0 removes all colour. The filter is set on the drawable itself, so the return
        // value can be ignored.
        convertToGrayscale(background, saturation);
        
		toggleButtonUsernameGlobalRanking=(ToggleButton)findViewById(R.id.toggleButtonUsernameGlobalRanking);
		username=(EditText)findViewById(R.id.editTextUsername);
		recoveryWord=(EditText)findViewById(R.id.editTextRecoveryWord);
		usernameInfo=(TextView)findViewById(R.id.textViewUsernameInfo);
        ImageButtonUsernameOK = (ImageButton)findViewById(R.id.imageButtonUsernameOK);
    	ImageButtonUsernameCancel = (ImageButton)findViewById(R.id.imageButtonUsernameCancel);
	        
        ImageButtonUsernameOK.setOnClickListener(this);
        ImageButtonUsernameCancel.setOnClickListener(this);
		
        settings = getContext().getSharedPreferences("yamb_shared_pref", Context.MODE_PRIVATE);
    	// Defaults to true, so the toggle starts checked until the player has turned it off once.
    	Boolean sendResults=settings.getBoolean("sendResults", true);
        toggleButtonUsernameGlobalRanking.setChecked(sendResults); // setting the toggle button checked if saved in shared preferences
        toggleButtonUsernameGlobalRanking.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	    		SharedPreferences.Editor editor = settings.edit();
	    		editor.putBoolean("sendResults", toggleButtonUsernameGlobalRanking.isChecked());
	           	// commit writes synchronously, so each toggle change is saved at once, even if the
	           	// dialog is then cancelled.
	           	editor.commit();
			}
		});
	}

	
	@Override
	public void onClick(View v) {
	    //handle clicks
	    if (v == ImageButtonUsernameOK) {
	    	if ( toggleButtonUsernameGlobalRanking.isChecked() ) {
    			//check length of username and before recording go to asynctask to check if username is taken 
	            if ( username.getText().length() >= 3) {
	            	// On API level P and newer, the username request is never sent; the dialog
	            	// closes with a toast instead.
	            	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
						Toast.makeText(getContext().getApplicationContext(), "Cannot create username on this Android OS Version.", Toast.LENGTH_LONG).show();
	            		dismiss();
	            	} else {
		            	new TheTaskSetUsername().execute();
	            	}
	            } else {
	            	// display error on too short (less than 3 chars) username
	            	username.setError( getContext().getString(R.string.usernameMinLength) );
	            }
	    	} else {
	    		Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.rankingDisabled), Toast.LENGTH_LONG).show();
	            dismiss();
	    	}
	    }

	    // Cancel leaves the result marked as not sent and the global score update button enabled
	    // in YambActivity.
	    if (v == ImageButtonUsernameCancel) {
	    	if ( toggleButtonUsernameGlobalRanking.isChecked() ) {
            	Toast.makeText(
						getContext().getApplicationContext(),
						getContext().getString(R.string.setUsernameAnotherTime) ,
						Toast.LENGTH_LONG).show();
	        	YambActivity.resultSentFromUsernameDialog  = false;
	        	YambActivity.globalScoreUpdateButtonEnabled = true;
	        	dismiss();			
	    	} else {
	    		Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.rankingDisabled), Toast.LENGTH_LONG).show();
	            dismiss();
	    	}
	    }
	}
	    
	@Override
	public void onBackPressed() {
		if ( toggleButtonUsernameGlobalRanking.isChecked() ) {
        	Toast.makeText(
					getContext().getApplicationContext(),
					getContext().getString(R.string.setUsernameAnotherTime) ,
					Toast.LENGTH_LONG).show();
        	YambActivity.resultSentFromUsernameDialog  = false;
        	YambActivity.globalScoreUpdateButtonEnabled = true;
        	dismiss();			
		} else {
			Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.rankingDisabled), Toast.LENGTH_LONG).show();
            dismiss();
		}
		super.onBackPressed();
	}

    /**
     * Posts the score under the username that TheTaskSetUsername has just saved to preferences.
     */
    class TheTaskPosaljiRezultatPrviPut extends AsyncTask<String, String, String>
    {  

		@Override
		protected void onPostExecute(String result) {
			// Only a reply containing "gracias" counts as success: the server's reply is shown,
			// the result is marked sent and the update button is disabled. Any other reply,
			// including the "Network Error" text from doInBackground, restores both flags and
			// shows a generic failure message.
			if ( result.contains("gracias")) {
				YambActivity.resultSentFromUsernameDialog  = true;
				YambActivity.globalScoreUpdateButtonEnabled = false;
				Toast.makeText(
						getContext().getApplicationContext(),
						result ,
						Toast.LENGTH_LONG).show();
			} else {
				YambActivity.resultSentFromUsernameDialog  = false;
				YambActivity.globalScoreUpdateButtonEnabled = true;
				Toast.makeText(
						getContext().getApplicationContext(),
						getContext().getString(R.string.updateGlobalScoreFailed),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String rezultat;

            try {
            	// Stays 0 if the package info cannot be read; that failure is swallowed so the
            	// score is still sent.
            	int versionCode = 0;
            	try{
					PackageInfo pinfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
					versionCode = pinfo.versionCode;
			    }catch(Exception e){
                }
            	
            	JSONObject json = new JSONObject();

        		// Read from preferences, not from the text fields, so this relies on
        		// TheTaskSetUsername having committed them before it starts this task.
        		String username = settings.getString("username", "unknownUserName");
        		String recoveryWord = settings.getString("recoveryWord", "");
        		TelephonyManager tm = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE));
        		// The SIM's country code, sent as "country".
        		String locale = tm.getSimCountryIso();
        		json.put("username", username);
        		json.put("recoveryWord", recoveryWord);
        		json.put("country", locale);
        		json.put("score", dialogKrajnjiRezultat);
        		json.put("versionCode", versionCode);    		
        		
        		HttpParams httpParameters = new BasicHttpParams();
        	    HttpConnectionParams.setConnectionTimeout(httpParameters, UPDATE_GLOBAL_SCORE_TIMEOUT);
        	    HttpConnectionParams.setSoTimeout(httpParameters, UPDATE_GLOBAL_SCORE_TIMEOUT);
        		HttpClient client = new DefaultHttpClient(httpParameters);
        	    
        		String yambInsertUpdate = "https://yamb-server.example/yamb/yambInsertUpdate.php";
        		HttpPost request = new HttpPost(yambInsertUpdate);

        		// The same JSON goes both into the UTF-8 request body and into a "json" header.
        		request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
        		request.setHeader("json", json.toString());
        		HttpResponse response = client.execute(request);

  				HttpEntity entity = response.getEntity();
  				if (entity != null) {
  				    // read the whole response as a string
  				    InputStream instream = entity.getContent();
  				    rezultat = RestClient.convertStreamToString(instream);
  				} else {
    				// This text contains no "gracias", so onPostExecute treats it as a failure.
    				rezultat="Server did not reply correctly: entity = NULL";
  				}
  				client.getConnectionManager().shutdown();
            	
            } catch(Throwable t) {
            	// Catching Throwable turns every failure, including a RuntimeException from
            	// RestClient, into a string, so onPostExecute always gets a non-null result.
            	rezultat = "Network Error " + t.toString();
            }
            return rezultat;
		}
    } 

	/**
	 * Changes and returns the same drawable; a saturation of 1 keeps the original colours and 0
	 * gives grayscale.
	 */
	protected Drawable convertToGrayscale(Drawable drawable, float saturation) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(saturation);

	        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
	        drawable.setColorFilter(filter);

		return drawable;
	}

	/**
	 * Checks the username with the server; if it is accepted, saves it and starts the score
	 * upload.
	 */
	private class TheTaskSetUsername extends AsyncTask<String, String, String>
    {
  
        /**
         * uname and pass are read on the UI thread in onPreExecute, so doInBackground never
         * touches the views and onPostExecute stores exactly what was sent.
         */
        String uname;
        String pass;
        @Override
        protected void onPostExecute(String result) {
	        // Any reply containing "OK" counts as acceptance. The preferences are committed before
	        // the score task starts because that task reads the name back from them.
	        if ( result.contains("OK") ){
	        	SharedPreferences.Editor editor = settings.edit();
	    		editor.putString("username", uname);
	    		editor.putString("recoveryWord", pass);
	    		if ( result.contains("OK - leagueData:") ) {
	    			//the server also returned league data as "#leagueName%leaguePassword+";
	    			//store leagueName and leaguePassword in shared preferences
	    			String leagueName = result.substring(result.indexOf('#') + 1, result.indexOf('%'));
	    			// For a reply like "OK - leagueData:#abc%xyz+", leagueName is "abc" (between
	    			// '#' and '%') and leaguePassword is "xyz" (between '%' and '+').
	    			String leaguePassword = result.substring(result.indexOf('%') + 1, result.indexOf('+'));  
	    			editor.putString("leagueName", leagueName);
	    			editor.putString("leaguePassword", leaguePassword);
	    		}
	           	editor.commit();
	        	usernameInfo.setVisibility(View.GONE);
	        	new TheTaskPosaljiRezultatPrviPut().execute();
	        	DialogUsername.this.dismiss();
	        } else if ( result.contains("Network problem") || result.contains("NULL") ) {
	        	// Both texts come from doInBackground itself: "Network problem" from its catch and
	        	// "NULL" from the missing-entity message. The dialog stays open so the player can
	        	// try again.
	        	usernameInfo.setText(getContext().getString(R.string.usernameEnableInternet));
	        	usernameInfo.setVisibility(View.VISIBLE);        	
	        } else {
	        	// Any other reply is taken to mean the name is already in use.
	        	username.setError( getContext().getString(R.string.usernameExists) );
	        }
        }
  
        @Override
        protected void onPreExecute() {
            uname=username.getText().toString();
            pass=recoveryWord.getText().toString();
            super.onPreExecute();
        }
  
        @Override
        protected String doInBackground(String... params) {
        	String rezultat;

            try {
            	JSONObject json = new JSONObject();

        		json.put("username", uname);
        		json.put("recoveryWord", pass);

        		HttpParams httpParameters = new BasicHttpParams();
        	    HttpConnectionParams.setConnectionTimeout(httpParameters, UPDATE_GLOBAL_SCORE_TIMEOUT);
        	    HttpConnectionParams.setSoTimeout(httpParameters, UPDATE_GLOBAL_SCORE_TIMEOUT);
        		HttpClient client = new DefaultHttpClient(httpParameters);
        	    
        		String yambCheckInsertUser = "https://yamb-server.example/yamb/yambCheckInsertUser.php";
        		HttpPost request = new HttpPost(yambCheckInsertUser);

        		request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
        		request.setHeader("json", json.toString());
        		HttpResponse response = client.execute(request);

  				HttpEntity entity = response.getEntity();
  				if (entity != null) {
  				    // read the whole response as a string
  				    InputStream instream = entity.getContent();
  				    rezultat = RestClient.convertStreamToString(instream);
  				} else {
    				rezultat="Server did not reply correctly: entity = NULL";
  				}
  				client.getConnectionManager().shutdown();
            	
            } catch(Exception e) {
            	// The "Network problem" prefix is what onPostExecute matches to show the
            	// enable-internet hint.
            	rezultat = "Network problem" + e.toString();
            }
            return rezultat;
        }

    } 	    

	/**
	 * Loads the saved language code, "en" by default, and changes the default Locale and the
	 * resource configuration only when the code is non-empty and differs from the current
	 * language. It also sets settings, which the constructor assigns again.
	 */
	public void setLocale() {

        settings = getContext().getSharedPreferences("yamb_shared_pref", Context.MODE_PRIVATE);

        //read the saved locale, "en" if none is saved
        String loc = settings.getString("loc", "en") ;
        
        Configuration config = getContext().getResources().getConfiguration(); 
        if (!"".equals(loc) && !config.locale.getLanguage().equals(loc))
        {
            Locale locale = new Locale(loc);
            Locale.setDefault(locale);
            config.locale = locale;
            getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
        }

     }
}
