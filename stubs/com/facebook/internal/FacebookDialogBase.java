// Stand-in for the Facebook SDK (a sign-in service): see com.facebook.FacebookSdk.
// A dialog answers success for content with a link, an error otherwise.
package com.facebook.internal;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * registerCallback ignores the callback manager here and answers directly, whereas the SDK routes
 * the result through it.
 */
public abstract class FacebookDialogBase {
    private FacebookCallback<Sharer.Result> callback;

    protected FacebookDialogBase(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        FacebookSdk.post(() -> {
            if (content.getContentUrl() != null && content.getContentUrl().getScheme() != null) {
                callback.onSuccess(new Sharer.Result(null));
            } else {
                callback.onError(new FacebookException("No link to share"));
            }
        });
    }
}
