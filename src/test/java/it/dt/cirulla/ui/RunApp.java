package it.dt.cirulla.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import it.dt.cirulla.service.SoundPoolService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import unnamed.PushService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as Android would (CustomApplication, then MainActivity), lets the
 * main thread run and writes the window to target/screenshots/main.png. With -Drun.tap=<button id
 * name> that button of the main screen is tapped first (for example newGameButton), and the
 * screen after it is written too, once the game waits for the user. Not a test: run it with the README's Run command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-mdpi")
public class RunApp {

    /**
     * The main activity's lifecycle, as Android drives it.
     */
    public static ActivityController<MainActivity> controller;

    @Test
    public void run() throws Exception {
        // this machine's stand-in of the push service, where the app's messages go
        PushService push = PushService.start(RuntimeEnvironment.getApplication());
        try {
            MainActivity activity = start();
            idle(1000);
            screenshot(activity, "main");
            String tap = System.getProperty("run.tap");
            if (tap != null && !tap.isEmpty()) {
                activity.findViewById(activity.getResources().getIdentifier(tap, "id", activity.getPackageName())).performClick();
                // A tap that starts another activity only records its intent, so the next screen
                // is built here.
                Intent started = shadowOf(activity).getNextStartedActivity();
                if (started != null) {
                    // another screen of the app: Android starts it over the main one
                    Activity next = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                            .asSubclass(Activity.class), started).setup().get();
                    idle(2000);
                    screenshot(next, tap);
                } else if (activity.boardGameFragment != null) {
                    new GameDriver(activity).waitForUser();
                    screenshot(activity, tap);
                } else {
                    idle(2000);
                    screenshot(activity, tap);
                }
            }
        } finally {
            push.stop();
        }
    }

    /**
     * Starts the main activity, with the sound service bound as Android binds it.
     */
    public static MainActivity start() {
        // frames come every 16 ms of the main thread's clock, as on a device, so that looping
        // animations (the summary's blinking result) let the clock move on
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Application application = RuntimeEnvironment.getApplication();
        // The service's binder is returned for its component, so the app's bindService connects at
        // once.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, SoundPoolService.class),
                Robolectric.setupService(SoundPoolService.class).onBind(null));
        // Kept so that tests can pause the activity and hand it new intents.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * Lets the main thread run for that long, a frame at a time.
     */
    public static void idle(long millis) {
        // Whole steps of 100 ms: 250 gives three steps, 300 ms; 0 gives none.
        for (long i = 0; i < millis; i += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The window must be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots", name + ".png");
        // Creates target/screenshots; a folder already there is left as it is.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        return file;
    }
}
