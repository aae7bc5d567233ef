package com.torrenia.hotblox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * This activity is called on start up and displays the SplashScreen for 7.5 seconds (SPLASH_DISPLAY_LENGHT)
 * The SplashScreen introduces and displays an AdMob banner.
 * 
 *
 */
public class Splash extends Activity
{
	private final int SPLASH_DISPLAY_LENGHT = 7500;


	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		FlurryAgent.onPageView();

		// This must come before setContentView, or requesting the feature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		/** set view to res/layout/splashscreen.xml */
		setContentView(R.layout.splashscreen); 
		
		  AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_AD_UNIT_ID");

		   // Despite its id, the cast must match the view type declared in the splash layout.
		   LinearLayout layout = (LinearLayout)findViewById(R.id.RelativeLayout02);
		    layout.addView(adView);
		           
		        // Initiate a generic request to load it with an ad
		        adView.loadAd(new AdRequest());  
		
		        // The Handler is tied to the main looper, so run executes on the UI thread after
		        // SPLASH_DISPLAY_LENGHT ms. finish keeps the splash screen out of the back stack.
		        new Handler().postDelayed(new Runnable() {
		            
		            /**
		             * Showing splash screen with a timer.
		             */
		            @Override
		            public void run() {
		            	if (isFinishing()) // the user left with back
		            		return;

		            	// This method will be executed once the timer is over
		                // Start your app main activity

		            	Intent mainIntent = new Intent(Splash.this, Solitaire.class);
		                Splash.this.startActivity(mainIntent);

		                // close this activity
		                finish();
		            }
		        }, SPLASH_DISPLAY_LENGHT); // time in milliseconds the splash is shown

	}
}
