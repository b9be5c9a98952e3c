// Stand-in for the bundled SDK's obfuscated task page flags (com.ew.sdk.task.c.c): plain fields,
// each named after the accessor that sets or reads it.
package com.ew.sdk.task.c;

public class c {
    private static final c INSTANCE = new c();
    public boolean a;
    public boolean b;
    public boolean c;
    public boolean e;
    public boolean f;
    public boolean h;

    public static c a() {
        return INSTANCE;
    }

    public void a(boolean value) {
        a = value;
    }

    public void b(boolean value) {
        b = value;
    }

    public boolean c() {
        return c;
    }

    public boolean e() {
        return e;
    }

    public boolean f() {
        return f;
    }

    public void f(boolean value) {
        f = value;
    }

    public boolean h() {
        return h;
    }
}
