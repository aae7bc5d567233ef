/*
 * Drives the connect package's activities in Robolectric against a local server and checks the
 * pages, links and stored records they produce. Each test starts with a fixed device id and a
 * fresh server from startServer. stopServer shuts the server down, along with any plain-message
 * server a test started in its place. Network work runs on other threads, so the tests poll with
 * await, which idles the main looper between checks. follow and market read the intents an
 * activity started, field reads private views, and fromBridge calls a page's bridge method off the
 * main thread.
 */
package com.talleria.connect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.example.rewardhub.RewardhubServer;
import com.sun.net.httpserver.HttpServer;
import com.torrenia.hotblox.Solitaire;

import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The connect SDK against the Rewardhub stand-in on port 80, reached through stubs/rewardhub.hosts. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    RewardhubServer server;
    HttpServer message;

    @Before
    public void startServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // This id is the udid that the loaded page addresses are expected to carry.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device-7");
        // The server serves from the stubs directory on port 80. A test that stops it frees the
        // port for the message server.
        server = new RewardhubServer(80, Paths.get("stubs"));
    }

    @After
    public void stopServer() {
        server.stop();
        if (message != null)
            message.stop(0);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // The loop runs up to 200 rounds of 25 ms, about five seconds, and runs queued main-thread
        // work each round before the final assert.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The started activity's class is checked first, so a wrong screen fails here rather than
        // later in buildActivity.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume, so the followed activity is live when it is
        // returned.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Calls a page's bridge method on a thread of its own, as the web view does, and shows its dialog. */
    static void fromBridge(Runnable call) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        // get on the FutureTask waits for the call to finish and rethrows anything it threw, so a
        // failing bridge call fails the test.
        FutureTask<Void> bridge = new FutureTask<Void>(call, null);
        new Thread(bridge).start();
        bridge.get();
        // The wait compares against the dialog seen before the call, so only a newly shown dialog
        // ends it.
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
    }

    static String market(Activity activity) {
        // Each call takes the next queued started intent, so each call consumes one intent.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void aRestoreStartsTalleriaWhichOpensTheExchangeWhoseRowsOpenTheMarket() throws Exception {
        Solitaire first = Robolectric.buildActivity(Solitaire.class).setup().get();
        // A valid save makes the next launch restore the game and start the followed activity,
        // which finishes itself after opening the exchange.
        first.GetSettings().edit().putBoolean("SolitaireSaveValid", true).commit();
        Talleria talleria = follow(Robolectric.buildActivity(Solitaire.class).setup().get(), Talleria.class);
        assertTrue(talleria.isFinishing());
        AppExchange exchange = follow(talleria, AppExchange.class);
        // The list is filled asynchronously, and two rows are expected from the served listing.
        await(() -> exchange.list != null && exchange.list.getAdapter() != null && exchange.list.getAdapter().getCount() == 2);
        ListView list = exchange.list;
        shadowOf(list).performItemClick(0);
        await(() -> shadowOf(exchange).peekNextStartedActivity() != null);
        assertEquals("market://details?id=com.example.blockpuzzle", market(exchange));
        shadowOf(list).performItemClick(1);
        await(() -> shadowOf(exchange).peekNextStartedActivity() != null);
        assertEquals("market://details?id=com.example.wordhunt", market(exchange));
        // Opening a row also records an id under its package name in PREFS_READ.
        assertEquals("102", exchange.getSharedPreferences(AppExchange.PREFS_READ, 0).getString("com.example.wordhunt", null));
        server.stop(); // a server whose replies are only a message, as on an error
        message = HttpServer.create(new InetSocketAddress(80), 0);
        message.createContext("/", reply -> {
            reply.sendResponseHeaders(200, 0);
            reply.getResponseBody().write("Please try again later".getBytes());
            reply.close();
        });
        message.start();
        // With only a plain message coming back, a row click ends with the exchange finishing.
        shadowOf(list).performItemClick(0);
        await(exchange::isFinishing);
        // A fresh exchange against the same server gets an adapter with no rows.
        AppExchange unlisted = Robolectric.buildActivity(AppExchange.class).setup().get();
        await(() -> unlisted.list != null && unlisted.list.getAdapter() != null);
        assertEquals(0, unlisted.list.getAdapter().getCount());
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so the field must be declared
        // there and not in a superclass.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void theHistoryPageLoadsForTheDeviceAndItsLoadAppRecordsAndOpensTheMarket() throws Exception {
        List<Runnable> listing = new ArrayList<Runnable>(); // the listing arrives after the page opens, twice
        // Every AsyncTask now lands in listing instead of running, so the test decides when the
        // listing arrives.
        ShadowPausedAsyncTask.overrideExecutor(listing::add);
        AppExchange exchange = Robolectric.buildActivity(AppExchange.class).setup().get();
        await(() -> !listing.isEmpty());
        // Menu2 is clicked twice before any listing runs, and only the first captured task is then
        // run.
        shadowOf(exchange).clickMenuItem(AppExchange.Menu2);
        shadowOf(exchange).clickMenuItem(AppExchange.Menu2);
        listing.get(0).run();
        await(() -> exchange.list.getAdapter() != null);
        WebView web = (WebView) field(exchange, "web");
        assertEquals("https://www.rewardhub.example/android/exchange/android_app_user_history.php?udid=device-7", shadowOf(web).getLastLoadedUrl());
        // The page's bridge is registered under the name Android.
        AppExchange.JavaScriptInterface bridge = (AppExchange.JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android");
        fromBridge(bridge::genericProgress);
        // loadApp is called directly on the test thread with no dialog check. It both records the
        // id and opens the market page.
        bridge.loadApp("101", "com.example.blockpuzzle");
        assertEquals("101", exchange.getSharedPreferences(AppExchange.PREFS_READ, 0).getString("com.example.blockpuzzle", null));
        assertEquals("market://details?id=com.example.blockpuzzle", market(exchange));
    }

    @Test
    public void withoutTheServerTheExchangeToastsAndFinishes() throws Exception {
        // The server is stopped before the activity starts, so the activity's first request fails.
        server.stop();
        AppExchange exchange = Robolectric.buildActivity(AppExchange.class).setup().get();
        await(exchange::isFinishing);
        assertEquals("Internet access is needed in order to see the app list.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void talleriaHandsABadgeToBadgeWhichLoadsItsPageAndGoesBackInIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Talleria.class).putExtra("badgeID", "b9").putExtra("appID", "a3");
        Badge badge = follow(Robolectric.buildActivity(Talleria.class, intent).setup().get(), Badge.class);
        WebView web = (WebView) field(badge, "web");
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("https://www.rewardhub.example/android/exchange/remote_member_check_reward_badge.php?bID=b9&udid=device-7&pn=com.torrenia.hotblox&dippa=a3",
                shadowOf(web).getLastLoadedUrl());
        // Letting the web view report history makes back go back within the page instead of
        // leaving the activity.
        shadowOf(web).setCanGoBack(true);
        assertTrue(badge.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // The badge page's bridge also shows a dialog from its progress call.
        fromBridge(((Badge.JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android"))::genericProgress);
    }
}
