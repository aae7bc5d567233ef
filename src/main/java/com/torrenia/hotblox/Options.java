/*
 * Replaces Solitaire's content with the options layout, sets each button from the stored settings
 * with the same defaults the game uses, and on Accept writes every choice back in one commit. The
 * DrawMaster handed in gets the card size at once, and Solitaire then either deals a new game or
 * goes back to the one in play. Button ids must name CompoundButtons in that layout, since Check
 * and Checked cast them.
 */
package com.torrenia.hotblox;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;

/**
 * The options screen, shown in Solitaire's window. Accept keeps the choices in the settings and
 * deals anew only when a deal rule of the game in play changed; Cancel keeps nothing.
 */
public class Options
{
    private final Solitaire mSolitaire;

    public Options( final Solitaire solitaire, final DrawMaster drawMaster )
    {
        mSolitaire = solitaire;
        final SharedPreferences settings = solitaire.GetSettings();
        solitaire.setContentView( R.layout.options );
        // Each choice checks one button of its group, using the stored value or the default when
        // the key is missing.
        Check( settings.getBoolean( "BigCards", false ) ? R.id.big_cards : R.id.normal_cards );
        ( (CompoundButton) solitaire.findViewById( R.id.display_time ) ).setChecked( settings.getBoolean( "DisplayTime", true ) );
        Check( settings.getBoolean( "DealThree", false ) ? R.id.deal_3 : R.id.deal_1 );
        Check( settings.getBoolean( "VegasStyle", false ) ? R.id.style_vegas : R.id.style_normal );
        int suits = settings.getInt( "SpiderSuits", 1 );
        // Any stored count other than 2 or 4 shows as one suit.
        Check( suits == 4 ? R.id.suits_4 : suits == 2 ? R.id.suits_2 : R.id.suits_1 );
        int autoMove = settings.getInt( "AutoMove", 0 );
        // 0 always, 1 fling only, anything else never, matching SolitaireView's constants.
        Check( autoMove == 0 ? R.id.auto_move_always : autoMove == 1 ? R.id.auto_move_fling_only : R.id.auto_move_never );

        solitaire.findViewById( R.id.button_accept ).setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
                boolean dealThree = Checked( R.id.deal_3 ), vegas = Checked( R.id.style_vegas );
                int suits = Checked( R.id.suits_4 ) ? 4 : Checked( R.id.suits_2 ) ? 2 : 1;
                // SolitaireView writes LastType each time a game starts; 1 is Klondike, 2 Spider.
                int type = settings.getInt( "LastType", 1 );
                // Compared against the old settings before the commit below overwrites them. Only
                // the rules of the type in play count: changing Spider suits during Klondike keeps
                // the game.
                boolean newDeal = type == 1 && ( dealThree != settings.getBoolean( "DealThree", false )
                        || vegas != settings.getBoolean( "VegasStyle", false ) )
                        || type == 2 && suits != settings.getInt( "SpiderSuits", 1 );
                settings.edit().putBoolean( "BigCards", Checked( R.id.big_cards ) )
                        .putBoolean( "DisplayTime", Checked( R.id.display_time ) )
                        .putBoolean( "DealThree", dealThree ).putBoolean( "VegasStyle", vegas )
                        .putInt( "SpiderSuits", suits )
                        .putInt( "AutoMove", Checked( R.id.auto_move_always ) ? 0 : Checked( R.id.auto_move_fling_only ) ? 1 : 2 )
                        .commit();
                // DrawMaster keeps its own flag, read from settings only when it was built, so it
                // has to be told here.
                drawMaster.SetBigCards( Checked( R.id.big_cards ) );
                if( newDeal )
                    solitaire.NewOptions();
                else
                    solitaire.RefreshOptions();
            }
        } );
        solitaire.findViewById( R.id.button_cancel ).setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
                solitaire.CancelOptions();
            }
        } );
    }

    private void Check( int id )
    {
        ( (CompoundButton) mSolitaire.findViewById( id ) ).setChecked( true );
    }

    private boolean Checked( int id )
    {
        return ( (CompoundButton) mSolitaire.findViewById( id ) ).isChecked();
    }
}
