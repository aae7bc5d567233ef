/*
 * Holds the state of one game, its piles, score and stock passes, and the checks every move goes
 * through. Subclasses add piles in their constructors and override the hooks; Move combines
 * CanPick and CanDrop, and Send, ToFoundation and AutoMove all go through Move and so through
 * AfterMove. The order in which piles are added fixes each pile's index in piles, which Save and
 * Load rely on to put each card list back.
 */
package com.torrenia.hotblox;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The rules layer under SolitaireView: the piles of one game type and what may be picked up,
 * dropped and dealt. Each game type is a small subclass; the same seed gives the same deal.
 */
abstract class Rules
{
    final int type;
    final long seed;
    final SharedPreferences settings;
    final int columns;
    /**
     * Every pile in the order added; stock, waste and the other three lists point into it by kind.
     */
    final ArrayList<Pile> piles = new ArrayList<Pile>();
    final ArrayList<Pile> foundations = new ArrayList<Pile>();
    final ArrayList<Pile> tableau = new ArrayList<Pile>();
    final ArrayList<Pile> cells = new ArrayList<Pile>();
    Pile stock, waste;
    int score;
    /**
     * Counts redeals of the waste; only Klondike reads it, but it is saved for every type.
     */
    int passes;

    /** The types are Solitaire's: 1 solitaire, 2 spider, 3 freecell and 4 forty thieves. */
    static Rules Create( int type, long seed, SharedPreferences settings )
    {
        switch( type )
        {
            case 2: return new Spider( seed, settings );
            case 3: return new Freecell( seed, settings );
            case 4: return new FortyThieves( seed, settings );
            // Type 1 and any unknown type give Klondike.
            default: return new Klondike( seed, settings );
        }
    }

    Rules( int type, long seed, SharedPreferences settings, int columns )
    {
        this.type = type;
        this.seed = seed;
        this.settings = settings;
        this.columns = columns;
    }

    /** Deals a new game from a deck shuffled by the seed. */
    abstract void Deal();

    /** Whether upper may be dropped on lower in a tableau pile. */
    abstract boolean Builds( Card lower, Card upper );

    /** Whether upper may lie on lower in a run that is picked up. */
    boolean Links( Card lower, Card upper )
    {
        // Defaults to Builds, so a picked-up run follows the same rule as a drop unless a subclass
        // overrides this.
        return Builds( lower, upper );
    }

    boolean EmptyTakes( Card card )
    {
        return true;
    }

    /** How many cards may move at once onto the pile. */
    int MaxRun( Pile to )
    {
        return Integer.MAX_VALUE;
    }

    int FoundationPoints()
    {
        return 10;
    }

    /** A tap on the stock. */
    void DealStock()
    {
    }

    /** Turns up the top card of every tableau pile. */
    void AfterMove()
    {
        for( Pile pile : tableau )
            if( pile.Top() != null )
                pile.Top().up = true;
    }

    void Add( int kind, int col, int row )
    {
        Pile pile = new Pile( kind, col, row );
        piles.add( pile );
        if( kind == Pile.STOCK )
            stock = pile;
        else if( kind == Pile.WASTE )
            waste = pile;
        else
            ( kind == Pile.FOUNDATION ? foundations : kind == Pile.TABLEAU ? tableau : cells ).add( pile );
    }

    /** decks * 52 face-down cards in the first suits only, each kept suit repeated to fill them. */
    ArrayList<Card> Deck( int decks, int suits )
    {
        ArrayList<Card> deck = new ArrayList<Card>();
        // decks * 4 rounds of 13 ranks, the suit cycling through the first suits. Example: Deck(1,
        // 2) gives suits 0, 1, 0, 1, two full suits of 26 cards each.
        for( int i = 0; i < decks * 4; i++ )
            for( int rank = 0; rank < 13; rank++ )
                deck.add( new Card( i % suits, rank, false ) );
        // A Random built from the seed makes the shuffle repeatable; RestartGame relies on it.
        Collections.shuffle( deck, new Random( seed ) );
        return deck;
    }

    /** Deals count cards from the deck onto the pile, all face up when up is set, else only the last. */
    static void Deal( ArrayList<Card> deck, Pile pile, int count, boolean up )
    {
        for( int i = 0; i < count; i++ )
        {
            // Cards come off the end of the list, so the deck must still hold count cards.
            Card card = deck.remove( deck.size() - 1 );
            card.up = up || i == count - 1;
            pile.cards.add( card );
        }
    }

    static void Turn( Pile from, Pile to, boolean up )
    {
        Card card = from.cards.remove( from.cards.size() - 1 );
        card.up = up;
        to.cards.add( card );
    }

    boolean CanPick( Pile pile, int index )
    {
        int size = pile.cards.size();
        // The card must exist and be face up, not in the stock or a foundation, and outside the
        // tableau only the top card may be picked.
        if( index < 0 || index >= size || !pile.cards.get( index ).up || pile.kind == Pile.STOCK
                || pile.kind == Pile.FOUNDATION || ( pile.kind != Pile.TABLEAU && index != size - 1 ) )
            return false;
        // Each adjacent pair above index must link, so a run taken from mid-tableau is one valid
        // sequence.
        for( int i = index + 1; i < size; i++ )
            if( !Links( pile.cards.get( i - 1 ), pile.cards.get( i ) ) )
                return false;
        return true;
    }

    boolean CanDrop( Pile from, int index, Pile to )
    {
        // The number of cards from index to the top.
        int count = from.cards.size() - index;
        Card card = from.cards.get( index ), top = to.Top();
        if( to == from )
            return false;
        if( to.kind == Pile.FOUNDATION )
            return count == 1 && ( top == null ? card.rank == 0 : top.suit == card.suit && top.rank + 1 == card.rank );
        if( to.kind == Pile.CELL )
            return count == 1 && top == null;
        // Stock and waste never take a drop; a tableau pile takes up to MaxRun cards, onto nothing
        // per EmptyTakes, or onto a face-up card that Builds.
        return to.kind == Pile.TABLEAU && count <= MaxRun( to )
                && ( top == null ? EmptyTakes( card ) : top.up && Builds( top, card ) );
    }

    boolean Move( Pile from, int index, Pile to )
    {
        if( !CanPick( from, index ) || !CanDrop( from, index, to ) )
            return false;
        // subList is a view into from.cards; copying before clear moves the run in order, and
        // clearing first would lose it.
        List<Card> run = from.cards.subList( index, from.cards.size() );
        to.cards.addAll( run );
        run.clear();
        // Points only for reaching a foundation; cards never leave one, since CanPick refuses
        // foundations.
        if( to.kind == Pile.FOUNDATION )
            score += FoundationPoints();
        AfterMove();
        return true;
    }

    /** A tapped card, with the cards on it, goes to the first pile that takes it, foundations first. */
    boolean Send( Pile from, int index )
    {
        // Foundations first, so a card goes up whenever it can; then every pile in order added, so
        // the first legal pile wins.
        for( Pile to : foundations )
            if( Move( from, index, to ) )
                return true;
        for( Pile to : piles )
            if( Move( from, index, to ) )
                return true;
        return false;
    }

    boolean ToFoundation( Pile from )
    {
        for( Pile to : foundations )
            if( !from.cards.isEmpty() && Move( from, from.cards.size() - 1, to ) )
                return true;
        return false;
    }

    /** Moves every top card that a foundation takes, until none does. */
    void AutoMove()
    {
        // Repeats whole passes until one moves nothing, since each move can uncover another card
        // that fits.
        for( boolean again = true; again; )
        {
            again = false;
            for( Pile from : piles )
                if( from.kind != Pile.FOUNDATION && from.kind != Pile.STOCK )
                    again |= ToFoundation( from );
        }
    }

    boolean Won()
    {
        // Won once every pile except the foundations is empty.
        for( Pile pile : piles )
            if( pile.kind != Pile.FOUNDATION && !pile.cards.isEmpty() )
                return false;
        return true;
    }

    static boolean Alternates( Card lower, Card upper )
    {
        return lower.IsRed() != upper.IsRed() && lower.rank == upper.rank + 1;
    }

    /** The whole game in one line: type, seed, score and stock passes, then each pile's cards. */
    String Save()
    {
        // Header type, seed, score, passes, comma-separated.
        StringBuilder saved = new StringBuilder( type + "," + seed + "," + score + "," + passes );
        for( Pile pile : piles )
        {
            // Each pile adds ';' then each card's code followed by a comma. Example: face-down
            // code 4 under face-up 17 gives ";-5,17,"; an empty pile leaves nothing after its ';'.
            saved.append( ';' );
            for( Card card : pile.cards )
                saved.append( card.Code() ).append( ',' );
        }
        return saved.toString();
    }

    static Rules Load( String saved, SharedPreferences settings )
    {
        // Limit -1 keeps empty trailing parts, so empty piles at the end still get a part.
        String parts[] = saved.split( ";", -1 );
        String head[] = parts[0].split( "," );
        // Create rebuilds the same pile layout for the type, so part i + 1 belongs to
        // piles.get(i); Deal is not called, and rule options come from the current settings.
        Rules rules = Create( Integer.parseInt( head[0] ), Long.parseLong( head[1] ), settings );
        rules.score = Integer.parseInt( head[2] );
        rules.passes = Integer.parseInt( head[3] );
        for( int i = 0; i < rules.piles.size(); i++ )
            for( String code : parts[i + 1].split( "," ) )
                if( code.length() > 0 )
                    rules.piles.get( i ).cards.add( Card.FromCode( Integer.parseInt( code ) ) );
        return rules;
    }
}
