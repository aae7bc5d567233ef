/*
 * Spider's layout, deal, building rules and scoring on top of Rules. The overrides narrow what may
 * be built, picked up and dropped, and AfterMove sweeps the piles for finished King-to-Ace runs,
 * moves each one to an empty foundation and adds to the score before the base AfterMove runs. The
 * score starts at 500, loses one per successful move and gains 100 per run taken off.
 */
package com.torrenia.hotblox;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Spider: two decks of 1, 2 or 4 suits in ten piles, built down regardless of suit. Only a run of
 * one suit is picked up, a King-to-Ace run of one suit goes off, and the stock deals a card onto
 * every pile while none is empty.
 */
class Spider extends Rules
{
    Spider( long seed, SharedPreferences settings )
    {
        super( 2, seed, settings, 10 );
        Add( Pile.STOCK, 0, 0 );
        // Eight foundations, one for each 13-card run that two 52-card decks can make: 104 / 13 =
        // 8.
        for( int i = 0; i < 8; i++ )
            Add( Pile.FOUNDATION, 2 + i, 0 );
        for( int i = 0; i < 10; i++ )
            Add( Pile.TABLEAU, i, 1 );
    }

    void Deal()
    {
        ArrayList<Card> deck = Deck( 2, settings.getInt( "SpiderSuits", 1 ) );
        // Four piles of six and six piles of five take 54 cards, which leaves 104 - 54 = 50 in the
        // stock, enough for five deals of ten.
        for( int i = 0; i < 10; i++ )
            Deal( deck, tableau.get( i ), i < 4 ? 6 : 5, false );
        stock.cards.addAll( deck );
        score = 500;
    }

    boolean Builds( Card lower, Card upper )
    {
        return lower.rank == upper.rank + 1;
    }

    boolean Links( Card lower, Card upper )
    {
        return lower.suit == upper.suit && Builds( lower, upper );
    }

    boolean CanDrop( Pile from, int index, Pile to )
    {
        // Only tableau piles accept dropped cards, so foundations are filled by AfterMove instead.
        return to.kind == Pile.TABLEAU && super.CanDrop( from, index, to );
    }

    boolean Move( Pile from, int index, Pile to )
    {
        if( !super.Move( from, index, to ) )
            return false;
        // The point is charged only after the base Move succeeds, so a refused drop costs nothing.
        score--;
        return true;
    }

    void DealStock()
    {
        // A single empty pile blocks the whole deal.
        for( Pile pile : tableau )
            if( pile.cards.isEmpty() )
                return;
        // The stock is checked again for each pile, so a stock with fewer than ten cards deals
        // what it has and then stops.
        for( Pile pile : tableau )
            if( !stock.cards.isEmpty() )
                Turn( stock, pile, true );
        // A dealt card can complete a run, so the sweep runs here too.
        AfterMove();
    }

    void AfterMove()
    {
        for( Pile pile : tableau )
        {
            int size = pile.cards.size();
            // Rank 12 is the King, with ranks counting from Ace as 0. CanPick from that card
            // checks that the last 13 cards form one pickable run; for example, a pile of size 14
            // is checked from index 1 to 13.
            if( size >= 13 && pile.cards.get( size - 13 ).rank == 12 && CanPick( pile, size - 13 ) )
            {
                // subList is a view on the pile, so the copy must come before clear, which then
                // removes those 13 cards from the pile itself.
                List<Card> run = pile.cards.subList( size - 13, size );
                for( Pile done : foundations )
                    if( done.cards.isEmpty() )
                    {
                        done.cards.addAll( run );
                        break;
                    }
                run.clear();
                score += 100;
            }
        }
        super.AfterMove();
    }
}
