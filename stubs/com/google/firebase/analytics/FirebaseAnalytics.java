// Stand-in for Firebase Analytics (needs Google Play services and Google's servers): logEvent
// prints the event and its params and keeps them in logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    public static final List<Pair<String, Bundle>> logged = new ArrayList<>();

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        System.out.println("analytics <- " + name + " " + params);
        logged.add(new Pair<>(name, params));
    }
}
