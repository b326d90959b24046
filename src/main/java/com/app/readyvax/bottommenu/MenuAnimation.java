package com.app.readyvax.bottommenu;

import android.content.Context;
import android.view.animation.Animation;

/**
 * An abstract class holding the menu show and menu hide animations
 */
public abstract class MenuAnimation {

    /** Context to be used to load animations */
    protected Context context;

    /**
     * The context is kept so that each getInAnimation or getOutAnimation call can load its
     * animation from resources.
     */
    public MenuAnimation(Context context) {
        this.context = context;
    }

    /**
     * To be implemented by the subclass this method shall return the menu show animation
     * @return Animation object to show the menu
     */
    public abstract Animation getInAnimation();

    /**
     * To be implemented by the subclass this method shall return the menu hide animation
     * @return Animation object to hide the menu
     */
    public abstract Animation getOutAnimation();

}
