/*
 * Configures Klondike for Rules from two settings read once at construction, so a change takes
 * effect only with a new Rules object, which Options causes by dealing anew.
 */
package com.torrenia.hotblox;

import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Klondike: seven tableau piles built down in alternating colours, a King on an empty one. The
 * stock deals 1 or 3; Vegas style starts at -52, pays 5 a card on a foundation and allows one pass
 * when dealing 1, three when dealing 3.
 */
class Klondike extends Rules
{
    private final boolean mDealThree;
    private final boolean mVegas;

    Klondike( long seed, SharedPreferences settings )
    {
        super( 1, seed, settings, 7 );
        mDealThree = settings.getBoolean( "DealThree", false );
        mVegas = settings.getBoolean( "VegasStyle", false );
        Add( Pile.STOCK, 0, 0 );
        Add( Pile.WASTE, 1, 0 );
        for( int i = 0; i < 4; i++ )
            Add( Pile.FOUNDATION, 3 + i, 0 );
        for( int i = 0; i < 7; i++ )
            Add( Pile.TABLEAU, i, 1 );
    }

    void Deal()
    {
        ArrayList<Card> deck = Deck( 1, 4 );
        // Column i gets i + 1 cards with only its last face up, 28 cards in all; the other 24 go
        // to the stock.
        for( int i = 0; i < 7; i++ )
            Deal( deck, tableau.get( i ), i + 1, false );
        stock.cards.addAll( deck );
        // The score is set here, not in the constructor, so a game rebuilt by Load, which never
        // calls Deal, keeps its saved score.
        score = mVegas ? -52 : 0;
    }

    boolean Builds( Card lower, Card upper )
    {
        return Alternates( lower, upper );
    }

    boolean EmptyTakes( Card card )
    {
        // Rank 12 is the King.
        return card.rank == 12;
    }

    int FoundationPoints()
    {
        return mVegas ? 5 : 10;
    }

    void DealStock()
    {
        if( !stock.cards.isEmpty() )
        {
            // The loop stops early when fewer than three cards remain.
            for( int i = 0; i < ( mDealThree ? 3 : 1 ) && !stock.cards.isEmpty(); i++ )
                Turn( stock, waste, true );
        }
        else if( !waste.cards.isEmpty() && !( mVegas && passes + 1 >= ( mDealThree ? 3 : 1 ) ) )
        {
            passes++;
            while( !waste.cards.isEmpty() )
                Turn( waste, stock, false );
        }
    }
}
