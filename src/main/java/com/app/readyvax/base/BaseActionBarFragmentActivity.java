/*
 * Base activity that prepares shared state in onCreate: it colours the status bar and sets window
 * layout flags on Lollipop and later, then creates a new static Utils and a FileStore, opens the
 * "OAUTH_PREF" preferences with an editor, loads two typefaces from assets, and reads the display
 * size and density. Its public fields stay null or zero until this onCreate has run, so subclasses
 * must call super.onCreate before using them. Two helpers start another activity with given flags,
 * tag the Intent with the caller's class name and play a custom transition.
 */
package com.app.readyvax.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;

import com.app.readyvax.R;
import com.app.readyvax.Utils;
import com.app.readyvax.util.FileStore;

public class BaseActionBarFragmentActivity extends AppCompatActivity {


    public Context context;

    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    public Typeface boldTypeface;
    public Typeface regularTypeface;
    public int density;
    public FileStore fileStore;
    public View decorView;

    /**
     * Static, so every instance of this class and its subclasses shares one Utils, and each
     * onCreate replaces it with a new one.
     */
    public static Utils sharedState;

    Display display;
    int screenWidth;
    int screenHeight;

    /**
     * setFlags replaces any flags on the new Intent. The "activity" extra is put before the
     * bundle, so a bundle key "activity" overwrites it.
     */
    public void startActivityForResultWithTransition(Context context, Class activity, int enterAnimation, int exitAnimation, int flags, int requestCode, Bundle bundle) {
        Intent intent = new Intent(context, activity);
        intent.setFlags(flags);
        intent.putExtra("activity", context.getClass().getSimpleName());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);

        // Android applies overridePendingTransition only when it is called right after
        // startActivity or finish, so it must stay directly after the start call.
        overridePendingTransition(enterAnimation, exitAnimation);

    }

    public void startActivityWithTransition(Context context, Class activity, int enterAnimation, int exitAnimation, int flags, Bundle bundle) {
        Intent intent = new Intent(context, activity);
        intent.setFlags(flags);
        intent.putExtra("activity", context.getClass().getSimpleName());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);

        overridePendingTransition(enterAnimation, exitAnimation);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a reference to this activity as a Context for subclasses and their inner classes.
        context = this;

        decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.color_primary));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The LAYOUT flags let the content draw behind the status and navigation bars, so
            // layouts must leave room for them.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        sharedState = new Utils();
        fileStore = new FileStore();
        preferences = getSharedPreferences("OAUTH_PREF", MODE_PRIVATE);
        // A single editor is kept; changes made through it take effect only after commit or apply.
        preferencesEditor = preferences.edit();
        boldTypeface = Typeface.createFromAsset(getAssets(), "OpenSans-Bold.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");



        display = getWindowManager().getDefaultDisplay();
        // Size of the default display in pixels, read once at creation.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();


        // The cast truncates the scale factor, so 1.5 becomes 1, 2.625 becomes 2 and 0.75 becomes
        // 0.
        density = (int) (getResources().getDisplayMetrics().density);

    }

}
