/*
 * Extends the game activity to show a start screen. It calls the parent onCreate, then replaces
 * the content with the welcome layout, adds a banner and routes five buttons through a single
 * onClick switch. Play and like start the game activity, and like also opens a web page. The
 * options button reuses the inherited DisplayOptions. Exit ends the analytics session and
 * finishes.
 */
package com.torrenia.hotblox;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Welcome screen showing an AdMob banner and the play, options, share, like and exit buttons.
 */
public class Welcome extends Solitaire implements View.OnClickListener{


	private static String LIKE_US = "https://www.facebook.com/pages/ExamplePage/000000000000000";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {



		// The parent onCreate must run first. It opens the preferences and finds the SolitaireView
		// that DisplayOptions later uses, before setContentView replaces the layout.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.welcome);       
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_AD_UNIT_ID");

	
		 LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout4);
		
		    layout.addView(adView);
		           
		        // Initiate a generic request to load it with an ad
		        adView.loadAd(new AdRequest());  

		Button playBtn = (Button)findViewById(R.id.playBtn);
		playBtn.setOnClickListener(this);

		// Despite its id, helpBtn opens options.
		Button settingsBtn = (Button)findViewById(R.id.helpBtn);
		settingsBtn.setOnClickListener(this);

		Button shareBtn = (Button)findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(this);
		
		Button likeBtn = (Button)findViewById(R.id.likeBtn);
		likeBtn.setOnClickListener(this);
		
		Button exitBtn = (Button)findViewById(R.id.exitBtn);
		exitBtn.setOnClickListener(this);
		
	}


	public void onClick(View v) {


		// All five buttons share this listener, and any other id does nothing.
		switch (v.getId()) {




		case R.id.shareBtn:

			String subject = "Free Solitaire App For Android!";

			String body = "Check out Ace Solitaire! - the best free card game for your Android phone : https://market.android.com/details?id=com.torrenia.hotsolitaire";

			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

			String[] email = {""};
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			emailIntent.setType("text/plain");
			/* Send it off to the Activity-Chooser */
			startActivity(Intent.createChooser(emailIntent, "Share"));



			break;

		case R.id.likeBtn:
		{
			// Starts the game activity first and then the web page, so the page opens above the
			// game and this screen stays beneath both.
			Intent gameIntent = new Intent();

			gameIntent.setClass(getApplicationContext(), Solitaire.class);
			startActivity(gameIntent);
			
      Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(LIKE_US));
      startActivity(i);
		}
		break;
		case R.id.playBtn:
		{
			Intent gameIntent = new Intent();
			gameIntent.setClass(getApplicationContext(), Solitaire.class);
			startActivity(gameIntent);
			// finish removes the welcome screen, so pressing back in the game does not return
			// here.
			finish();
		}
		break;
		case R.id.helpBtn:
      // Inherited from Solitaire: stops the view's clock and opens options for its draw master.
      DisplayOptions();
			break;
		case R.id.exitBtn:
			// Ends the analytics session before finishing.
			FlurryAgent.onEndSession(this);
			finish();
			break;


		}}

  

}
