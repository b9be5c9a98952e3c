// Stand-in for the bundled SDK's obfuscated task settings store (com.ew.sdk.task.d.a): values by key.
package com.ew.sdk.task.d;

import java.util.HashMap;

public class a {
    private static final a INSTANCE = new a();
    public final HashMap<String, String> values = new HashMap<>();

    public static a a() {
        return INSTANCE;
    }

    public String a(String key) {
        return values.get(key);
    }
}
