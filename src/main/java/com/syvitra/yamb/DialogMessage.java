/*
 * Shows a short cancellable pop-up with a message and one of three images picked by stars,
 * animates both, and closes the pop-up by itself when the timer below finishes.
 */
package com.syvitra.yamb;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class DialogMessage {
    ImageView imageButtonStars;

    public void showDialog(Activity activity, String msg, int stars)
    {
        final Dialog dialog = new Dialog(activity, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.message);

        imageButtonStars = (ImageView)  dialog.findViewById(R.id.a);
        // 0 picks awesome, 1 picks good, and any other value, such as 2 or -1, picks trophy.
        if (stars==0) imageButtonStars.setImageResource(R.drawable.awesome); else
           if (stars==1) imageButtonStars.setImageResource(R.drawable.good); else imageButtonStars.setImageResource(R.drawable.trophy);
        TextView text = (TextView) dialog.findViewById(R.id.text_dialog);
        text.setText(msg);

        // Animation failures are swallowed, so the dialog is still shown, just without animation.
        try {
            Animation anim  =  AnimationUtils.loadAnimation(activity, R.anim.fade_scale_fast);
            Animation fadeAnim  =  AnimationUtils.loadAnimation(activity, R.anim.fade_fast);
            imageButtonStars.startAnimation(anim);
            text.startAnimation(fadeAnim);
        }  catch (Exception e) {};

        dialog.show();

        // closes the message after one second
        new CountDownTimer(1000, 100) {
        	
    	   // The 100 ms ticks are ignored; only onFinish acts.
    	   public void onTick(long millisUntilFinished) {
        	}
        	
    	   public void onFinish() {
        		dialog.dismiss();
        	}
            
        }.start();

    }
}
