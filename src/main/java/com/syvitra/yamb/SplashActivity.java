package com.syvitra.yamb;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

public class SplashActivity extends Activity {
	
	protected volatile boolean _active = true;
	protected int _splashTime = 2000; // time to display the splash screen in ms
	private View layout;
	SharedPreferences settings;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set the layout to show on splash screen
		setContentView(R.layout.splash);
		
        settings = getSharedPreferences("yamb_shared_pref", MODE_PRIVATE);
        Boolean splash = settings.getBoolean("splash", true);
		
		//find current layout and remembers it for later use
        layout = findViewById(R.id.splashLayout);
        
        //setting the alpha of the layout: 0 transparent, 255 opaque
        layout.getBackground().setAlpha(255);
        
        
        if ( ! isLanguageAndColorSet() ) {
        	//pick a language and color if not already done
			DialogChooseLanguageOnStartup dialogChooseLanguageOnStartup  = new DialogChooseLanguageOnStartup(SplashActivity.this);
			dialogChooseLanguageOnStartup.show();
		}
		
		// display the splash screen for _splashTime or until the user touches it;
		// if the user suppressed the splash screen, do not wait
		if(splash){
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					while (! isLanguageAndColorSet() ) {
						//Wait to get language and color or continue to wait until done
					}

					int waited = 0;
					while (_active && (waited < _splashTime)) {
						sleep(100); // sleep for 100 ms
						if (_active)
							waited += 100;
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {
					// unless the user has left the splash with back
					if (!isFinishing()) {
						finish();
						// new intent to start the main activity
						Intent intent = new Intent(
								"com.syvitra.yamb.YambActivity");
						startActivity(intent);
					}
				}
			}
		};
		splashTread.start();
		}
		else {
			Intent intent = new Intent("com.syvitra.yamb.YambActivity");
			startActivity(intent);
			finish();
		}

	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	
    	//reset the background of the layout to full alpha and normal colours
    	layout = findViewById(R.id.splashLayout);
    	
            Drawable layoutBackground = layout.getBackground();
            
            float saturation = 1.0f; //normal colours
            convertToGrayscale(layoutBackground, saturation);

    	super.onWindowFocusChanged(hasFocus);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// if the screen is touched
			_active = false; // set to false so will exit and start any
								// activity
		}
		return true;
	}
	
	protected Drawable convertToGrayscale(Drawable drawable, float saturation) {

        drawable.setAlpha(255);

		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(saturation);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        drawable.setColorFilter(filter);
        
		return drawable;
	}
	
	
	protected boolean isLanguageAndColorSet() {
		settings = getSharedPreferences("yamb_shared_pref", MODE_PRIVATE);
		if ( settings.contains("loc") && settings.contains("color") ) {
			return true;
		} else {
			return false;
		}
	}
}
