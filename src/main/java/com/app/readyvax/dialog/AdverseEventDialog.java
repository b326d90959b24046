/*
 * Shows a centered dialog with a bold heading, an HTML-formatted body whose links can be tapped,
 * and one button that closes it. The constructor only stores the activity, title and message.
 * onCreate then sizes the window, inflates the layout and calls initViews, which loads two font
 * assets, binds the three text views and fills them. The body passes through toSpanned, which
 * picks the HTML parser by platform version.
 */
package com.app.readyvax.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.readyvax.R;

public class AdverseEventDialog extends Dialog implements
        View.OnClickListener {
    public Typeface boldFont, regularFont;
    private Callback callback;
    private String header = "";
    private String title = "";
    private String message = "";
    private Activity activity;
    private TextView okView, headView, descView;

    public AdverseEventDialog(Activity activity, String title, String msg,
                              Callback callback) {
        super(activity, R.style.NewDialog);
        this.activity = activity;
        this.callback = callback;
        this.title = title;
        this.message = msg;
    }

    /**
     * Every findViewById here searches the inflated layout, so this must run after setContentView;
     * onCreate keeps that order.
     */
    private void initViews() {
        boldFont = Typeface.createFromAsset(activity.getAssets(),
                "OpenSans-Bold.ttf");
        regularFont = Typeface.createFromAsset(activity.getAssets(),
                "OpenSans-Regular.ttf");
        okView = (TextView) findViewById(R.id.ok);
        okView.setOnClickListener(this);
        okView.setTypeface(regularFont);
        headView = (TextView) findViewById(R.id.headText);
        // Prefixing with an empty string turns a null title into the text "null" instead of
        // passing null to setText.
        headView.setText("" + title);
        headView.setTypeface(boldFont);
        descView = (TextView) findViewById(R.id.desc);
        descView.setTypeface(regularFont);
        // LinkMovementMethod makes anchor spans from the parsed HTML respond to taps; without it,
        // links in the body would show but do nothing.
        descView.setMovementMethod(LinkMovementMethod.getInstance());
        descView.setText(toSpanned("" + message));
    }

    @SuppressWarnings("deprecation")
    public Spanned toSpanned(String strHTML) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(strHTML, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(strHTML);
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    protected void applyWindowLayout() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clears only the blur bit and keeps every other window flag; the next call makes the
        // window fill the screen in both directions.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);

        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
    }

    public interface Callback {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok:
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window attributes are set before the layout is inflated, and views are bound only after
        // it exists.
        applyWindowLayout();
        setContentView(R.layout.advers_event_dialog);
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }
}
