/*
 * Plays each game type through Solitaire the way a user does. start launches the activity,
 * dismisses the help and picks a type from the options menu. The tests then lay out chosen cards
 * with put and move them with drag, tap and touch, so each move passes through the view's touch
 * handling and the Rules it holds. Menu items 6 to 9 deal Klondike, Spider, FreeCell and Forty
 * Thieves. Item 3 opens the options, 2 restarts, 5 quits and 10 shows the stats. controller drives
 * the pause, stop and resume steps that save the game and stop its clock.
 */
package com.torrenia.hotblox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The game as a user plays it in Solitaire: deals, touches, rules, options, stats, save and clock. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    ActivityController<Solitaire> controller;
    Solitaire solitaire;
    SolitaireView view;
    Rules rules;

    /** Starts Solitaire as the app does, dismisses the help and deals the type from the menu (0: none). */
    void start(int menuItem) {
        controller = Robolectric.buildActivity(Solitaire.class).setup();
        solitaire = controller.get();
        view = solitaire.findViewById(R.id.solitaire);
        // The help shows on a fresh launch, and a touch dismisses it before any move is tried.
        if (solitaire.findViewById(R.id.text).getVisibility() == View.VISIBLE)
            touch(1, 1, 1, 1, 10);
        if (menuItem > 0)
            shadowOf(solitaire).clickMenuItem(menuItem);
        // rules is read after the menu click, because dealing a new game replaces the view's
        // Rules.
        rules = view.mRules;
    }

    SharedPreferences settings() {
        return solitaire.GetSettings();
    }

    void touch(float x, float y, float toX, float toY, long millis) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The event times decide the speed: 10 ms reads as a fling, which the auto-move test
        // relies on, while 1000 ms is an ordinary drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Drags the card at index of from onto the last card of to, taking millis. */
    void drag(Pile from, int index, Pile to, long millis) {
        // Layout sets each pile's position from the view size, so the coordinates below are valid
        // before the touch.
        view.GetDrawMaster().Layout(rules, view.getWidth(), view.getHeight());
        // The 3-pixel offset lands inside the card rather than on its edge. For an empty pile, the
        // touch aims where the first card would lie.
        touch(from.x + 3, from.CardY(index) + 3, to.x + 3, to.CardY(Math.max(0, to.cards.size() - 1)) + 3, millis);
    }

    void tap(Pile pile) {
        // A tap is a quick drag of the top card back onto its own pile.
        drag(pile, Math.max(0, pile.cards.size() - 1), pile, 10);
    }

    /** Empties the table and lays out cards such as "9s", "Th" or "-Kc" (face down) on a pile. */
    void put(Pile pile, String... cards) {
        // A null pile clears every pile instead of adding cards. Otherwise the suit is the card's
        // index in shcd (spades 0, hearts 1, clubs 2, diamonds 3), and the rank counts from Ace 0
        // to King 12, so Th is suit 1, rank 9.
        if (pile == null)
            for (Pile each : rules.piles)
                each.cards.clear();
        else
            for (String card : cards)
                pile.cards.add(new Card("shcd".indexOf(card.charAt(card.length() - 1)),
                        "A23456789TJQK".indexOf(card.charAt(card.length() - 2)), !card.startsWith("-")));
    }

    static int[] sizes(java.util.List<Pile> piles) {
        return piles.stream().mapToInt(pile -> pile.cards.size()).toArray();
    }

    String text() {
        TextView text = solitaire.findViewById(R.id.text);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    @Test
    public void klondikeDealsMovesByTouchAndDealsFromTheStock() {
        start(6);
        // Seven piles holding 1 to 7 cards take 28, which leaves 24 in the stock.
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7}, sizes(rules.tableau));
        for (Pile pile : rules.tableau)
            assertTrue(pile.Top().up && (pile.cards.size() == 1 || !pile.cards.get(0).up));
        assertArrayEquals(new int[] {24, 0, 0, 0, 0, 0}, sizes(rules.piles.subList(0, 6)));
        tap(rules.stock);
        assertEquals(23, rules.stock.cards.size());

        put(null);
        put(rules.tableau.get(0), "-5c", "9s");
        put(rules.tableau.get(1), "8h", "7s");
        put(rules.tableau.get(2), "8c");
        // 8h 7s alternate colour below 9s, so that run moves. 8c then has no place on 7s and stays
        // where it is.
        drag(rules.tableau.get(1), 0, rules.tableau.get(0), 1000);
        assertEquals("[5♣, 9♠, 8♥, 7♠]", rules.tableau.get(0).cards.toString());
        drag(rules.tableau.get(2), 0, rules.tableau.get(0), 1000);
        assertEquals("[8♣]", rules.tableau.get(2).cards.toString());
        put(rules.tableau.get(3), "Th");
        // Moving from index 1 takes 9s and the run above it onto Th, which uncovers the face-down
        // 5c.
        drag(rules.tableau.get(0), 1, rules.tableau.get(3), 1000);
        assertEquals("[5♣]", rules.tableau.get(0).cards.toString());
        assertTrue("the card under is turned up", rules.tableau.get(0).Top().up);
        drag(rules.tableau.get(2), 0, rules.tableau.get(1), 1000);
        assertEquals("only a King goes to an empty pile", 1, rules.tableau.get(2).cards.size());
    }

    @Test
    public void klondikeDealsThreeAndVegasLimitsPassesAndScores() {
        start(0);
        settings().edit().putBoolean("DealThree", true).putBoolean("VegasStyle", true).commit();
        shadowOf(solitaire).clickMenuItem(6);
        rules = view.mRules;
        // Vegas style starts the score at -52.
        assertEquals(-52, rules.score);
        for (int pass = 0; pass < 3; pass++) {
            // With three cards per deal, eight deals empty a 24-card stock. The ninth call turns
            // the waste back over while passes remain.
            for (int deal = 0; deal < 8; deal++)
                rules.DealStock();
            assertEquals(24, rules.waste.cards.size());
            rules.DealStock();
        }
        assertEquals("three passes only", 24, rules.waste.cards.size());
        put(null);
        put(rules.waste, "Ah");
        put(rules.tableau.get(0), "2h");
        settings().edit().putInt("AutoMove", 2).commit();
        tap(rules.waste);
        // With AutoMove 2, nothing moves by itself. Each of the two cards placed on the foundation
        // earns 5, so -52 + 10 = -42.
        drag(rules.tableau.get(0), 0, rules.foundations.get(0), 1000);
        assertEquals(2, rules.foundations.get(0).cards.size());
        assertEquals(-42, rules.score);
    }

    @Test
    public void spiderBuildsDownMovesOneSuitRunsAndTakesFullRunsOff() {
        start(7);
        assertEquals(2, rules.type);
        // The deal gives four piles of six and six piles of five. With the default of one suit,
        // every top card is a spade, suit 0.
        assertArrayEquals(new int[] {6, 6, 6, 6, 5, 5, 5, 5, 5, 5}, sizes(rules.tableau));
        assertEquals(50, rules.stock.cards.size());
        assertTrue(rules.tableau.stream().allMatch(pile -> pile.Top().up && !pile.cards.get(0).up && pile.Top().suit == 0));
        put(null);
        put(rules.tableau.get(0), "9h");
        put(rules.tableau.get(1), "8s", "7h");
        put(rules.tableau.get(2), "8s", "7s");
        drag(rules.tableau.get(1), 0, rules.tableau.get(0), 1000);
        // 8s 7h is not one suit, so it cannot be lifted onto 9h.
        assertEquals("a run of two suits stays", 2, rules.tableau.get(1).cards.size());
        drag(rules.tableau.get(2), 0, rules.tableau.get(0), 1000);
        assertEquals("[9♥, 8♠, 7♠]", rules.tableau.get(0).cards.toString());
        put(rules.stock, "-As", "-2s", "-3s", "-4s", "-5s", "-6s", "-7s", "-8s", "-9s", "-Ts");
        tap(rules.stock);
        assertEquals("no deal while a pile is empty", 10, rules.stock.cards.size());
        put(null);
        // Dropping Ad completes the run from King down to Ace in one suit. The run goes to the
        // first foundation, and the score loses 1 for the move and gains 100 for the run.
        put(rules.tableau.get(0), "Kd", "Qd", "Jd", "Td", "9d", "8d", "7d", "6d", "5d", "4d", "3d", "2d");
        put(rules.tableau.get(1), "-5c", "Ad");
        int score = rules.score;
        drag(rules.tableau.get(1), 1, rules.tableau.get(0), 1000);
        assertEquals(13, rules.foundations.get(0).cards.size());
        assertEquals(score - 1 + 100, rules.score);
        assertTrue(rules.tableau.get(1).Top().up);
    }

    @Test
    public void freecellUsesCellsAndLimitsRunsToTheFreeRoom() {
        start(8);
        assertArrayEquals(new int[] {7, 7, 7, 7, 6, 6, 6, 6}, sizes(rules.tableau));
        assertTrue(rules.tableau.stream().allMatch(pile -> pile.cards.stream().allMatch(card -> card.up)));
        assertEquals(4, rules.cells.size());
        put(null);
        // Five Kings fill piles 3 to 7, so no column is empty while the free room is counted.
        for (int i = 3; i < 8; i++)
            put(rules.tableau.get(i), "Kd");
        put(rules.tableau.get(0), "Ts");
        put(rules.tableau.get(1), "9h", "8s", "7d");
        put(rules.tableau.get(2), "2c");
        for (int i = 0; i < 3; i++)
            put(rules.cells.get(i), "Qs");
        // Three cells are full, which leaves one free cell and no empty column. That allows 1 + 1
        // = 2 cards at most, so the three-card run stays.
        drag(rules.tableau.get(1), 0, rules.tableau.get(0), 1000);
        assertEquals("one free cell moves two cards", 1, rules.tableau.get(0).cards.size());
        drag(rules.tableau.get(2), 0, rules.cells.get(0), 1000);
        assertEquals("a cell holds one card", 1, rules.tableau.get(2).cards.size());
        // Moving the Queen out frees a second cell, so the limit rises to 3 and the run then
        // moves.
        drag(rules.cells.get(0), 0, rules.tableau.get(3), 1000);
        drag(rules.tableau.get(1), 0, rules.tableau.get(0), 1000);
        assertEquals(4, rules.tableau.get(0).cards.size());
        // Two free cells and one empty column (pile 1) give (2 + 1) × 2 = 6 onto a filled pile.
        // With pile 1 itself as the target, its own emptiness does not count, which leaves 3.
        assertEquals("empty columns double it", 6, rules.MaxRun(rules.tableau.get(0)));
        assertEquals(3, rules.MaxRun(rules.tableau.get(1)));
    }

    @Test
    public void fortyThievesBuildsInSuitOneCardAtATimeWithoutRedeal() {
        start(9);
        // Ten piles of four take 40 of the 104 cards, which leaves 64 in the stock.
        assertArrayEquals(new int[] {4, 4, 4, 4, 4, 4, 4, 4, 4, 4}, sizes(rules.tableau));
        assertEquals(64, rules.stock.cards.size());
        assertEquals(8, rules.foundations.size());
        put(null);
        put(rules.tableau.get(0), "9s");
        put(rules.tableau.get(1), "8s", "7s");
        put(rules.tableau.get(2), "8h");
        drag(rules.tableau.get(1), 0, rules.tableau.get(0), 1000);
        // Building goes one card at a time and in suit, so 8s 7s cannot move together and 8h
        // cannot go on 9s.
        drag(rules.tableau.get(2), 0, rules.tableau.get(0), 1000);
        assertEquals(1, rules.tableau.get(0).cards.size());
        // Moving 7s away on its own first lets 8s follow onto 9s.
        drag(rules.tableau.get(1), 1, rules.tableau.get(3), 1000);
        drag(rules.tableau.get(1), 0, rules.tableau.get(0), 1000);
        assertEquals("[9♠, 8♠]", rules.tableau.get(0).cards.toString());
        put(rules.stock, "-Kh");
        tap(rules.stock);
        // The second tap finds the stock empty and does not turn the waste back over.
        tap(rules.stock);
        assertEquals("[K♥]", rules.waste.cards.toString());
    }

    @Test
    public void autoMoveFollowsItsOption() {
        start(6);
        put(null);
        put(rules.tableau.get(0), "As");
        put(rules.tableau.get(1), "2h");
        put(rules.tableau.get(2), "Ks");
        // AutoMove 2 means never, 1 means only after a fling and 0 means always. Each value is
        // tried with a move elsewhere to see whether As or Ah goes up by itself.
        settings().edit().putInt("AutoMove", 2).commit();
        drag(rules.tableau.get(2), 0, rules.tableau.get(3), 1000);
        assertEquals("never", 1, rules.tableau.get(0).cards.size());
        settings().edit().putInt("AutoMove", 1).commit();
        drag(rules.tableau.get(3), 0, rules.tableau.get(2), 1000);
        assertEquals("fling only, no fling", 1, rules.tableau.get(0).cards.size());
        // A 10 ms drag counts as a fling, so As goes to its foundation.
        drag(rules.tableau.get(0), 0, rules.tableau.get(3), 10);
        assertEquals("fling only, flung", 1, rules.foundations.get(0).cards.size());
        put(rules.tableau.get(1), "Ah");
        settings().edit().putInt("AutoMove", 0).commit();
        drag(rules.tableau.get(2), 0, rules.tableau.get(3), 1000);
        // Ah goes up, and the 2h under it follows onto it, which leaves the pile empty.
        assertEquals("always", 0, rules.tableau.get(1).cards.size());
    }

    @Test
    public void aWinIsShownAndCountedInTheStatsUntilCleared() {
        start(0);
        put(null);
        // This fills three suits from Ace to King and the fourth from Ace to Queen, so the King of
        // diamonds on pile 0 is the last card needed.
        for (int suit = 0; suit < 4; suit++)
            for (int rank = 0; rank < (suit < 3 ? 13 : 12); rank++)
                rules.foundations.get(suit).cards.add(new Card(suit, rank, true));
        put(rules.tableau.get(0), "Kd");
        tap(rules.tableau.get(0));
        assertEquals(solitaire.getString(R.string.win_text), text());
        // The key ends in the type number, which is 1 for this game.
        assertEquals(1, settings().getInt("Wins1", 0));
        // Menu item 10 opens Stats for the current type.
        shadowOf(solitaire).clickMenuItem(10);
        assertEquals("Klondike Wins: 1 of 1 Win percentage: 100% High score: 10", stats());
        solitaire.findViewById(R.id.button_clear).performClick();
        assertEquals("Klondike Wins: 0 of 0 Win percentage: 0% High score: -", stats());
        solitaire.findViewById(R.id.button_accept).performClick();
        // Accept returns to the same game view, not a new one.
        assertSame(view, solitaire.findViewById(R.id.solitaire));
    }

    String stats() {
        String shown = "";
        // The best-time line is left out of the compared text.
        for (int id : new int[] {R.id.text_title, R.id.text_wins, R.id.text_percentage, R.id.text_high_score})
            shown += " " + ((TextView) solitaire.findViewById(id)).getText();
        return shown.trim();
    }

    @Test
    public void optionsAreKeptAndActOrCancelled() {
        start(6);
        shadowOf(solitaire).clickMenuItem(3);
        solitaire.findViewById(R.id.deal_3).performClick();
        solitaire.findViewById(R.id.big_cards).performClick();
        solitaire.findViewById(R.id.button_accept).performClick();
        // Switching to deal three changes the deal rule, so a new Rules is dealt.
        assertNotSame(rules, view.mRules);
        rules = view.mRules;
        tap(rules.stock);
        // Three cards per deal leaves 24 - 3 = 21.
        assertEquals(21, rules.stock.cards.size());
        int big = view.GetDrawMaster().cardWidth;
        shadowOf(solitaire).clickMenuItem(3);
        solitaire.findViewById(R.id.normal_cards).performClick();
        solitaire.findViewById(R.id.button_accept).performClick();
        // Card size only changes the layout, so the Rules are kept.
        assertSame("no deal rule changed", rules, view.mRules);
        view.GetDrawMaster().Layout(rules, view.getWidth(), view.getHeight());
        assertTrue(view.GetDrawMaster().cardWidth < big);
        shadowOf(solitaire).clickMenuItem(7);
        shadowOf(solitaire).clickMenuItem(3);
        solitaire.findViewById(R.id.suits_4).performClick();
        solitaire.findViewById(R.id.button_cancel).performClick();
        // Cancel drops the choice, so SpiderSuits keeps its default of 1.
        assertEquals(1, settings().getInt("SpiderSuits", 1));
        shadowOf(solitaire).clickMenuItem(3);
        solitaire.findViewById(R.id.suits_2).performClick();
        solitaire.findViewById(R.id.button_accept).performClick();
        // Once two suits are accepted, the new Spider deal uses exactly two suits.
        assertEquals(2, view.mRules.stock.cards.stream().mapToInt(card -> card.suit).distinct().count());
    }

    @Test
    public void restartDealsTheSameGameAgain() {
        start(8);
        String dealt = rules.Save();
        drag(rules.tableau.get(0), 6, rules.cells.get(0), 1000);
        // Dragging the seventh card of pile 0 into a cell changes the saved state.
        assertNotEquals(dealt, view.mRules.Save());
        // Restarting gives a game whose saved state matches the first deal exactly.
        shadowOf(solitaire).clickMenuItem(2);
        assertEquals(dealt, view.mRules.Save());
    }

    @Test
    public void helpShowsUntilPlayedAndTheGameIsRestoredExactlyAfterAStop() {
        controller = Robolectric.buildActivity(Solitaire.class).setup();
        solitaire = controller.get();
        assertEquals(solitaire.getString(R.string.help_text), text());
        start(9);
        assertEquals("", text());
        tap(rules.stock);
        // Pausing and stopping saves the game and marks the save valid.
        controller.pause().stop();
        String saved = rules.Save();
        assertTrue(settings().getBoolean("SolitaireSaveValid", false));
        start(0);
        // The restored game matches the stopped one exactly. A restored launch also starts the
        // Talleria activity, and the package prefix up to connect is cut from its name.
        assertEquals(saved, view.mRules.Save());
        assertEquals(".Talleria", AppTest.next(solitaire).replaceAll(".*connect", ""));
        // Menu item 5 quits, and a stop after it leaves the save marked invalid.
        shadowOf(solitaire).clickMenuItem(5);
        controller.pause().stop();
        assertFalse("quit does not save", settings().getBoolean("SolitaireSaveValid", true));
    }

    @Test
    public void theClockRunsOnlyWhileTheGameShows() {
        start(6);
        long time = view.GetTime();
        idle(5000);
        // The clock moves with the looper's time while the game is shown.
        assertEquals(time + 5000, view.GetTime());
        controller.pause();
        idle(5000);
        assertEquals(time + 5000, view.GetTime());
        controller.resume();
        shadowOf(solitaire).clickMenuItem(3);
        idle(5000);
        // Neither a paused activity nor an open options screen advances the clock. After cancel it
        // runs again, giving 5000 + 1000 = 6000.
        assertEquals(time + 5000, view.GetTime());
        solitaire.findViewById(R.id.button_cancel).performClick();
        idle(1000);
        assertEquals(time + 6000, view.GetTime());
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
