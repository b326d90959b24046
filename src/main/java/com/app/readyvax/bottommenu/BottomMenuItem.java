package com.app.readyvax.bottommenu;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom Menu Item view to hold image view with text
 */
public class BottomMenuItem extends LinearLayout{

    /** TextView of this menu item */
    private TextView textView;
    /** ImageView of this menu item */
    private ImageView imageView;
    /** Identifier of menu item */
    private int identifier;

    public interface Listener{
    }

    public int getIdentifier() {
        return identifier;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Protected, so only subclasses or classes in this package can create an item.
     */
    protected BottomMenuItem(Context context) {
        super(context);
        imageView = new ImageView(context);
        textView = new TextView(context);
        addView(imageView);
        addView(textView);
    }

}
