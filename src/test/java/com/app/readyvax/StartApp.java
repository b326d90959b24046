/*
 * Runs one launch from Splash to the screen it opens. It then waits a further second of wall-clock
 * time so late work can finish, and prints the screen's class name and every text under its decor
 * view.
 */
package com.app.readyvax;

import android.app.Activity;

import org.junit.Test;

/**
 * The start: launches Splash against the stand-in server, follows it to the screen it opens
 * and prints that screen and the texts it shows. Run with `mvn -q test -Dtest=StartApp`.
 */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        Activity next = follow(launch(Splash.class));
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        System.out.println("Screen: " + next.getClass().getSimpleName());
        for (String text : texts(next.getWindow().getDecorView()))
            System.out.println("  " + text);
    }
}
