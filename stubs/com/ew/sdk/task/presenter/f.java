// Stand-in for the bundled SDK's obfuscated task list presenter (com.ew.sdk.task.presenter.f): the
// flag the list sets; b() is its resume hook, with nothing to refresh without the SDK's server.
package com.ew.sdk.task.presenter;

public class f {
    private static final f INSTANCE = new f();
    public boolean a;

    public static f a() {
        return INSTANCE;
    }

    public void a(boolean value) {
        a = value;
    }

    public void b() { }
}
