/*
 * Follows the app's startup chain under Robolectric. It asks the package manager for the launch
 * intent, builds and sets up that activity, lets five seconds of main-looper time pass, then takes
 * the next activity the app started and repeats until none was started. The last screen built is
 * printed with its finishing state and title.
 */
package zenvafen.bluelightfilter.nightshift;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as a launcher would: App, then the manifest's launcher activity,
 * following each screen it opens, and prints the screen it reaches. Run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            System.out.println("Starting " + intent.getComponent().getShortClassName());
            screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Posts delayed by up to five seconds run here, so a screen that moves on after a
            // delay is followed too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // getNextStartedActivity takes the intent off the queue, so each started screen is
            // built once and the loop ends when the queue is empty.
            intent = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("The app reached " + screen.getClass().getSimpleName()
                + (screen.isFinishing() ? " (finishing)" : "") + ", titled \"" + screen.getTitle() + "\"");
    }
}
