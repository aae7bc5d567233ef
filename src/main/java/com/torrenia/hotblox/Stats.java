/*
 * Builds the stats screen for the current game type. The constructor swaps in the stats layout and
 * fills it through Show. It wires Clear to delete the type's four saved values and redraw, and
 * wires Accept to hand back through CancelOptions. Every value is read from the shared settings
 * under a key ending in the type number.
 */
package com.torrenia.hotblox;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

/**
 * The stats screen, shown in Solitaire's window, for the game type in play: wins of games played,
 * the win percentage, the best time and the high score. Clear resets them.
 */
public class Stats
{
    /**
     * This array is indexed by type - 1, so types run from 1 to 4 in this order.
     */
    private static final int NAMES[] = { R.string.menu_solitaire, R.string.menu_spider,
            R.string.menu_freecell, R.string.menu_fortythieves };

    private final Solitaire mSolitaire;
    private final int mType;

    public Stats( final Solitaire solitaire, SolitaireView view )
    {
        mSolitaire = solitaire;
        mType = view.GetType();
        solitaire.setContentView( R.layout.stats );
        Show();
        solitaire.findViewById( R.id.button_clear ).setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
                // commit writes synchronously, so Show, which reads the same settings, sees the
                // removal, and the missing keys then read as 0.
                solitaire.GetSettings().edit().remove( "Plays" + mType ).remove( "Wins" + mType )
                        .remove( "BestTime" + mType ).remove( "HighScore" + mType ).commit();
                Show();
            }
        } );
        solitaire.findViewById( R.id.button_accept ).setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
                solitaire.CancelOptions();
            }
        } );
    }

    private void Show()
    {
        SharedPreferences settings = mSolitaire.GetSettings();
        int plays = settings.getInt( "Plays" + mType, 0 ), wins = settings.getInt( "Wins" + mType, 0 );
        // The value is stored in milliseconds: 125000 becomes 125 s, which is shown as 2:05.
        long seconds = settings.getLong( "BestTime" + mType, 0 ) / 1000;
        Text( R.id.text_title, mSolitaire.getString( NAMES[mType - 1] ) );
        Text( R.id.text_wins, "Wins: " + wins + " of " + plays );
        // Integer division truncates, so 2 wins of 3 shows 66%. The check for zero plays keeps the
        // code from dividing by zero.
        Text( R.id.text_percentage, "Win percentage: " + ( plays == 0 ? 0 : wins * 100 / plays ) + "%" );
        // With no wins, the best time and the high score show a dash whatever is stored.
        Text( R.id.text_best_time, "Best time: " + ( wins == 0 ? "-" : String.format( "%d:%02d", seconds / 60, seconds % 60 ) ) );
        Text( R.id.text_high_score, "High score: " + ( wins == 0 ? "-" : settings.getInt( "HighScore" + mType, 0 ) ) );
    }

    private void Text( int id, String text )
    {
        ( (TextView) mSolitaire.findViewById( id ) ).setText( text );
    }
}
