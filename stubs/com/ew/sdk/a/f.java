// Stand-in for the bundled SDK's obfuscated start-up helper (com.ew.sdk.a.f): keeps the application;
// dp to px, and whether the screen is a tablet's (large or bigger).
package com.ew.sdk.a;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public class f {
    public static Application a;

    public static void m(Application application) {
        a = application;
    }

    public static int a(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean i(Activity activity) {
        return (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
