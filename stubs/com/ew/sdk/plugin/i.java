// Stand-in for the bundled SDK's obfuscated shared state (com.ew.sdk.plugin.i): the main-thread
// handler and the activity now in front.
package com.ew.sdk.plugin;

import android.app.Activity;
import android.os.Handler;

public class i {
    public static Handler a;
    public static Activity b;
}
