/*
 * Shows a fixed info layout whose OK button dismisses it, after applying the stored "loc" language
 * so the layout's strings use it.
 */
package com.syvitra.yamb;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import java.util.Locale;

public class DialogInfo extends Dialog implements
		android.view.View.OnClickListener {
	
	ImageButton imageButtonInfoOK;
	SharedPreferences settings;

	public DialogInfo(Context context) {
		super(context);
		// Must run before setContentView so the inflated strings follow the stored language.
		setLocale();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.info);
		View layout = findViewById(R.id.infoLayout);
		// Alpha 230 of 255 leaves the background almost opaque.
		layout.getBackground().setAlpha(230);

		imageButtonInfoOK = (ImageButton) findViewById(R.id.imageButtonInfoOK);
		
		imageButtonInfoOK.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		if (v == imageButtonInfoOK) {
			this.dismiss();
		}
	}
	
	public void setLocale() {
		// ------------------------------------------------------------------------
		// SET LOCALE
		settings = getContext().getSharedPreferences("yamb_shared_pref",
				Context.MODE_PRIVATE);
		// Defaults to "en"; the configuration is updated only when the value is non-empty and
		// differs from the current language.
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
	
}
