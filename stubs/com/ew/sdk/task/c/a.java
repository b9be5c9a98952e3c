// Stand-in for the bundled SDK's obfuscated task session state (com.ew.sdk.task.c.a): plain fields,
// each named after the accessor that sets or reads it (aFlag for a(boolean), aLocation for a(String)).
package com.ew.sdk.task.c;

public class a {
    private static final a INSTANCE = new a();
    public boolean aFlag;
    public String aLocation;
    public String c;
    public boolean d;
    public boolean e;
    public String f;
    public String g;
    public String h;
    public String i;
    public boolean l;
    public boolean s;

    public static a a() {
        return INSTANCE;
    }

    public void a(boolean value) {
        aFlag = value;
    }

    public void a(String location) {
        aLocation = location;
    }

    public String c() {
        return c;
    }

    public void d(boolean value) {
        d = value;
    }

    public void e(boolean value) {
        e = value;
    }

    public String f() {
        return f;
    }

    public void f(String value) {
        f = value;
    }

    public String g() {
        return g;
    }

    public void g(String value) {
        g = value;
    }

    public String h() {
        return h;
    }

    public String i() {
        return i;
    }

    public boolean l() {
        return l;
    }

    public boolean s() {
        return s;
    }
}
