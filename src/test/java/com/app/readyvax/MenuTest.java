/*
 * Robolectric tests of navigation from MenuActivity, from the BottomLeftMenu inside AboutActivity,
 * and from the About mail link. ENTRIES and SCREENS are parallel arrays that pair each menu row id
 * with the class name it must start, and both menus are driven through them. The side-menu test
 * walks each close path in order: toggle, overlay tap, back press and scroll. It reopens the menu
 * before each one. The last test finds the clickable span in the About text and checks the chooser
 * and mail intent it starts.
 */
package com.app.readyvax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.app.readyvax.bottommenu.BottomLeftMenu;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The menu screen, the side menu and About. */
public class MenuTest extends AppTest {

    /**
     * Index i of ENTRIES must match index i of SCREENS, and the loops assume both arrays have the
     * same length.
     */
    static final int[] ENTRIES = {R.id.changeRolelay, R.id.selectTopicLay, R.id.aboutReadyvaxLay};
    static final String[] SCREENS = {SelectUserRoleActivity.class.getName(), MainActivity.class.getName(), AboutActivity.class.getName()};

    /** The screen that activity started last. */
    static String opened(Activity from) {
        // Takes and removes the oldest started intent, so each call must follow exactly one click
        // that started an activity.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuRowsOpenTheirScreens() {
        Activity menu = launch(MenuActivity.class);
        for (int i = 0; i < ENTRIES.length; i++) {
            menu.findViewById(ENTRIES[i]).performClick();
            assertEquals(SCREENS[i], opened(menu));
        }
    }

    @Test
    public void sideMenuOpensClosesAndNavigates() throws Exception {
        Activity about = launch(AboutActivity.class);
        BottomLeftMenu menu = about.findViewById(R.id.bottom_left_menu);
        View overlay = about.findViewById(R.id.mainLayout);
        assertFalse(menu.isOpen());

        // menuLay toggles: the first click opens the menu, shows the overlay and sets an animation
        // on the menu; the second click closes it.
        about.findViewById(R.id.menuLay).performClick();
        assertTrue(menu.isOpen());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertNotNull(menu.getAnimation());
        about.findViewById(R.id.menuLay).performClick();
        assertFalse(menu.isOpen());

        about.findViewById(R.id.menuLay).performClick();
        // A tap on the overlay closes the menu and sets the overlay to GONE.
        overlay.performClick();
        assertFalse(menu.isOpen());
        assertEquals(View.GONE, overlay.getVisibility());

        about.findViewById(R.id.menuLay).performClick();
        // With the menu open, back closes the menu instead of finishing AboutActivity.
        about.onBackPressed();
        assertFalse(menu.isOpen());
        assertFalse(about.isFinishing());

        about.findViewById(R.id.menuLay).performClick();
        // Robolectric draws no frames, so the scroll event that the next frame would send is sent here.
        ReflectionHelpers.callInstanceMethod(about.findViewById(R.id.scrollView).getViewTreeObserver(), "dispatchOnScrollChanged");
        // A scroll of scrollView while the menu is open closes it.
        assertFalse(menu.isOpen());

        for (int i = 0; i < ENTRIES.length; i++) {
            about.findViewById(R.id.menuLay).performClick();
            // Rows are looked up through the menu view, and the menu is reopened before each row
            // because a row click must start its screen.
            menu.findViewById(ENTRIES[i]).performClick();
            assertEquals(SCREENS[i], opened(about));
        }
    }

    @Test
    public void aboutMailLinkStartsAMailChooserToTheQuestionAddress() {
        Activity about = launch(AboutActivity.class);
        TextView text = about.findViewById(R.id.about_txt3);
        // texts collects the strings shown under the decor view, and about_1 must be among them.
        assertTrue(texts(about.getWindow().getDecorView()).contains(about.getString(R.string.about_1)));
        Spanned shown = (Spanned) text.getText();
        // Only the first clickable span is used, and the text it covers must be the question mail
        // address.
        ClickableSpan[] links = shown.getSpans(0, shown.length(), ClickableSpan.class);
        assertEquals("ready.vax@example.edu", shown.subSequence(shown.getSpanStart(links[0]), shown.getSpanEnd(links[0])).toString());

        // Calling onClick directly runs the link without a touch event.
        links[0].onClick(text);
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels as EXTRA_INTENT of the chooser and uses SENDTO with a mailto URI
        // and a fixed subject.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:ready.vax@example.edu", mail.getDataString());
        assertEquals("Question about ReadyVax", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
