// Stand-in for the Twitter Kit's login button, which cannot sign in here (no Twitter app or
// account): a click signs in at once, handing the callback a new session with a fresh token.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterLoginButton extends Button {

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        super(context);
    }

    /**
     * This stub sets no label, icon or colours of its own, unlike the real button, which styles
     * itself as a Twitter login button.
     */
    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        TwitterAuthToken authToken = new TwitterAuthToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        callback.success(new Result<>(new TwitterSession(authToken)));
        return handled;
    }

    /**
     * The sign-in finishes within performClick(), so no activity result belongs to this button.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
