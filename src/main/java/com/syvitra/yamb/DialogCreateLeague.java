/*
 * Shows a league-creation form, checks its input, and posts the league to a server on a background
 * task. The ranking toggle mirrors the "sendResults" preference; when it is off, OK only shows a
 * toast and closes. After an accepted request the league name and password are stored in
 * "yamb_shared_pref" and shareLeague reads them back to build a share message with a link. The
 * server call is TheTaskCreateLeague: onPreExecute copies field values on the UI thread,
 * doInBackground sends them, and onPostExecute maps the reply text to a toast, field error or
 * share. setLocale runs before the layout is inflated so its strings use the stored language.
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
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

public class DialogCreateLeague extends Dialog implements
		android.view.View.OnClickListener {
	/**
	 * Milliseconds, used for both the connect timeout and the socket read timeout: 10000 is 10
	 * seconds each.
	 */
	int CREATE_LEAGUE_TIMEOUT = 10000;
	ToggleButton toggleButtonCreateLeagueGlobalRanking;
	LinearLayout linearLayoutCreateLeagueRanking;
	EditText leagueName;
	EditText leaguePassword;
	RadioButton radioPublic;
	RadioButton radioPrivate;
	TextView createLeagueInfo;
	ImageButton ImageButtonCreateLeagueOK;	
	ImageButton ImageButtonCreateLeagueCancel;
	SharedPreferences settings;

	public DialogCreateLeague(Context context) {
		super(context);
		// Must run before setContentView, otherwise the layout's strings are loaded in the
		// previous language.
		setLocale();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.create_league);
		View layout = findViewById(R.id.createLeagueLayout);
		Drawable background = layout.getBackground();
		// sivi background
		convertToGrayscale(background, 0);

		toggleButtonCreateLeagueGlobalRanking = (ToggleButton) findViewById(R.id.toggleButtonCreateLeagueGlobalRanking);
		linearLayoutCreateLeagueRanking = (LinearLayout) findViewById(R.id.linearLayoutCreateLeagueRanking);
		leagueName = (EditText) findViewById(R.id.editTextCreateLeagueName);
		leaguePassword = (EditText) findViewById(R.id.editTextCreateLeaguePassword);
		radioPublic = (RadioButton) findViewById(R.id.radioPublicLeague);
		radioPrivate = (RadioButton) findViewById(R.id.radioPrivateLeague);
		createLeagueInfo = (TextView) findViewById(R.id.textViewCreateLeagueInfo);
		ImageButtonCreateLeagueOK = (ImageButton) findViewById(R.id.imageButtonCreateLeagueOK);		
		ImageButtonCreateLeagueCancel = (ImageButton) findViewById(R.id.imageButtonCreateLeagueCancel);

		ImageButtonCreateLeagueOK.setOnClickListener(this);
		ImageButtonCreateLeagueCancel.setOnClickListener(this);
		radioPublic.setOnClickListener(this);
		radioPrivate.setOnClickListener(this);

		settings = getContext().getSharedPreferences("yamb_shared_pref",
				Context.MODE_PRIVATE);
		// Defaults to true when the key has never been written, so the toggle starts checked on
		// first use.
		Boolean sendResults = settings.getBoolean("sendResults", true);
		toggleButtonCreateLeagueGlobalRanking.setChecked(sendResults);
		if (sendResults) {
			linearLayoutCreateLeagueRanking.setVisibility(LinearLayout.INVISIBLE);
		}

		// Each click commits the new state at once and enables or disables the four inputs to
		// match; the ranking row's visibility is not changed here.
		toggleButtonCreateLeagueGlobalRanking
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("sendResults",
								toggleButtonCreateLeagueGlobalRanking
										.isChecked());
						editor.commit();
						leagueName
								.setEnabled(toggleButtonCreateLeagueGlobalRanking.isChecked());
						leaguePassword
								.setEnabled(toggleButtonCreateLeagueGlobalRanking.isChecked());
						radioPrivate
								.setEnabled(toggleButtonCreateLeagueGlobalRanking.isChecked());
						radioPublic
								.setEnabled(toggleButtonCreateLeagueGlobalRanking.isChecked());
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v == ImageButtonCreateLeagueOK) {
			if (toggleButtonCreateLeagueGlobalRanking.isChecked()) {
				// Checks run in order: ranking on, name of at least 3 characters, then either
				// public or a private password of at least 3 characters. For example, the name
				// "ab" only sets an error on the name field and nothing is sent.
				if (this.leagueName.getText().length() >= 3) {
					if (radioPublic.isChecked()) {
	                    // A public league is sent only when SDK_INT is below P (API 28); on P or
	                    // newer a toast is shown and the dialog closes.
	                    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.P) {
	                         new TheTaskCreateLeague().execute();                        
	                     } else {
	                         Toast.makeText(getContext().getApplicationContext(),"Cannot create league on this Android OS Version.",Toast.LENGTH_LONG).show();
	                         this.dismiss();
	                     }
					} else {
						if (this.leaguePassword.getText().length() >= 3) {
							new TheTaskCreateLeague().execute();
						} else {
							this.leaguePassword
									.setError(getContext().getString(
											R.string.leaguePasswordMinLength));
						}
					}
				} else {
					this.leagueName.setError(getContext().getString(
							R.string.leagueNameMinLength));
				}
			} else {
				Toast.makeText(getContext().getApplicationContext(),
						getContext().getString(R.string.rankingDisabledLeague),
						Toast.LENGTH_LONG).show();
				this.dismiss();
			}
		}

		if (v == ImageButtonCreateLeagueCancel) {
			this.dismiss();
		}

		if (v == radioPublic) {
			// onPreExecute reads the password field for every league, so clearing it here makes a
			// public league send an empty password.
			this.leaguePassword.setText("");
			this.leaguePassword.setEnabled(false);
		}

		if (v == radioPrivate) {
			this.leaguePassword.setEnabled(true);
		}
	}

	public void onBackPressed() {
		this.dismiss();
		super.onBackPressed();
	}
	
	/**
	 * Reads name, password and username back from preferences, where onPostExecute committed the
	 * first two just before calling this. Values are URL-encoded, so "My League" becomes
	 * "My+League" in the link.
	 */
	private void shareLeague() {
		setLocale();
		// Get stored data
		settings = getContext().getSharedPreferences("yamb_shared_pref",
				Context.MODE_PRIVATE);
		String leagueName = "";
		String leaguePassword = "";
		String username = "";
        String leagueURL = "http://yamb-server.example/yamb/yambGlobalRankLeague.php";
		if (settings.contains("leagueName")) {
			leagueName = settings.getString("leagueName", "");
		}
		if (settings.contains("leaguePassword")) {
			leaguePassword = settings.getString("leaguePassword", "");
		}
		if (settings.contains("username")) {
			username = settings.getString("username", "");
		}
		try {
			leagueURL = leagueURL + "?leagueName=" + URLEncoder.encode(leagueName, "UTF-8")
					+ "&visitorName=" + URLEncoder.encode(username, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Fallback that appends the raw, unencoded values.
			leagueURL = leagueURL + "?leagueName=" + leagueName + "&visitorName="
					+ username;
		}

		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		// The shareLeague string receives three arguments in this order: league name, password,
		// link.
		String shareBody = getContext().getString(R.string.shareLeague, leagueName,leaguePassword,leagueURL );
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.shareLeaguePredmet));
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		getContext().startActivity(Intent.createChooser(sharingIntent, getContext().getString(R.string.shareLeaguePutem)));
	}

	// this handles server request for creating league
	private class TheTaskCreateLeague extends AsyncTask<String, String, String> {
		/**
		 * Copied from the views in onPreExecute so doInBackground never reads UI widgets off the
		 * main thread.
		 */
		String name;
		String pass;
		boolean privacy;

		/**
		 * The reply is matched by substring in this order and the first match wins; preferences
		 * are committed before shareLeague because it reads those keys.
		 */
		protected void onPostExecute(String result) {
			if (result.contains("OK")) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("leagueName", this.name);
				editor.putString("leaguePassword", this.pass);
				editor.commit();

				Toast.makeText(getContext().getApplicationContext(), result,
						Toast.LENGTH_LONG).show();
				createLeagueInfo.setVisibility(TextView.GONE);
				shareLeague();
				dismiss();
			} else if (result.contains("REGISTERED USER with 10 SENT RESULTS")) {
				leagueName.setError(getContext().getString(
						R.string.registerUserSentResults));
			} else if (result.contains("League exists")) {
				leagueName.setError(getContext()
						.getString(R.string.leagueExists));
			} else {
				Toast.makeText(getContext().getApplicationContext(), result,
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {			
			this.privacy = radioPrivate.isChecked();
			this.name = leagueName.getText().toString();
			this.pass = leaguePassword.getText().toString();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultString ="";
			// Privacy goes to the server as an integer: 1 for private, 0 for public.
			int pr = 0;
			if (this.privacy == true)
				pr = 1;
			try {
				JSONObject json = new JSONObject();
				String username = "";
				// An unregistered user sends an empty username.
				if (settings.contains("username"))
					username = settings.getString("username", "");
				json.put("username", username);// username
				json.put("leagueName", this.name);// league name
				json.put("leaguePassword", this.pass);// league Pass
				json.put("private", pr);// league privacy

				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, CREATE_LEAGUE_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParams,  CREATE_LEAGUE_TIMEOUT);
				HttpClient client = new DefaultHttpClient(httpParams);
				String url = "https://yamb-server.example/yamb/yambCheckInsertLeague.php";
				HttpPost request = new HttpPost(url);
				// The JSON is sent both as the UTF-8 request body and as a "json" header.
				request.setEntity(new ByteArrayEntity(json.toString().getBytes(
						"UTF8")));
				request.setHeader("json", json.toString());

				HttpResponse response = client.execute(request);
				HttpEntity entity = response.getEntity();

				if (entity != null) {
					InputStream instream = entity.getContent();
					resultString = RestClient.convertStreamToString(instream);
				} else
					resultString = "Server did not reply correctly: entity = NULL";
				client.getConnectionManager().shutdown();
			} catch (Throwable t) {
				resultString = "Network problem" + t.toString();
			}
			return resultString;
		}
	}
	/**
	 * Saturation 0 gives grayscale and 1 keeps the original colors; the passed drawable is changed
	 * and returned.
	 */
	protected Drawable convertToGrayscale(Drawable drawable, float zasicenost) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(zasicenost);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		drawable.setColorFilter(filter);
		return drawable;
	}
	
	
	/**
	 * Reads "loc" (default "en") and changes the configuration only when it is non-empty and
	 * differs from the current language, setting both the JVM default locale and the app
	 * resources.
	 */
	public void setLocale() {
		// SET LOCALE
		settings = getContext().getSharedPreferences("yamb_shared_pref",
				Context.MODE_PRIVATE);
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
		// END SET LOCALE
	}

}
