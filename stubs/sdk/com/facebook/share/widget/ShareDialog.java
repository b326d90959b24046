// Stand-in for the Facebook SDK's share dialog, which cannot run here (no Facebook app or sign-in):
// show() posts the link at once, recording it to the log, and hands the registered callback a
// result with the new post's id.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.UUID;

public class ShareDialog {

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Links are the only content this dialog posts.
     */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    /**
     * The callbackManager is ignored here and the callback is kept directly; in the real SDK the
     * result reaches the callback only through that CallbackManager.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        String postId = UUID.randomUUID().toString();
        Log.i("ShareDialog", activity.getClass().getSimpleName() + " posted " + postId + ": "
                + content.getContentTitle() + " - " + content.getContentDescription() + " " + content.getContentUrl());
        if (callback != null)
            callback.onSuccess(new Sharer.Result(postId));
    }
}
