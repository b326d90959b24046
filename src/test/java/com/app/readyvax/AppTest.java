/*
 * Base class for every app test. One API server is started per JVM, kept in a static field and
 * named through a system property before the app first reads it. Before each test the static state
 * Robolectric keeps between tests is reset and the server's garbling is cleared. waitFor underpins
 * the other helpers: it idles the main looper and polls a condition until it holds or 20 seconds
 * pass. follow, dialogMessage and texts let tests move between screens and read what they show.
 */
package com.app.readyvax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.readyvax.stub.ApiServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app under Robolectric against the stand-in API server, which starts once and is
 * named by the app's one API setting before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A fixed device id is written into Settings.Secure before each test.
     */
    static final String DEVICE_ID = "a1b2c3d4e5f60708";
    static ApiServer server;

    @BeforeClass
    public static void startServer() {
        // @BeforeClass runs once per test class; the null check keeps one server for all classes
        // in the JVM.
        if (server == null) {
            server = ApiServer.start();
            // The property must be set before the app reads it, which is why it is set here and
            // not per test.
            System.setProperty("readyvax.api", server.baseUrl());
        }
    }

    /**
     * The device's id, which Android gives every device and Robolectric leaves unset; and the
     * static state of a new process, which Robolectric keeps from the test before; and a server
     * that answers every call as it should.
     */
    @Before
    public void newProcess() {
        // Each test starts as a new process would: device id set, role 0, user type "all", not
        // full screen, and every call answered normally.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        FrontEngine.selectedRoleIndex = 0;
        FrontEngine.userType = "all";
        FrontEngine.isFullScreen = false;
        server.garbled.clear();
    }

    /** Points the app at a loopback port where nothing answers. */
    static void goOffline() throws Exception {
        // Binding port 0 gets a free port, and closing it at once leaves nothing listening, so
        // connections there are refused.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        // Both base URLs are replaced, so GET and POST calls both fail.
        FrontEngine.baseApiUrl = FrontEngine.postBaseUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/api/";
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("OAUTH_PREF", 0);
    }

    /** Runs the main looper until the condition holds: AsyncTasks and timers run on real threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 20-second deadline turns a hang into an AssertionError naming the timeout.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling runs work that background threads, such as AsyncTask, have posted to the main
            // thread, including their result callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // The short sleep gives background threads time to progress between polls.
            Thread.sleep(20);
        }
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume, so its views are ready when
        // it returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Waits for the screen that activity starts next and starts it as Android would. */
    static Activity follow(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so a later follow on the same screen sees
        // the next one; the array lets the lambda hand it out.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // The screen class comes from the intent's component name, and the same intent is passed
        // on so its extras arrive.
        return launch((Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName()), next[0]);
    }

    /** The texts a view tree shows. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE, whether invisible or gone, contributes nothing, and neither
        // do its children.
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        // Empty TextViews are skipped; the rest are collected depth first, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Whether what the view holds starts at or below the bottom edge of the screen's action bar. */
    static boolean belowBar(Activity screen, View content) {
        View bar = screen.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        int[] barAt = new int[2], contentAt = new int[2];
        bar.getLocationInWindow(barAt);
        content.getLocationInWindow(contentAt);
        // Both positions are in window coordinates; the content counts as below the bar when its
        // top plus its top padding is at or under the bar's bottom edge.
        return contentAt[1] + content.getPaddingTop() >= barAt[1] + bar.getHeight();
    }

    /** The message of the message dialog shown last; null while none or a progress dialog shows. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only message dialogs have a desc view; a dismissed dialog or a progress dialog gives
        // null.
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.desc);
        return message == null ? null : message.getText().toString();
    }
}
