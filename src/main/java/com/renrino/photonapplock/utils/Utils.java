package com.renrino.photonapplock.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.app.ActivityUnlockSolve;
import com.renrino.photonapplock.data.MyData;

public class Utils {
    public static final boolean isDebug = false;
    // Placeholders: the ad network's real app id and key are not part of the source.
    public static final String tapjoyId = "TAPJOY_APP_ID";
    public static final String tapjoySecret = "TAPJOY_SECRET_KEY";

    /** Screen width, in dp, that the layouts' text sizes are made for. */
    static final float DESIGN_WIDTH_DP = 360f;

    static final int[] THEMES = {R.style.Theme0, R.style.Theme1, R.style.Theme2, R.style.Theme3,
            R.style.Theme4, R.style.Theme5, R.style.Theme6, R.style.Theme7};
    // Theme 0 has no background image.
    static final int[] THEME_IMAGES = {0, R.drawable.theme1, R.drawable.theme2, R.drawable.theme3,
            R.drawable.theme4, R.drawable.theme5, R.drawable.theme6, R.drawable.theme7};

    public static boolean isMyServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matched by class name. On newer Android, getRunningServices reports only the caller's
        // own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ServiceLock.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while usage access is not granted. The rule is the one the usage stats service applies:
     * the app op decides, and at its default mode the PACKAGE_USAGE_STATS permission does.
     */
    public static boolean needToActivatePermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName());
        if (mode == AppOpsManager.MODE_DEFAULT) {
            return context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS)
                    != PackageManager.PERMISSION_GRANTED;
        }
        return mode != AppOpsManager.MODE_ALLOWED;
    }

    /** Shrinks the text in proportion on screens narrower than the layouts are made for. */
    public static void resizeTextView(TextView textView) {
        DisplayMetrics dm = textView.getResources().getDisplayMetrics();
        // On a 320 dp wide screen, 18 px text becomes 18 * 320 / 360 = 16 px.
        float widthDp = dm.widthPixels / dm.density;
        // Text is never enlarged. Each call scales the current size again, so a view must be
        // passed only once.
        if (widthDp < DESIGN_WIDTH_DP) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    textView.getTextSize() * widthDp / DESIGN_WIDTH_DP);
        }
    }

    public static void sendFeedback(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject));
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, ActivityUnlockSolve.ASK_FEEDBACK_REQUEST);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static int getColorFromIndex(Context context, int index) {
        TypedArray colors = context.getResources().obtainTypedArray(R.array.profile_colors);
        // An undefined entry yields 0. The color is read before recycle, because the array must
        // not be used afterwards.
        int color = colors.getColor(index, 0);
        colors.recycle();
        return color;
    }

    public static int getColorFromProfile(Context context, String id) {
        return getColorFromIndex(context, MyData.getUserProfileIndex(id));
    }

    public static int getThemeIdentifierFromIndex(Context context, int index) {
        // The index must be 0 to 7. Any other value throws ArrayIndexOutOfBoundsException.
        return THEMES[index];
    }

    /** The theme's background image drawn at the screen's size. */
    public static Drawable getThemeImageFromIndexFitScreen(Context context, int index) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Only indices 1 to 7 name an image. Entry 0 is not a drawable resource.
        Drawable image = context.getDrawable(THEME_IMAGES[index]);
        // A full-screen ARGB_8888 bitmap takes 4 bytes per pixel, so 1080 x 1920 is about 8.3 MB
        // per call.
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        image.setBounds(0, 0, dm.widthPixels, dm.heightPixels);
        image.draw(new Canvas(bitmap));
        return new BitmapDrawable(res, bitmap);
    }

    public static void setFocusAndEnableKeyboard(Context context, final EditText editText, String text) {
        editText.setText(text);
        // Puts the cursor after the given text.
        editText.setSelection(editText.getText().length());
        editText.requestFocus();
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Posted, because the field may not be attached to a window yet (dialogs call this
        // while creating their view).
        editText.post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
