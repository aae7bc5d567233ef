/*
 * Connects touches, the clock and the stored settings to one Rules object, redrawing through
 * DrawMaster after each change. Every game starts through Start, from InitGame, RestartGame or
 * LoadSave, and SetTextView must have run first since Start hides that view. A touch picks a run
 * on down; on up it deals the stock, sends a tapped card, drops a dragged run or throws a flung
 * card to a foundation, then may sweep cards up with AutoMove. Counts, best times and high scores
 * are kept under keys suffixed with the game type.
 */
package com.torrenia.hotblox;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Random;

/**
 * The game view of layout main. It keeps the game in play, moves cards by touch, runs the clock
 * and saves, restores and counts games in Solitaire's settings.
 */
public class SolitaireView extends View
{
    /**
     * Options stores 2 for never, which matches neither constant.
     */
    private static final int AUTO_MOVE_ALWAYS = 0, AUTO_MOVE_FLING_ONLY = 1;

    private final SharedPreferences mSettings;
    private final DrawMaster mDrawMaster;
    private TextView mTextView;
    Rules mRules;
    private boolean mWon;

    // The clock counts only while time is passing, the activity is resumed and the game not won.
    private boolean mTimePassing, mResumed;
    /**
     * mStart is -1 while stopped, else the uptime when the running stretch began; mElapsed holds
     * all closed stretches.
     */
    private long mElapsed, mStart = -1;
    /**
     * Only redraws; onDraw reads the clock and posts the next tick.
     */
    private final Runnable mTick = new Runnable()
    {
        public void run()
        {
            invalidate();
        }
    };

    // The touch in progress: where it went down and which cards it holds.
    private Pile mDown, mFrom;
    /**
     * Set by PileAt to the index of the touched card.
     */
    private int mIndex;
    private float mDownX, mDownY, mX, mY;
    private long mDownTime;

    public SolitaireView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        // The view must be inflated in a Solitaire, since the context is cast to it.
        mSettings = ( (Solitaire) context ).GetSettings();
        mDrawMaster = new DrawMaster( mSettings.getBoolean( "BigCards", false ) );
    }

    public void SetTextView( TextView textView )
    {
        mTextView = textView;
    }

    public DrawMaster GetDrawMaster()
    {
        return mDrawMaster;
    }

    /** Deals a new game of the type, keeps it as LastType and counts it as played. */
    public void InitGame( int type )
    {
        // A fresh seed each time; RestartGame reuses it for the same deal.
        Deal( Rules.Create( type, new Random().nextLong(), mSettings ) );
        mSettings.edit().putInt( "Plays" + type, mSettings.getInt( "Plays" + type, 0 ) + 1 ).commit();
    }

    /** Deals the game in play again from its start. */
    public void RestartGame()
    {
        Deal( Rules.Create( mRules.type, mRules.seed, mSettings ) );
    }

    public void SaveGame()
    {
        // SaveTime is the elapsed milliseconds, so the clock resumes from it.
        mSettings.edit().putString( "SaveGame", mRules.Save() ).putLong( "SaveTime", GetTime() )
                .putBoolean( "SolitaireSaveValid", true ).commit();
    }

    public boolean LoadSave()
    {
        String saved = mSettings.getString( "SaveGame", null );
        if( saved == null )
            return false;
        Start( Rules.Load( saved, mSettings ), mSettings.getLong( "SaveTime", 0 ) );
        return true;
    }

    private void Deal( Rules rules )
    {
        rules.Deal();
        Start( rules, 0 );
    }

    private void Start( Rules rules, long elapsed )
    {
        mRules = rules;
        // Options reads LastType to decide whether changed rules need a new deal.
        mSettings.edit().putInt( "LastType", mRules.type ).commit();
        // A loaded game may already be won, which keeps the clock stopped and stops RecordWin
        // counting it twice.
        mWon = mRules.Won();
        mFrom = mDown = null;
        mTextView.setVisibility( View.GONE );
        mElapsed = elapsed;
        // Cleared before Clock runs so a running stretch of the previous game is not added to this
        // one's time.
        mStart = -1;
        SetTimePassing( true );
    }

    public void DisplayHelp()
    {
        mTextView.setText( R.string.help_text );
        mTextView.setVisibility( View.VISIBLE );
        mSettings.edit().putBoolean( "PlayedBefore", true ).commit();
    }

    public void RefreshOptions()
    {
        SetTimePassing( true );
    }

    public void SetTimePassing( boolean timePassing )
    {
        mTimePassing = timePassing;
        Clock();
    }

    public void onPause()
    {
        mResumed = false;
        Clock();
    }

    public void onResume()
    {
        mResumed = true;
        Clock();
    }

    private void Clock()
    {
        long now = SystemClock.uptimeMillis();
        // Closes the running stretch into mElapsed, then starts a new one only if all three
        // conditions hold. Example: started at 10000, now 13500 adds 3500.
        if( mStart >= 0 )
            mElapsed += now - mStart;
        mStart = mTimePassing && mResumed && !mWon ? now : -1;
        invalidate();
    }

    long GetTime()
    {
        // Includes the open stretch without closing it.
        return mElapsed + ( mStart < 0 ? 0 : SystemClock.uptimeMillis() - mStart );
    }

    int GetType()
    {
        return mRules.type;
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        if( mRules == null )
            return;
        // Laid out on every draw, so size changes and the card size from Options apply at once.
        mDrawMaster.Layout( mRules, getWidth(), getHeight() );
        String status = "Score: " + mRules.score;
        if( mSettings.getBoolean( "DisplayTime", true ) )
        {
            // Example: 125000 ms is 125 s, shown as 2:05.
            long seconds = GetTime() / 1000;
            status += String.format( "   Time: %d:%02d", seconds / 60, seconds % 60 );
            // One pending tick at a time, however often the view is drawn.
            removeCallbacks( mTick );
            // Posted only while the clock runs, so a stopped clock stops the once-a-second
            // redraws.
            if( mStart >= 0 )
                postDelayed( mTick, 1000 );
        }
        mDrawMaster.Draw( canvas, mRules, mFrom, mIndex, mX - mDownX, mY - mDownY, status );
    }

    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        if( mRules == null )
            return false;
        // Laid out before hit-testing so pile positions match what is shown.
        mDrawMaster.Layout( mRules, getWidth(), getHeight() );
        mX = event.getX();
        mY = event.getY();
        switch( event.getAction() )
        {
            case MotionEvent.ACTION_DOWN:
                mFrom = mDown = null;
                // A touch on the help or win text only hides it.
                if( mTextView.getVisibility() == View.VISIBLE )
                {
                    mTextView.setVisibility( View.GONE );
                    return true;
                }
                mDown = PileAt( mX, mY );
                mDownX = mX;
                mDownY = mY;
                mDownTime = event.getEventTime();
                // mIndex comes from PileAt. When the card can't be picked, mFrom stays null but
                // mDown is kept, so a tap on the stock still deals.
                if( mDown != null && mRules.CanPick( mDown, mIndex ) )
                    mFrom = mDown;
                break;
            case MotionEvent.ACTION_UP:
                Pile from = mFrom;
                int index = mIndex;
                Pile to = PileAt( mX, mY );
                mFrom = null;
                // Sum of horizontal and vertical travel in pixels.
                float distance = Math.abs( mX - mDownX ) + Math.abs( mY - mDownY );
                boolean tap = distance < mDrawMaster.cardWidth / 4f;
                // A fling travels more pixels than the gesture lasted in milliseconds. Example:
                // 300 px in 200 ms is a fling, 300 px in 500 ms is not.
                boolean fling = !tap && distance > event.getEventTime() - mDownTime;
                int autoMove = mSettings.getInt( "AutoMove", AUTO_MOVE_ALWAYS );
                if( mDown != null && mDown.kind == Pile.STOCK && to == mDown )
                    mRules.DealStock();
                else if( from == null )
                    break;
                else if( tap )
                    mRules.Send( from, index );
                else if( !( to != null && mRules.Move( from, index, to ) ) && fling
                        && autoMove == AUTO_MOVE_FLING_ONLY && index == from.cards.size() - 1 )
                    mRules.ToFoundation( from );
                // Runs after every up except the early break, which happens when nothing was
                // picked and the stock was not tapped.
                if( autoMove == AUTO_MOVE_ALWAYS || fling && autoMove == AUTO_MOVE_FLING_ONLY )
                    mRules.AutoMove();
                // mWon makes each game's win count once.
                if( !mWon && mRules.Won() )
                    RecordWin();
                break;
        }
        invalidate();
        return true;
    }

    /** The pile under the point, with mIndex set to the card under it. */
    private Pile PileAt( float x, float y )
    {
        for( Pile pile : mRules.piles )
        {
            // An empty pile uses index 0, so its hit area is one card at y.
            int last = Math.max( 0, pile.cards.size() - 1 );
            if( x >= pile.x && x < pile.x + mDrawMaster.cardWidth && y >= pile.y
                    && y < pile.CardY( last ) + mDrawMaster.cardHeight )
            {
                // Walks down from the top card to the first whose top edge is at or above y, since
                // higher cards lie over lower ones; on an empty pile mIndex is 0, which CanPick
                // refuses.
                for( mIndex = last; mIndex > 0 && pile.CardY( mIndex ) > y; mIndex-- );
                return pile;
            }
        }
        return null;
    }

    /** Shows win_text and counts the win with its time and score for the stats of its type. */
    private void RecordWin()
    {
        mWon = true;
        // Clock after setting mWon closes the last stretch and stops the clock at the final time.
        Clock();
        int type = mRules.type;
        // A best time of 0 means no earlier win of this type.
        long time = GetTime(), best = mSettings.getLong( "BestTime" + type, 0 );
        // Defaults to the current score, so the first win stores it.
        int high = mSettings.getInt( "HighScore" + type, mRules.score );
        mSettings.edit().putInt( "Wins" + type, mSettings.getInt( "Wins" + type, 0 ) + 1 )
                .putLong( "BestTime" + type, best == 0 || time < best ? time : best )
                .putInt( "HighScore" + type, Math.max( high, mRules.score ) ).commit();
        mTextView.setText( R.string.win_text );
        mTextView.setVisibility( View.VISIBLE );
    }
}
