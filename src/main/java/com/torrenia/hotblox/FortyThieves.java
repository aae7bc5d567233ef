/*
 * Sets up the Forty Thieves table for Rules, stock and waste at top left, eight foundations beside
 * them and ten tableau columns below, and narrows Rules' defaults so only single cards move.
 */
package com.torrenia.hotblox;

import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Forty Thieves: two decks, ten piles of four face up, built down in suit one card at a time. The
 * stock deals one card to the waste, with no redeal.
 */
class FortyThieves extends Rules
{
    FortyThieves( long seed, SharedPreferences settings )
    {
        super( 4, seed, settings, 10 );
        Add( Pile.STOCK, 0, 0 );
        Add( Pile.WASTE, 1, 0 );
        for( int i = 0; i < 8; i++ )
            Add( Pile.FOUNDATION, 2 + i, 0 );
        for( int i = 0; i < 10; i++ )
            Add( Pile.TABLEAU, i, 1 );
    }

    void Deal()
    {
        // Two full decks, 104 cards; 40 go to the tableau and the other 64 to the stock.
        ArrayList<Card> deck = Deck( 2, 4 );
        for( int i = 0; i < 10; i++ )
            Deal( deck, tableau.get( i ), 4, true );
        stock.cards.addAll( deck );
    }

    boolean Builds( Card lower, Card upper )
    {
        return lower.suit == upper.suit && lower.rank == upper.rank + 1;
    }

    int MaxRun( Pile to )
    {
        // One card at a time, however many columns are empty.
        return 1;
    }

    void DealStock()
    {
        // An empty stock does nothing, so the waste is never turned back.
        if( !stock.cards.isEmpty() )
            Turn( stock, waste, true );
    }
}
