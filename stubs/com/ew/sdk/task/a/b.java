// Stand-in for the bundled SDK's obfuscated task flow factory (com.ew.sdk.task.a.b): a plain flow
// for a task, none without a task.
package com.ew.sdk.task.a;

public class b {
    public static a a(com.ew.sdk.task.b.a task) {
        return task == null ? null : new a();
    }
}
