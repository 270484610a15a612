/*
 * Stand-in for the Tapjoy ad network SDK, which no registry serves here. It connects to nothing:
 * requestTapjoyConnect only logs the request, and getDisplayAd hands out a plain placeholder view
 * labelled as an ad.
 */
package com.tapjoy;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TapjoyConnect {

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        Log.d("TapjoyConnect", "connect requested for app " + appId);
    }

    /** A fresh placeholder ad view each call. */
    public static View getDisplayAd(Context context) {
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(Color.rgb(255, 224, 130));
        ad.setMinHeight(120);
        return ad;
    }
}
