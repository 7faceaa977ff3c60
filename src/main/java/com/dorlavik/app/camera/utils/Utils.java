/*
 * Static helpers that share no state and can be called in any order: one infers the device's
 * natural orientation by comparing screen rotation with the reported configuration orientation,
 * one maps a URL's extension to a MIME type, one converts dp to pixels.
 */
package com.dorlavik.app.camera.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

public class Utils {

    public static int getDeviceDefaultOrientation(Context context) {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Configuration config = context.getResources().getConfiguration();

        int rotation = windowManager.getDefaultDisplay().getRotation();

        // A landscape configuration at rotation 0 or 180, or a portrait configuration at rotation
        // 90 or 270, means the unrotated device is landscape. For example, rotation 90 with a
        // portrait configuration returns landscape, and every other combination returns portrait.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }


    public static String getMimeType(String url) {

        // A URL with no extension returns "", while an extension with no known mapping gives the
        // lookup's null, so callers can get either value.
        String mimeType = "";
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (!TextUtils.isEmpty(extension)) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } else {
            // retry without whitespace, which makes the extension lookup fail
            extension = MimeTypeMap.getFileExtensionFromUrl(url.replaceAll("\\s+", ""));
            if (!TextUtils.isEmpty(extension)) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }

        }
        return mimeType;
    }

    public static int convertDipToPixels(Context context, int dp) {
        Resources resources = context.getResources();
        // The float result is truncated, so 1.5 density with 3 dp gives 4 px and 1 dp at 0.75
        // density gives 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

}
