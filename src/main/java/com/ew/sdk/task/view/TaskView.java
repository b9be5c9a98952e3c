package com.ew.sdk.task.view;

/**
 * A task view that can show its task.
 */
public interface TaskView {
    void showTask();
}
