/*
 * Reads /proc/<pid>/status once, when built, and pulls the process UID from its "Uid:" line.
 */
package com.ew.sdk.task.util.processutil;

import android.text.TextUtils;

/**
 * 进程状态类
 */
public final class Status extends ProcFile {
    private Status(String path) {
        super(path);
    }

    public static Status get(int pid) {
        return new Status(String.format("/proc/%d/status", pid));
    }

    private String getUidLine() {
        String[] lines = content.split("\n");
        for (String line : lines) {
            if (line.startsWith("Uid" + ":")) {
                return line.split("Uid" + ":")[1].trim();
            }
        }
        return null;
    }

    /**
     * Takes the first whitespace-separated field after "Uid:", so "10123 10123 10123 10123" gives
     * 10123; a missing line or a parse failure returns -1.
     */
    public int getUid() {
        try {
            String uidLine = getUidLine();
            if (TextUtils.isEmpty(uidLine)) {
                return -1;
            }
            String[] uids = uidLine.split("\\s+");
            return Integer.parseInt(uids[0]);
        } catch (Exception e) {
            return -1;
        }
    }
}
