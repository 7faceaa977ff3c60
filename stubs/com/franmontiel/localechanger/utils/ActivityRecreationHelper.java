// Stand-in for LocaleChanger's ActivityRecreationHelper (com.franmontiel.localechanger.utils): recreates an activity
// so that it is built again with the current locale.
package com.franmontiel.localechanger.utils;

import android.app.Activity;

public class ActivityRecreationHelper {
    /** animate is accepted for the callers; the activity is recreated with the platform's own transition. */
    public static void recreate(Activity activity, boolean animate) {
        activity.recreate();
    }
}
