// Stand-in for the bundled SDK's obfuscated start-up helper (com.ew.sdk.a.f): keeps the application.
package com.ew.sdk.a;

import android.app.Application;

public class f {
    public static Application a;

    public static void m(Application application) {
        a = application;
    }
}
