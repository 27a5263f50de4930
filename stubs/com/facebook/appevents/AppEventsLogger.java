// Stand-in for the Facebook SDK (a sign-in service): see com.facebook.FacebookSdk.
// An app event is printed and kept in logged.
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> logged = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        System.out.println("facebook app event <- " + eventName);
        logged.add(eventName);
    }
}
