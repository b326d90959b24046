package com.app.readyvax.bottommenu;

import android.content.Context;

import com.app.readyvax.bottommenu.animation.FadeAnimation;
import com.app.readyvax.bottommenu.animation.SlideRightAnimation;
import com.app.readyvax.bottommenu.animation.SlideUpAnimation;

/**
 * This class helps us create animation object on request basis
 */
public class AnimationFactory {

    /**
     * This method shall return the show and hide animation object according to the need
     * @param context  Context will be used to show animation
     * @param animationType Animation type decides which animation will show and hide the view
     * @return the MenuAnimation as per requirement
     */
    public static MenuAnimation createAnimation(Context context, BottomLeftMenu.AnimationType animationType) {
        // Enum constants are compared by identity. A null type matches no branch and reaches the
        // final return.
        if(animationType == BottomLeftMenu.AnimationType.BOTTOM_TOP) {
            return new SlideUpAnimation(context);
        } else if(animationType == BottomLeftMenu.AnimationType.LEFT_RIGHT) {
            return new SlideRightAnimation(context);
        } else if(animationType == BottomLeftMenu.AnimationType.FADE_IN_OUT) {
            return new FadeAnimation(context);
        }
        // Any type not handled above gives null, so callers have to check the result before using
        // it.
        return null;
    }

}
