/*
 * Describes a running process by its pid and a name, and can be sent through a Parcel. The name is
 * read once from /proc/<pid>/cmdline and trimmed; when that read gives nothing, the comm value
 * from Stat is used instead. getCgroup and getStatus make new objects for the pid through
 * Cgroup.get and Status.get on every call.
 */
package com.ew.sdk.task.util.processutil;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.IOException;

/**
 * 应用进程类
 */
public class AndroidProcess implements Parcelable {

    public static final Creator<AndroidProcess> CREATOR = new a();

    public final int pid;
    public final String name;

    public AndroidProcess(int pid) {
        this.pid = pid;
        this.name = readName(pid);
    }

    /**
     * Reads the name before the pid, the same order writeToParcel writes them, so the two must
     * change together.
     */
    AndroidProcess(Parcel source) {
        name = source.readString();
        pid = source.readInt();
    }

    private static String readName(int pid) {
        String name = null;
        try {
            name = ProcFile
                    .readFile(String.format("/proc/%d/cmdline", pid))
                    .trim();
        } catch (Exception e) {
            // readFile passes IOException on unchecked; only that one is ignored here
            if (!(e instanceof IOException)) {
                throw e;
            }
        }
        // An empty cmdline, or an IOException that leaves name null, falls back to the comm value
        // from Stat.
        return TextUtils.isEmpty(name) ? Stat.get(pid).getComm() : name;
    }

    Cgroup getCgroup() {
        return Cgroup.get(pid);
    }

    Status getStatus() {
        return Status.get(pid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeInt(pid);
    }
}
