package com.evrazo.battleships;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.time.Duration;

// The start: Robolectric is the game's Android host here. This does the host's part and no more:
// it starts the launcher activity of the manifest, runs the main looper, creates each activity that
// the screen starts, then writes the screen that is up to target/screen.png. Not a test.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Runs itself through JUnit so the Robolectric runner sets up Android; failure traces go to
     * stderr and the exit code is 0 only on success.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Every media source reports a one-day length, 86400000 ms, and no prepare delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(86400000, 0));
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<? extends Activity> screen =
                start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // Each tick sleeps and advances the main looper by the same 100 ms; 30 ticks make three
        // seconds.
        for (int tick = 0; tick < 30; tick++) { // three seconds: the splash goes on after two
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // At most one started activity is taken per tick; the old one is destroyed only if it
            // is finishing.
            Intent next = shadowOf(screen.get()).getNextStartedActivity();
            if (next != null) {
                screen.pause().stop();
                if (screen.get().isFinishing()) screen.destroy();
                screen = start(next);
            }
        }
        Activity activity = screen.get();
        View view = activity.getWindow().getDecorView();
        // The decor view must be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target folder must already exist; FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("On screen: " + activity.getLocalClassName());
    }

    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        // An intent with no component makes getComponent() return null, and this line throws.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
    }
}
