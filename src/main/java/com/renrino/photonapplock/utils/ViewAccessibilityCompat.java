/*
 * Passes an accessibility announcement straight to View.announceForAccessibility, with no checks
 * of its own.
 */
package com.renrino.photonapplock.utils;

import android.view.View;

public class ViewAccessibilityCompat {
    public static void announceForAccessibility(View view, CharSequence text) {
        view.announceForAccessibility(text);
    }
}
