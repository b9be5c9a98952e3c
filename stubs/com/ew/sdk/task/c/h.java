// Stand-in for the bundled SDK's obfuscated task texts (com.ew.sdk.task.c.h): the words the task
// screens show, from res/values/ew_task.xml.
package com.ew.sdk.task.c;

import com.ew.sdk.R;
import com.ew.sdk.a.f;

public class h {
    private static final h INSTANCE = new h();

    public static h a() {
        return INSTANCE;
    }

    private static String s(int id) {
        return f.a.getString(id);
    }

    public String d() {
        return s(R.string.ew_task_earn_rewards);
    }

    public String h() {
        return s(R.string.ew_task_ok);
    }

    public String i() {
        return s(R.string.ew_task_congratulations);
    }

    public String j() {
        return s(R.string.ew_task_rewards_prefix);
    }

    public String k() {
        return s(R.string.ew_task_copied);
    }

    public String l() {
        return s(R.string.ew_task_head_detail);
    }

    public String m() {
        return s(R.string.ew_task_copy);
    }

    public String n() {
        return s(R.string.ew_task_head_title);
    }
}
