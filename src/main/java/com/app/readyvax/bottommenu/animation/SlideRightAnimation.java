/*
 * Menu animation that shows with the slide_right_in resource and hides with slide_left_out. Each
 * getter loads a new Animation through the context stored by MenuAnimation, so no instance is
 * reused between calls.
 */
package com.app.readyvax.bottommenu.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.app.readyvax.R;
import com.app.readyvax.bottommenu.MenuAnimation;

public class SlideRightAnimation extends MenuAnimation {

    public SlideRightAnimation(Context context) {
        super(context);
    }

    @Override
    public Animation getInAnimation() {
        return AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
    }

    @Override
    public Animation getOutAnimation() {
        return AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
    }

}
