// Stand-in for SafeDK ad monitoring: it watches ad clicks; here nothing is watched.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;

public class BrandSafetyUtils {
    public static void detectAdClick(Intent intent, String packageName) {
    }
}
