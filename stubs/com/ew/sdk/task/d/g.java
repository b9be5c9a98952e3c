// Stand-in for the bundled SDK's obfuscated task statistics (com.ew.sdk.task.d.g): the SDK sends
// these events to its server; no server here, so they go nowhere.
package com.ew.sdk.task.d;

import java.util.ArrayList;

public class g {
    private static final g INSTANCE = new g();

    public static g a() {
        return INSTANCE;
    }

    public void a(ArrayList tasks) { }

    public void a(com.ew.sdk.task.b.a task) { }

    public void a(com.ew.sdk.task.b.a task, String page) { }

    public void b() { }

    public void b(com.ew.sdk.task.b.a task) { }

    public void b(com.ew.sdk.task.b.a task, String page) { }
}
