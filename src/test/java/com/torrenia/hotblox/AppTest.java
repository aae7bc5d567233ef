/*
 * Checks the screens around the game by reading the intents each one starts. next names an
 * explicit target by its short class name, or an implicit one by its action and data. The splash
 * is timed with the paused main looper. The welcome buttons are pressed in turn, on fresh
 * activities wherever a button finishes one. Rate and share are reached through Solitaire's
 * options menu.
 */
package com.torrenia.hotblox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's screens outside the game: the splash, the welcome menu, rate and share. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getShortClassName gives a name relative to the package, such as .Solitaire.
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void splashOpensTheGameAfterItsDelay() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Nothing has started at 7000 ms but something has by 7500 ms, so the splash delay lies
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(".Solitaire", next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void welcomeButtonsDoWhatTheySay() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        welcome.findViewById(R.id.shareBtn).performClick();
        Intent chooser = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        welcome.findViewById(R.id.likeBtn).performClick();
        // The like button queues two intents, a web page and then the game, and the two next calls
        // read them in that order.
        assertTrue(next(welcome).startsWith(Intent.ACTION_VIEW + " https://www.facebook.com/"));
        assertEquals(".Solitaire", next(welcome));
        welcome.findViewById(R.id.helpBtn).performClick();
        assertNotNull(welcome.findViewById(R.id.options_view));
        // Cancel on the help screen returns to the game view.
        welcome.findViewById(R.id.button_cancel).performClick();
        assertNotNull(welcome.findViewById(R.id.solitaire));
        // A new activity is built each time, because play and exit finish the activity they are
        // pressed on.
        welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        welcome.findViewById(R.id.playBtn).performClick();
        assertEquals(".Solitaire", next(welcome));
        assertTrue(welcome.isFinishing());
        welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        welcome.findViewById(R.id.exitBtn).performClick();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void rateAndShareFromTheMenu() {
        Solitaire solitaire = Robolectric.buildActivity(Solitaire.class).setup().get();
        // Menu item 0 rates the app on the market, and item 12 shares a text.
        shadowOf(solitaire).clickMenuItem(0);
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.torrenia.hotblox", next(solitaire));
        shadowOf(solitaire).clickMenuItem(12);
        Intent chooser = shadowOf(solitaire).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Ace Solitaire"));
    }
}
