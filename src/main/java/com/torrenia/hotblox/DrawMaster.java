/*
 * Computes card size and pile positions from the view's size, storing them in the piles, then
 * paints the felt, every pile, a dragged run offset by the finger and a status line. Layout has to
 * run before Draw in the same frame, since Draw and Pile.CardY read the x, y and fan values it
 * writes; SolitaireView calls it before every draw and every touch.
 */
package com.torrenia.hotblox;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Lays out and draws the table: every pile, the cards face down and face up, the cards being
 * dragged, and the status line with the score and the clock. Options sets the card size here.
 */
public class DrawMaster
{
    private final Paint mPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    private final RectF mRect = new RectF();
    private boolean mBigCards;
    /**
     * Read by SolitaireView for hit tests and for the tap threshold.
     */
    int cardWidth, cardHeight;
    private int mGap, mHeight;

    DrawMaster( boolean bigCards )
    {
        mBigCards = bigCards;
    }

    public void SetBigCards( boolean bigCards )
    {
        mBigCards = bigCards;
    }

    /** Sets the card size from the view's size and places each pile in the rules' grid. */
    void Layout( Rules rules, int width, int height )
    {
        // Example: width 700 with 7 columns gives column 100 and gap 8.
        int column = width / rules.columns;
        mGap = column / 12;
        mHeight = height;
        // The smaller of column less gap and 5/21 of the height, then 4/5 of that unless cards are
        // big. Example: column 100, gap 8, height 1000 gives min(92, 238) = 92, normal size 92 * 4
        // / 5 = 73 wide and 73 * 7 / 5 = 102 high.
        cardWidth = Math.min( column - mGap, height * 5 / 21 ) * ( mBigCards ? 5 : 4 ) / 5;
        cardHeight = cardWidth * 7 / 5;
        for( Pile pile : rules.piles )
        {
            pile.x = mGap / 2 + pile.col * column;
            pile.y = mGap + pile.row * ( cardHeight + mGap );
            pile.fanUp = cardHeight / 4;
            pile.fanDown = cardHeight / 8;
            int up = 0, down = 0;
            // The last card is left out because its offset does not add to the pile's height; only
            // the cards under it do.
            for( int i = 0; i < pile.cards.size() - 1; i++ )
                if( pile.cards.get( i ).up ) up++; else down++;
            // Space below the pile's first card, keeping cardWidth / 3 at the bottom for the
            // status line.
            int room = height - pile.y - cardHeight - cardWidth / 3;
            int need = up * pile.fanUp + down * pile.fanDown;
            // Non-tableau piles stack every card in one place.
            if( pile.kind != Pile.TABLEAU )
                pile.fanUp = pile.fanDown = 0;
            else if( need > room && room > 0 )
            {
                // Both offsets shrink by room / need so the whole pile fits; with room at or below
                // zero they stay unscaled. Example: need 300, room 150 turns a fanUp of 25 into
                // 12.
                pile.fanUp = pile.fanUp * room / need;
                pile.fanDown = pile.fanDown * room / need;
            }
        }
    }

    /** Draws the table with the cards of from at index and above moved by dx, dy. */
    void Draw( Canvas canvas, Rules rules, Pile from, int index, float dx, float dy, String status )
    {
        canvas.drawColor( 0xFF0B6B23 );
        for( Pile pile : rules.piles )
        {
            // For the pile being dragged from, only the cards below index stay in place.
            int shown = pile == from ? index : pile.cards.size();
            if( shown == 0 )
                DrawCard( canvas, null, pile.x, pile.y );
            // Stacked piles draw just their top card, since the others lie under it.
            for( int i = pile.kind == Pile.TABLEAU ? 0 : Math.max( 0, shown - 1 ); i < shown; i++ )
                DrawCard( canvas, pile.cards.get( i ), pile.x, pile.CardY( i ) );
        }
        // The dragged run is drawn after every pile so it lies on top.
        if( from != null )
            for( int i = index; i < from.cards.size(); i++ )
                DrawCard( canvas, from.cards.get( i ), from.x + dx, from.CardY( i ) + dy );
        mPaint.setColor( Color.WHITE );
        mPaint.setTextSize( cardWidth / 4f );
        canvas.drawText( status, mGap, mHeight - mGap, mPaint );
    }

    /** A card, or the outline of an empty pile when card is null. */
    private void DrawCard( Canvas canvas, Card card, float x, float y )
    {
        float corner = cardWidth / 10f;
        mRect.set( x, y, x + cardWidth, y + cardHeight );
        mPaint.setStyle( Paint.Style.FILL );
        // Empty-pile outline green, face-up card white, face-down card blue.
        mPaint.setColor( card == null ? 0xFF2E8B45 : card.up ? Color.WHITE : 0xFF1E3CAA );
        canvas.drawRoundRect( mRect, corner, corner, mPaint );
        mPaint.setStyle( Paint.Style.STROKE );
        mPaint.setColor( Color.BLACK );
        canvas.drawRoundRect( mRect, corner, corner, mPaint );
        // Fill is restored for the text and for the next card's background.
        mPaint.setStyle( Paint.Style.FILL );
        if( card != null && card.up )
        {
            mPaint.setColor( card.IsRed() ? Color.RED : Color.BLACK );
            mPaint.setTextSize( cardWidth / 3f );
            canvas.drawText( card.toString(), x + corner, y + cardWidth / 3f, mPaint );
        }
    }
}
