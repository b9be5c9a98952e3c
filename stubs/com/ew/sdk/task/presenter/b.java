// Stand-in for the bundled SDK's obfuscated task cache (com.ew.sdk.task.presenter.b): flows and
// tasks by location, in plain maps.
package com.ew.sdk.task.presenter;

import com.ew.sdk.task.a.a;

import java.util.HashMap;

public class b {
    private static final b INSTANCE = new b();
    public final HashMap<String, a> flows = new HashMap<>();
    public final HashMap<String, com.ew.sdk.task.b.a> tasks = new HashMap<>();

    public static b a() {
        return INSTANCE;
    }

    public a a(String location) {
        return flows.get(location);
    }

    public void a(String location, a flow) {
        flows.put(location, flow);
    }

    public void a(com.ew.sdk.task.b.a task, String location) {
        tasks.put(location, task);
    }
}
