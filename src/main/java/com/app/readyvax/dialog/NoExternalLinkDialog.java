/*
 * Shows a fixed message from a string resource under a heading supplied by the caller, with an OK
 * button that closes the dialog. onCreate sizes the window, inflates the same alert_dialog layout
 * that MessageDialog uses, and calls initViews, which loads two font assets, binds the views and
 * fills them.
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

public class NoExternalLinkDialog extends Dialog implements
        View.OnClickListener {
    public Typeface boldFont, regularFont;
    private Callback callback;
    private String title = "";
    private Activity activity;
    private TextView okView, headView, descView;

    public NoExternalLinkDialog(Activity activity, String title,
                                Callback callback) {
        super(activity, R.style.NewDialog);
        this.activity = activity;
        this.callback = callback;
        // The title argument becomes the heading. The body always comes from
        // R.string.no_external_link.
        this.title = title;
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
        // Unlike MessageDialog, the heading always stays in the layout, even for an empty title,
        // and uses the bold font.
        headView.setText(title);
        descView = (TextView) findViewById(R.id.desc);
        descView.setTypeface(regularFont);
        // The body is looked up through the activity's resources each time the dialog is created,
        // so it follows the device's current resource configuration.
        descView.setText(activity.getResources().getString(
                R.string.no_external_link));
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
        setContentView(R.layout.alert_dialog);
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }
}
