/*
 * Hosts the card game as a full-screen landscape activity, connecting the menu and lifecycle
 * callbacks to the SolitaireView that runs the game. One private preferences file is shared with
 * other classes through GetSettings. onStart reads its SolitaireSaveValid flag to choose between
 * restoring a saved game and starting a new one of the type stored under LastType. Leaving the
 * activity saves the game in onStop unless a quit menu item cleared mDoSave first. The options and
 * stats screens stop the game clock, and CancelOptions, NewOptions or RefreshOptions put the main
 * layout back.
 */
package com.torrenia.hotblox;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talleria.connect.Talleria;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.mobclix.android.sdk.MobclixFullScreenAdView;

public class Solitaire extends Activity 
{
    /**
     * Menu item ids that onOptionsItemSelected switches on, so each must stay distinct.
     * MENU_NEW_GAME only labels the submenu, whose four entries choose game types 1 to 4.
     */
    private static final int RATE_GAME     = 0;
    private static final int MENU_NEW_GAME = 1;
    private static final int MENU_RESTART  = 2;
    private static final int MENU_OPTIONS  = 3;
    private static final int MENU_SAVE_QUIT= 4;
    private static final int MENU_QUIT     = 5;
    private static final int MENU_SOLITAIRE= 6;
    private static final int MENU_SPIDER   = 7;
    private static final int MENU_FREECELL = 8;
    private static final int MENU_FORTYTHIEVES = 9;
    private static final int MENU_STATS    = 10;
    private static final int MENU_HELP     = 11;
    private static final int MENU_SHARE    = 12;
   
    /**
     * Cleared by the quit menu items so that onStop skips its automatic save. It is set to true
     * again on each onCreate.
     */
    private boolean mDoSave;
    
    private SolitaireView mSolitaireView;
    private SharedPreferences mSettings;
    /**
     * Kept so the original layout tree can be restored with setContentView after another screen
     * has replaced the content.
     */
    private View mMainView;

    static private String RATE_MARKET = "market://details?id=com.torrenia.hotblox";
    
    /**
     * Lets other classes use the same preferences file that onCreate opens. It is null until
     * onCreate has run.
     */
    public SharedPreferences GetSettings()
    {
    	return mSettings;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        mDoSave = true;
                
        // The no-title request below must come before setContentView, because requestWindowFeature
        // throws once content has been set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        // remove title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // This one file holds the save-valid flag, LastType and PlayedBefore.
        mSettings = getSharedPreferences( "SolitairePreferences", MODE_PRIVATE );

        setContentView(R.layout.main);
        mMainView = findViewById(R.id.main_view);
        mSolitaireView = (SolitaireView) findViewById(R.id.solitaire);
        // Hands the TextView from the same layout to the view before onStart starts or restores a
        // game.
        mSolitaireView.SetTextView((TextView) findViewById(R.id.text));
    }
   
    @Override
    public void onStart() 
    {
        super.onStart();
        
        // Starts an analytics session, which onStop ends with onEndSession.
        FlurryAgent.onStartSession( this, "YOUR_FLURRY_API_KEY" );
     
        // Handle a save instance state
        if( mSettings.getBoolean( "SolitaireSaveValid", false ) )
        {
        	// Delete settings to be sure
        	// Even if our activity crashes we won't try again
        	SharedPreferences.Editor editor = GetSettings().edit();
        	editor.putBoolean( "SolitaireSaveValid", false);
        	// commit writes synchronously, so the cleared flag is stored before LoadSave runs. If
        	// the restore crashes, the next start opens a new game.
        	editor.commit();
        
            // This launch, and the banner added below, happen only in the branch where a save was
            // marked valid, before the saved game is loaded.
            Intent login = new Intent(getApplicationContext(), Talleria.class);
      
        startActivity(login);
        
        // Create the adView
        AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_AD_UNIT_ID");

        RelativeLayout layout = (RelativeLayout)findViewById(R.id.RelativeLayout02);

        // Add the adView to it
       
        layout.addView(adView);
           
        // Initiate a generic request to load it with an ad
        adView.loadAd(new AdRequest());  
      
        AdRequest adMobRequest = new AdRequest();
        adMobRequest.setGender(AdRequest.Gender.FEMALE);
        

        	// When the save loads, help may still show for a first-time player and the new-game
        	// path is skipped. A failed load falls through to start a new game.
        	if(mSolitaireView.LoadSave())
        	{
        		HelpSplashScreen();
        		return;
        	}
        }
    	// LastType defaults to 1, the same number the Solitaire menu entry passes to InitGame.
    	mSolitaireView.InitGame( mSettings.getInt( "LastType", 1 ) );
  		HelpSplashScreen();
    }
    
    /**
     * Shows help only while PlayedBefore is false or missing; this activity only reads that key.
     */
    private void HelpSplashScreen()
    {
    	// If it's the first time here for this class then display help
    	boolean played_before = mSettings.getBoolean( "PlayedBefore", false );
    	if( !played_before )
    	    mSolitaireView.DisplayHelp();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {	
    	super.onCreateOptionsMenu(menu);
    	// The game types sit under a New Game submenu, and choosing the submenu item only opens
    	// it.
    	SubMenu newMenu = menu.addSubMenu( 0, MENU_NEW_GAME, 0, R.string.menu_newgame);
    	newMenu.add(0,MENU_SOLITAIRE, 0, R.string.menu_solitaire );
    	newMenu.add(0,MENU_SPIDER, 0, R.string.menu_spider );
    	newMenu.add(0,MENU_FREECELL, 0, R.string.menu_freecell );
    	newMenu.add(0,MENU_FORTYTHIEVES, 0, R.string.menu_fortythieves );
    	
    	// Rate game
    	menu.add(0, RATE_GAME, 0, R.string.rate_game);
    	
    	//share 
    	menu.add(0, MENU_SHARE, 0, R.string.share_game);
    	
    	menu.add(0, MENU_OPTIONS, 0, R.string.menu_options);
    	menu.add(0, MENU_SAVE_QUIT, 0, R.string.menu_save_quit);
    	menu.add(0, MENU_RESTART, 0, R.string.menu_restart);
    	menu.add(0, MENU_QUIT, 0, R.string.menu_quit);
    	menu.add(0, MENU_STATS, 0, R.string.menu_stats);
    	menu.add(0, MENU_HELP, 0, R.string.menu_help);
       return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Every path reaches the final return false, including items that were handled.
        switch( item.getItemId() ) 
        {
        	case RATE_GAME:
        {
        		
        		// Opens the market details page for this package through a VIEW intent.
        		Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(RATE_MARKET));
        		startActivity(rateIntent);
        		
        		
        
        }
        break;
        case MENU_RESTART:
        	
        	mSolitaireView.RestartGame();
        	break;
        case MENU_OPTIONS:
        	DisplayOptions();
        	break;
        	
        case MENU_SAVE_QUIT:
        	// Saves the game, then falls through into the quit case, which clears mDoSave so
        	// onStop does not save again.
        	mSolitaireView.SaveGame();
        	// Fall through...
        case MENU_QUIT:
        	mDoSave = false;
        	
        	// A full-screen ad is requested, then finish is called straight away.
        	MobclixFullScreenAdView fullScreenAd = new MobclixFullScreenAdView(this);
        	fullScreenAd.requestAndDisplayAd();
        	
        	finish();
      
        	break;
        case MENU_SOLITAIRE:
        	// Game type numbers are 1 Solitaire, 2 Spider, 3 FreeCell and 4 Forty Thieves.
        	mSolitaireView.InitGame(1);
        	break;
        case MENU_SPIDER:
        	mSolitaireView.InitGame(2);
        	break;
        case MENU_FREECELL:
        	mSolitaireView.InitGame(3);
        	break;
        case MENU_FORTYTHIEVES:
        	mSolitaireView.InitGame(4);
        	break;
        case MENU_HELP:
        	mSolitaireView.DisplayHelp();
        	break;
        case MENU_STATS:
        	DisplayStats();
        	break;
        	
        case MENU_SHARE:
        {
        	String subject = "Free Android Game -Ace Solitaire!";
        	String body = "Check out Ace Solitaire! - the top free Solitaire game for your Android phone : https://market.android.com/details?id=com.torrenia.hotblox";
        	// The chooser lists apps that accept a text/plain send; the subject and body travel as
        	// extras.
        	Intent emailIntent = new Intent(Intent.ACTION_SEND);
        	String[] email = {""};
        	emailIntent.putExtra(Intent.EXTRA_EMAIL, email);
        	emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        	emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        	emailIntent.setType("text/plain");
        	startActivity(Intent.createChooser(emailIntent, "Share"));
        	break;
        }
        	
        	
        }
        
        return false;
    }
    
    protected void onPause() 
    {
        super.onPause();
        // The game view is paused and resumed together with the activity.
        mSolitaireView.onPause();        
    }

    protected void onStop() 
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
        
        // Saves on every stop unless a quit menu item has already run.
        if( mDoSave )
        	mSolitaireView.SaveGame();
    }
 
    protected void onResume() 
    {
        super.onResume();
        mSolitaireView.onResume();
    }
    
    public void onSaveInstanceState(Bundle savedInstanceState) 
    { 
        super.onSaveInstanceState(savedInstanceState);
    }

    public void DisplayOptions()
    {
    	// Stops the game clock while options are shown; CancelOptions turns it back on.
    	mSolitaireView.SetTimePassing(false);
    	new Options( this , mSolitaireView.GetDrawMaster());
    }

    public void DisplayStats()
    {
    	mSolitaireView.SetTimePassing(false);
    	new Stats( this , mSolitaireView);  
    }
    
    public void CancelOptions()
    {
    	// Restores the layout from onCreate, returns focus to the game view so it gets key input,
    	// and restarts the clock.
    	setContentView( mMainView );
    	mSolitaireView.requestFocus();
    	mSolitaireView.SetTimePassing(true);
    }
    
    public void NewOptions()
    {
    	setContentView( mMainView );
    	// The user has chosen new options
		// start the next game
    	mSolitaireView.InitGame( mSettings.getInt( "LastType", 1 ));
    }
    
    public void RefreshOptions()
    {
    	setContentView( mMainView );
    	// Keeps the current game and has the view apply the changed settings.
    	mSolitaireView.RefreshOptions();
    }
}
