package com.dorlavik.app.utils;

import android.content.Context;
import android.widget.Toast;

public class Helper {

    /**
     * Shows a toast, long when isLong is true, else short.
     */
    public static void toast(Context context, String message, boolean isLong) {
        // Toast shows UI, so call this from the main thread.
        Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
