/*
 * Holds one card's suit, rank and facing, and packs them into a single int for saving and unpacks
 * them again.
 */
package com.torrenia.hotblox;

/**
 * One playing card. Ranks run from 0 (Ace) to 12 (King); suits 1 and 3 are the red ones.
 */
class Card
{
    static final String RANKS[] = { "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K" };
    static final String SUITS[] = { "\u2660", "\u2665", "\u2663", "\u2666" };

    final int suit;
    final int rank;
    boolean up;

    Card( int suit, int rank, boolean up )
    {
        this.suit = suit;
        this.rank = rank;
        this.up = up;
    }

    boolean IsRed()
    {
        return suit % 2 == 1;
    }

    /** The save form: suit and rank in one number, negative when the card lies face down. */
    int Code()
    {
        // Face-up codes run 0 to 51; face down maps them to -1 to -52, and the extra -1 keeps a
        // face-down card of code 0 apart from a face-up one. Example: suit 2, rank 4 gives 30 face
        // up and -31 face down.
        int code = suit * 13 + rank;
        return up ? code : -code - 1;
    }

    static Card FromCode( int code )
    {
        // Reverses Code: -31 becomes 30, so suit 30 / 13 = 2, rank 30 % 13 = 4, face down.
        int value = code < 0 ? -code - 1 : code;
        return new Card( value / 13, value % 13, code >= 0 );
    }

    @Override
    public String toString()
    {
        return RANKS[rank] + SUITS[suit];
    }
}
