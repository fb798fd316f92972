/*
 * Runs the app by hand in the shape of a test. It starts the manifest's launcher screen, idles the
 * main looper in half-second clock steps until that screen asks for another, and starts it. For a
 * tab host it first binds paho's service, starts the requested service, and starts the current
 * tab. It then idles for about three seconds of real time so background work can land, and prints
 * what is shown.
 */
package com.lorvario.first;

import static com.lorvario.first.AppHost.app;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app as a phone does, with the stub server and mosquitto running: the manifest's
 * launcher screen, then whatever it hands over to. Run it with the command in the README; it prints
 * the screen that opened and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        Backend backend = Backend.start();
        try {
            show();
        } finally {
            // The backend is stopped even when starting or printing a screen throws.
            backend.stop();
        }
    }

    private void show() throws Exception {
        Activity screen = AppHost.start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        System.out.println("started " + screen.getClass().getSimpleName());
        // This loop has no limit; it ends only when the launcher screen asks for another screen.
        while (shadowOf(app()).peekNextStartedActivity() == null) {
            // idleFor moves the looper's clock forward, so delayed posts fire without real
            // waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        screen = AppHost.startNext();
        if (screen instanceof TabActivity) {
            // The bind is set up before the app's service starts, so a bind made while it starts
            // finds MqttService.
            AppHost.bindMqttService();
            AppHost.startNextService();
            screen = AppHost.startTab((TabActivity) screen);
        }
        // Real sleeps between idles let work on other threads finish while its main-looper
        // callbacks still run.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Non-empty text is printed; an empty EditText shows its hint in brackets instead.
            if (text.length() > 0) {
                System.out.println(text.getText());
            } else if (view instanceof EditText && text.getHint() != null) {
                System.out.println("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
