/*
 * Holds one pile's cards bottom to top, the last index on top, and computes where each card is
 * drawn.
 */
package com.torrenia.hotblox;

import java.util.ArrayList;

/**
 * A place on the table that holds cards. col and row place it in the table's grid; x, y and the
 * fan offsets are set by DrawMaster.Layout, and tableau piles fan their cards downwards.
 */
class Pile
{
    static final int STOCK = 0, WASTE = 1, FOUNDATION = 2, TABLEAU = 3, CELL = 4;

    final int kind;
    final int col;
    final int row;
    final ArrayList<Card> cards = new ArrayList<Card>();
    /**
     * fanUp is the offset after a face-up card, fanDown after a face-down one.
     */
    int x, y, fanUp, fanDown;

    Pile( int kind, int col, int row )
    {
        this.kind = kind;
        this.col = col;
        this.row = row;
    }

    Card Top()
    {
        return cards.isEmpty() ? null : cards.get( cards.size() - 1 );
    }

    int CardY( int index )
    {
        // Adds the offsets of the cards below index. Example: y 100, cards down, down, up, fanDown
        // 12, fanUp 25 put card 3 at 100 + 12 + 12 + 25 = 149.
        int cardY = y;
        for( int i = 0; i < index; i++ )
            cardY += cards.get( i ).up ? fanUp : fanDown;
        return cardY;
    }
}
