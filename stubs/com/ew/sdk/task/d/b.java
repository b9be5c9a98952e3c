// Stand-in for the bundled SDK's obfuscated task data store (com.ew.sdk.task.d.b): flows by
// location, tasks by id, task data by location, the list's head attributes (null until stored)
// and the user's reward info, in plain fields.
package com.ew.sdk.task.d;

import com.ew.sdk.task.a.a;

import java.util.HashMap;

public class b {
    private static final b INSTANCE = new b();
    public final HashMap<String, a> flows = new HashMap<>();
    public final HashMap<String, com.ew.sdk.task.b.a> tasks = new HashMap<>();
    public final HashMap<String, String> taskData = new HashMap<>();
    public HashMap<String, String> headAttributes;
    public com.ew.sdk.task.b.d info;

    public static b a() {
        return INSTANCE;
    }

    public void a(String location, a flow) {
        flows.put(location, flow);
    }

    public a b(String location) {
        return flows.get(location);
    }

    public void a(com.ew.sdk.task.b.a task) {
        tasks.put(task.getId(), task);
    }

    public com.ew.sdk.task.b.a c(String id) {
        return tasks.get(id);
    }

    public String d(String location) {
        return taskData.get(location);
    }

    public com.ew.sdk.task.b.d d() {
        return info;
    }

    public HashMap<String, String> e() {
        return headAttributes;
    }
}
