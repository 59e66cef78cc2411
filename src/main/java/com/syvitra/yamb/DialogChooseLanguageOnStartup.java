/*
 * Shows a startup dialog where the player picks a display language from seven radio buttons or
 * their flag images, and a background tint from six color buttons. Tapping a radio or a flag
 * clears the opposite radio group and shows a hint sentence in that language. Tapping a color
 * button stores the color name in a field and repaints the dialog layout at once. Confirming with
 * the OK button or leaving with Back writes the chosen language code under "loc" and the color
 * name under "color" into the shared preferences file, then closes the dialog.
 */
package com.syvitra.yamb;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * The class's own click listener serves only the OK button; every other view gets its own
 * anonymous listener in the constructor.
 */
public class DialogChooseLanguageOnStartup extends Dialog implements
		View.OnClickListener {
	/**
	 * Each save method reassigns this right before using it, so it holds nothing until the first
	 * save runs.
	 */
	SharedPreferences settings; 
	/**
	 * Color name saved under "color". It stays "red" when no color button is tapped, and "red",
	 * like any unlisted name, selects the plain carbon background in promijeniPozadinu.
	 */
	private String pozadinskaBoja="red";	
    private View chooseLanguageLayout;
    private TextView textViewChooseLanguageHint;    
    private RadioButton radioChooseBiH, radioChooseUK, radioChooseGER, radioChooseFRA, radioChooseRUS, radioChooseSPA, radioChooseTUR;
    private ImageView imageChooseBiH, imageChooseUK, imageChooseGER, imageChooseFRA, imageChooseRUS, imageChooseSPA, imageChooseTUR;
    private ImageButton imageButtonChooseWhite, imageButtonChooseYellow, imageButtonChooseGreen, imageButtonChooseBlue, imageButtonChoosePurple, imageButtonChooseRed; 
	ImageButton ImageButtonChooseLanguageOK; 
     
	/**
	 * The window feature must be requested before setContentView, and every findViewById lookup
	 * below needs the layout already set, so these first steps cannot be reordered.
	 */
	public DialogChooseLanguageOnStartup(Context context) {
		 super(context);	    	
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.choose_language);
		 
		 chooseLanguageLayout = findViewById(R.id.chooseLanguageLayout); 
		 
		 textViewChooseLanguageHint = (TextView) findViewById(R.id.textViewChooseLanguageHint);
		 radioChooseBiH = (RadioButton) findViewById(R.id.radioChooseBiH); 
	     radioChooseUK = (RadioButton) findViewById(R.id.radioChooseUK); 
	     radioChooseGER = (RadioButton) findViewById(R.id.radioChooseGER); 
	     radioChooseFRA = (RadioButton) findViewById(R.id.radioChooseFRA); 
	     radioChooseRUS = (RadioButton) findViewById(R.id.radioChooseRUS); 
	     radioChooseSPA = (RadioButton) findViewById(R.id.radioChooseSPA); 
	     radioChooseTUR = (RadioButton) findViewById(R.id.radioChooseTUR); 
	     
	     imageChooseBiH = (ImageView) findViewById(R.id.imageChooseBiH); 
	     imageChooseUK = (ImageView) findViewById(R.id.imageChooseUK);
	     imageChooseGER = (ImageView) findViewById(R.id.imageChooseGER); 
	     imageChooseFRA = (ImageView) findViewById(R.id.imageChooseFRA); 
	     imageChooseRUS = (ImageView) findViewById(R.id.imageChooseRUS); 
	     imageChooseSPA = (ImageView) findViewById(R.id.imageChooseSPA); 
	     imageChooseTUR = (ImageView) findViewById(R.id.imageChooseTUR); 	     
	     imageButtonChooseWhite = (ImageButton) findViewById(R.id.imageButtonChooseWhite);
	     imageButtonChooseYellow = (ImageButton) findViewById(R.id.imageButtonChooseYellow);
	     imageButtonChooseGreen = (ImageButton) findViewById(R.id.imageButtonChooseGreen);
	     imageButtonChooseBlue = (ImageButton) findViewById(R.id.imageButtonChooseBlue);
	     imageButtonChoosePurple = (ImageButton) findViewById(R.id.imageButtonChoosePurple);
	     imageButtonChooseRed = (ImageButton) findViewById(R.id.imageButtonChooseRed); 
	     
	     // The first four language radios clear radioGroup2 and the last three clear radioGroup1,
	     // so one language stays checked across both groups.
	     radioChooseBiH.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					iskljuciGrupu2(); 
					textViewChooseLanguageHint.setText("Ovo se kasnije mo\u017ee promijeniti u [Meni] -> [Postavke]");					
				}
				
			});
	     radioChooseUK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					iskljuciGrupu2(); 
					textViewChooseLanguageHint.setText("This can be changed in [Menu] -> [Settings] later");						
				}
			});
	     radioChooseGER.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					iskljuciGrupu2(); 
					textViewChooseLanguageHint.setText("Dies kann sp\u00e4ter in [Men\u00fc] -> [Einstellungen] ge\u00e4ndert werden");						
				}
			});
	     radioChooseFRA.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					iskljuciGrupu2(); 
					textViewChooseLanguageHint.setText("Ceci peut \u00eatre chang\u00e9 au [Menu] -> [Param\u00e8tres] plus tard");						
				}
			});
	     radioChooseRUS.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					iskljuciGrupu1(); 
					textViewChooseLanguageHint.setText("\u042d\u0442\u043e \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u043f\u043e\u0437\u0436\u0435 \u0432 [\u041c\u0435\u043d\u044e] -> [\u041d\u0430\ufffd?\u0442\u0440\u043e\u0439\u043a\u0438] \u0434\u043b\u044f \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u044f");					
				}
			});
	     radioChooseSPA.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					iskljuciGrupu1(); 
					textViewChooseLanguageHint.setText("Esto se puede cambiar en [Men\u00fa] -> [Ajustes] despu\u00e9s");						
				}
			});
	     radioChooseTUR.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					iskljuciGrupu1(); 
					textViewChooseLanguageHint.setText("Bu, daha sonra [Men\u00fc] -> [Ayarlar] de\u011fi\u015ftirilebilir");						
				}
			});
	     
	     // Flag images copy the radio handlers in full, because setChecked does not fire the
	     // radio's click listener. Each flag handler must therefore clear the other group and set
	     // the hint itself.
	     imageChooseBiH.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					radioChooseBiH.setChecked(true); 
					iskljuciGrupu2(); 
					textViewChooseLanguageHint.setText("Ovo se kasnije mo\u017ee promijeniti u [Meni] -> [Postavke]");	
				}
			});
	     imageChooseUK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					radioChooseUK.setChecked(true);
					iskljuciGrupu2(); 
					textViewChooseLanguageHint.setText("This can be changed in [Menu] -> [Settings] later");
				}
			});
	     imageChooseGER.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					radioChooseGER.setChecked(true); 
					iskljuciGrupu2(); 
					textViewChooseLanguageHint.setText("Dies kann sp\u00e4ter in [Men\u00fc] -> [Einstellungen] ge\u00e4ndert werden");	
				}
			});
	     imageChooseFRA.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					radioChooseFRA.setChecked(true); 
					iskljuciGrupu2(); 
					textViewChooseLanguageHint.setText("Ceci peut \u00eatre chang\u00e9 au [Menu] -> [Param\u00e8tres] plus tard");	
				}
			});
	     imageChooseRUS.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					radioChooseRUS.setChecked(true); 
					iskljuciGrupu1(); 
					textViewChooseLanguageHint.setText("\u042d\u0442\u043e \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u043f\u043e\u0437\u0436\u0435 \u0432 [\u041c\u0435\u043d\u044e] -> [\u041d\u0430\ufffd?\u0442\u0440\u043e\u0439\u043a\u0438] \u0434\u043b\u044f \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u044f");	
				}
			});
	     imageChooseSPA.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					radioChooseSPA.setChecked(true); 
					iskljuciGrupu1(); 
					textViewChooseLanguageHint.setText("Esto se puede cambiar en [Men\u00fa] -> [Ajustes] despu\u00e9s");	
				}
			});
	     imageChooseTUR.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					radioChooseTUR.setChecked(true);
					iskljuciGrupu1(); 
					textViewChooseLanguageHint.setText("Bu, daha sonra [Men\u00fc] -> [Ayarlar] de\u011fi\u015ftirilebilir");	
				}
			});
	     
	     // Each color button stores its name before repainting, because upisiPozadinu later saves
	     // this field and not the background currently shown.
	     imageButtonChooseWhite.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pozadinskaBoja="white"; 
					promijeniPozadinu(pozadinskaBoja);
				}
			});
	     
	     imageButtonChooseYellow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pozadinskaBoja="yellow"; 
					promijeniPozadinu(pozadinskaBoja);
				}
			});
	     
	     imageButtonChooseGreen.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pozadinskaBoja="green"; 
					promijeniPozadinu(pozadinskaBoja);
				}
			});
	     
	     imageButtonChooseBlue.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pozadinskaBoja="blue"; 
					promijeniPozadinu(pozadinskaBoja);
				}
			});
	     
	     imageButtonChoosePurple.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pozadinskaBoja="purple"; 
					promijeniPozadinu(pozadinskaBoja);
				}
			});
	     
	     imageButtonChooseRed.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pozadinskaBoja="red"; 
					promijeniPozadinu(pozadinskaBoja);
				}
			});
           	     
         // The OK button is the only view routed to this class's onClick.
         ImageButtonChooseLanguageOK = (ImageButton) findViewById(R.id.imageButtonCooseLanguageOK);
         ImageButtonChooseLanguageOK.setOnClickListener(this);
     }
	 
	  @Override
	  public void onClick(View v) {	   
		  // The language is saved first, then the color, then the dialog closes; Back runs the
		  // same two saves.
		  if (v==ImageButtonChooseLanguageOK) {
			  pokupiUpisiJezik(); 
			  upisiPozadinu(); 
			  this.dismiss();	
			  }		    
	 }
	  
	  @Override
	  public void onBackPressed() {	   
		  // Back counts as confirmation: whatever is selected at that moment is saved, just as
		  // with OK.
		  pokupiUpisiJezik();
		  upisiPozadinu();
		  super.onBackPressed();
	 }
	   
	  private void pokupiUpisiJezik() {
		  // This is the same file and keys the other dialogs read.
		  settings=getContext().getSharedPreferences("yamb_shared_pref", Context.MODE_PRIVATE);
	   		
			 SharedPreferences.Editor editor = settings.edit();
			 Boolean bosanski = radioChooseBiH.isChecked(); 
			 Boolean engleski = radioChooseUK.isChecked();
			 Boolean njemacki = radioChooseGER.isChecked();
			 Boolean francuski = radioChooseFRA.isChecked();
			 Boolean ruski = radioChooseRUS.isChecked();
			 Boolean spanski = radioChooseSPA.isChecked();
			 Boolean turski = radioChooseTUR.isChecked();		  
		    
		 // Because of the group clearing, at most one radio is checked. When none is checked, no
		 // "loc" key is put and any previously stored value is kept.
		 if (bosanski) 
		    {
			editor.putString("loc", "hr");	 
		    } 
		 if (engleski) 
		    {
			editor.putString("loc", "en");
		    } 
		 if (njemacki) 
		    {
			editor.putString("loc", "de");
		    } 
		 if (francuski) 
		    {
			editor.putString("loc", "fr");
		    } 
		 if (ruski) 
		    {
			editor.putString("loc", "ru");
		    } 
		 if (spanski) 
		    {
			editor.putString("loc", "es");
		    } 
		 if (turski) 
		    {
			editor.putString("loc", "tr");
		    } 
				 
	       // commit writes synchronously and returns only after saving, so code that reads "loc"
	       // right after the dialog closes sees the new value.
	       editor.commit();	
	  }
	  
	  /**
	   * Maps the color name to one of six carbon drawables. For example, "blue" picks carbonblue,
	   * while "red" or any unlisted name falls through to the plain carbon drawable.
	   */
	  private void promijeniPozadinu(String pozadinskaBoja) {
		  
		  // Every branch below replaces this first load, so it only gives the variable a starting
		  // value.
		  Drawable pozadina=getContext().getResources().getDrawable(R.drawable.carbon);
		  
		  if (pozadinskaBoja.equals("white"))		  	{pozadina=getContext().getResources().getDrawable(R.drawable.carbonwhite);}
		  else if (pozadinskaBoja.equals("yellow"))		{pozadina=getContext().getResources().getDrawable(R.drawable.carbonyellow);}
		  else if (pozadinskaBoja.equals("green"))		{pozadina=getContext().getResources().getDrawable(R.drawable.carbongreen);}
		  else if (pozadinskaBoja.equals("blue"))		{pozadina=getContext().getResources().getDrawable(R.drawable.carbonblue);}
		  else if (pozadinskaBoja.equals("purple"))		{pozadina=getContext().getResources().getDrawable(R.drawable.carbonpurple);}
		  else 											{pozadina=getContext().getResources().getDrawable(R.drawable.carbon);}
		  
		  // Only the dialog's root layout gets the new background; nothing is stored until
		  // upisiPozadinu runs.
		  chooseLanguageLayout.setBackgroundDrawable(pozadina);		  
	  }
	  
	  private void upisiPozadinu() {
		  settings=getContext().getSharedPreferences("yamb_shared_pref", Context.MODE_PRIVATE);
	   		
			 SharedPreferences.Editor editor = settings.edit();			 
		  
		     // Writes the field as it stands, so the starting value "red" is saved even when no
		     // color was chosen.
		     editor.putString("color", pozadinskaBoja);
			 editor.commit();	
	  }
	   
	   // The radio buttons sit in two separate groups, so the other group is unchecked by hand.
	   // clearCheck also clears the group's record of its checked radio: after a radio's own
	   // setChecked(false) the group would uncheck that radio again when it is tapped.
	   private void iskljuciGrupu1() {
	   	((RadioGroup) findViewById(R.id.radioGroup1)).clearCheck();
	   }
	   private void iskljuciGrupu2() {
		   ((RadioGroup) findViewById(R.id.radioGroup2)).clearCheck();
		}

	   
	   /**
	    * Applies a saturation matrix to the given drawable and returns that same object, so the
	    * caller's drawable changes in place. A value of 0 gives full grayscale and 1 leaves the
	    * colors as they are.
	    */
	   protected Drawable convertToGrayscale(Drawable drawable, float zasicenost) {
		   
	        ColorMatrix matrix = new ColorMatrix();
	        matrix.setSaturation(zasicenost);
	        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
	        drawable.setColorFilter(filter);
	        
	        return drawable;
	    }
}
