// Stand-in for the bundled SDK's obfuscated task broadcast handler (com.ew.sdk.task.service.a):
// keeps the intent handed on.
package com.ew.sdk.task.service;

import android.content.Intent;

public class a {
    private static final a INSTANCE = new a();
    public Intent intent;

    public static a a() {
        return INSTANCE;
    }

    public void a(Intent intent) {
        this.intent = intent;
    }
}
