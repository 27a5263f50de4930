// Stand-in for the Facebook SDK (a sign-in service): see com.facebook.FacebookSdk.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;

/**
 * No canShow here, unlike the SDK's MessageDialog.
 */
public class MessageDialog extends FacebookDialogBase {
    public MessageDialog(Activity activity) {
        super(activity);
    }
}
