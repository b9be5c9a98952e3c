// Stand-in for the bundled SDK's obfuscated task flow (com.ew.sdk.task.a.a): the task it carries.
package com.ew.sdk.task.a;

public class a {
    private com.ew.sdk.task.b.a task;

    public com.ew.sdk.task.b.a getTask() {
        return task;
    }

    public void setTask(com.ew.sdk.task.b.a task) {
        this.task = task;
    }
}
