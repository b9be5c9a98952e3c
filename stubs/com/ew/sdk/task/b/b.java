// Stand-in for the bundled SDK's obfuscated task rule (com.ew.sdk.task.b.b): plain fields; rewards
// is the amount util.d.a(task, rule, info) gives.
package com.ew.sdk.task.b;

public class b {
    public boolean showRule;
    public String detailTemplet;
    public String rewardsName;
    public String detailCopy;
    public int rewards;

    public boolean isShowRule() {
        return showRule;
    }

    public String getDetailTemplet() {
        return detailTemplet;
    }

    public String getRewardsName() {
        return rewardsName;
    }

    public String getDetailCopy() {
        return detailCopy;
    }
}
