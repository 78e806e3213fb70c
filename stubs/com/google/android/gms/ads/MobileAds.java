// Stand-in for the Google Mobile Ads SDK, which is not served and whose ad service is not
// rebuilt here: it only keeps the app id that the app starts it with.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * The real MobileAds has no such field.
     */
    public static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
