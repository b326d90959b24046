/*
 * Menu animation that shows with the fade_in resource and hides with fade_out. Each call loads a
 * new Animation from the context held by MenuAnimation, so callers can start the two separately.
 */
package com.app.readyvax.bottommenu.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.app.readyvax.R;
import com.app.readyvax.bottommenu.MenuAnimation;

public class FadeAnimation extends MenuAnimation {

    public FadeAnimation(Context context) {
        super(context);
    }

    @Override
    public Animation getInAnimation() {
        return AnimationUtils.loadAnimation(context, R.anim.fade_in);
    }

    @Override
    public Animation getOutAnimation() {
        return AnimationUtils.loadAnimation(context, R.anim.fade_out);
    }

}
