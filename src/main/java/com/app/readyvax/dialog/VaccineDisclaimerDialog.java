/*
 * Shows a disclaimer whose heading and body text come wholly from the vaccine_disclaimer_dialog
 * layout, with an OK button that closes it. onCreate sizes the window, inflates the layout and
 * calls initViews, which loads two font assets, applies them and wires OK. Nothing in this class
 * sets text.
 */
package com.app.readyvax.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.readyvax.R;

public class VaccineDisclaimerDialog extends Dialog implements
        View.OnClickListener {
    public Typeface boldFont, regularFont;
    private Callback callback;
    private String header = "";
    private Activity activity;
    private TextView okView, headView, descView;

    /**
     * No text arguments are taken, since everything shown is defined by the layout.
     */
    public VaccineDisclaimerDialog(Activity activity, Callback callback) {
        super(activity, R.style.NewDialog);
        this.activity = activity;
        this.callback = callback;
    }

    private void initViews() {
        boldFont = Typeface.createFromAsset(activity.getAssets(),
                "OpenSans-Bold.ttf");
        regularFont = Typeface.createFromAsset(activity.getAssets(),
                "OpenSans-Regular.ttf");
        okView = (TextView) findViewById(R.id.ok);
        okView.setOnClickListener(this);
        okView.setTypeface(regularFont);
        headView = (TextView) findViewById(R.id.headText);
        headView.setTypeface(boldFont);
        descView = (TextView) findViewById(R.id.desc);
        // Heading and body keep the text from the layout; only their typefaces change here.
        descView.setTypeface(regularFont);
    }

    @SuppressWarnings("deprecation")
    protected void applyWindowLayout() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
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
                // OK only dismisses; the stored callback is not invoked.
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowLayout();
        setContentView(R.layout.vaccine_disclaimer_dialog);
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }
}
