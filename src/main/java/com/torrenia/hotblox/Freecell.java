/*
 * Builds the Freecell table for Rules and limits how long a run may move in one go.
 */
package com.torrenia.hotblox;

import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Freecell: one deck face up in eight columns, four cells of one card each, built down in
 * alternating colours. A run moves only when free cells and empty columns are enough for it.
 */
class Freecell extends Rules
{
    Freecell( long seed, SharedPreferences settings )
    {
        super( 3, seed, settings, 8 );
        for( int i = 0; i < 4; i++ )
            Add( Pile.CELL, i, 0 );
        for( int i = 0; i < 4; i++ )
            Add( Pile.FOUNDATION, 4 + i, 0 );
        for( int i = 0; i < 8; i++ )
            Add( Pile.TABLEAU, i, 1 );
    }

    void Deal()
    {
        ArrayList<Card> deck = Deck( 1, 4 );
        for( int i = 0; i < 8; i++ )
            Deal( deck, tableau.get( i ), i < 4 ? 7 : 6, true );
    }

    boolean Builds( Card lower, Card upper )
    {
        return Alternates( lower, upper );
    }

    int MaxRun( Pile to )
    {
        // (free cells + 1), doubled for each empty column other than the target. Example: 2 free
        // cells and one empty column elsewhere give (1 + 2) * 2 = 6. The target is left out
        // because the run lands there.
        int run = 1;
        for( Pile cell : cells )
            if( cell.cards.isEmpty() )
                run++;
        for( Pile pile : tableau )
            if( pile.cards.isEmpty() && pile != to )
                run *= 2;
        return run;
    }
}
