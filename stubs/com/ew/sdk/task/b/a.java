// Stand-in for the bundled SDK's obfuscated task (com.ew.sdk.task.b.a): plain fields; rule is the
// task's rule that util.d.a(task) hands out.
package com.ew.sdk.task.b;

import com.ew.sdk.task.util.c;

public class a {
    public String id;
    public b rule;
    public String showLocationType;
    public String enterType;
    public boolean bannerPopWindow;
    public c taskState;

    public String getId() {
        return id;
    }

    public void setShowLocationType(String showLocationType) {
        this.showLocationType = showLocationType;
    }

    public void setEnterType(String enterType) {
        this.enterType = enterType;
    }

    public void setBannerPopWindow(boolean bannerPopWindow) {
        this.bannerPopWindow = bannerPopWindow;
    }

    public void setTaskState(c taskState) {
        this.taskState = taskState;
    }
}
