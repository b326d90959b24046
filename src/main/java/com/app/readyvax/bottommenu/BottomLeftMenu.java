/*
 * Inflates three menu rows into itself, slides in and out with the LEFT_RIGHT animation from
 * AnimationFactory, and on a tap starts the matching screen. Visibility is the open state: open
 * shows the menu and then animates it, while close animates and then hides. setActivity must be
 * called before any row can be tapped, since onClick starts screens through that activity.
 */
package com.app.readyvax.bottommenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.app.readyvax.AboutActivity;
import com.app.readyvax.MainActivity;
import com.app.readyvax.R;
import com.app.readyvax.SelectUserRoleActivity;

/**
 * The side menu that slides in over a screen. Its entries are those of MenuActivity and open
 * their screens from the activity given to setActivity.
 */
public class BottomLeftMenu extends LinearLayout implements View.OnClickListener {

    public enum AnimationType {BOTTOM_TOP, LEFT_RIGHT, FADE_IN_OUT}

    private Activity activity;
    private MenuAnimation animation;

    public BottomLeftMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.bottom_left_menu, this);
        findViewById(R.id.changeRolelay).setOnClickListener(this);
        findViewById(R.id.selectTopicLay).setOnClickListener(this);
        findViewById(R.id.aboutReadyvaxLay).setOnClickListener(this);
        animation = AnimationFactory.createAnimation(context, AnimationType.LEFT_RIGHT);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void open() {
        setVisibility(VISIBLE);
        startAnimation(animation.getInAnimation());
    }

    public void close() {
        if (isOpen())
            startAnimation(animation.getOutAnimation());
        setVisibility(GONE);
    }

    public boolean isOpen() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void onClick(View v) {
        // Only the three rows have this listener, so any id other than the two checked below is
        // aboutReadyvaxLay.
        Class screen = AboutActivity.class;
        if (v.getId() == R.id.changeRolelay)
            screen = SelectUserRoleActivity.class;
        else if (v.getId() == R.id.selectTopicLay)
            screen = MainActivity.class;
        activity.startActivity(new Intent(activity, screen));
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
