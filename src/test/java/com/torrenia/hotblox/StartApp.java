/*
 * Acts as a launcher under Robolectric. It finds the activity this package's manifest exposes for
 * MAIN and LAUNCHER, starts it, advances the main looper past the splash delay and builds whatever
 * activity that started. show prints each screen's class, title and finishing state, lists its
 * visible texts through texts and writes a picture of its window.
 */
package com.torrenia.hotblox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: does a phone launcher's part in Robolectric. It asks the package manager for
 * the manifest's MAIN/LAUNCHER activity, starts it, runs the clock past the splash, follows the
 * activity it opens and prints each screen with its visible texts, saving a picture in target/.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first match is taken, and with no launcher activity get(0) throws and the run stops.
        ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // Setting the class makes the launch intent explicit, as a launcher passes it.
        launch.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(entry.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        show(activity, "1");
        // 7500 ms passes the splash delay, which AppTest places between 7000 and 7500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7500));
        // If the splash started nothing, next is null and the following line throws.
        Intent next = shadowOf(activity).getNextStartedActivity();
        activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Three more seconds let work posted by the new screen run before it is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        show(activity, "2");
    }

    private static void show(Activity activity, String number) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen " + number + ": " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")"
                + (activity.isFinishing() ? ", finishing" : ""));
        texts(root);
        // createBitmap rejects a zero width or height, so an unmeasured view still gets a 1×1
        // picture.
        Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The target directory must already exist, because FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/screen-" + number + ".png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: target/screen-" + number + ".png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static void texts(View view) {
        // A hidden view ends the walk for its whole subtree, because the return comes before the
        // children are visited.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Empty texts are skipped, so unlabelled text views print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i));
    }
}
