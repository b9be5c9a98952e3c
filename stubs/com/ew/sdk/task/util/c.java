// Stand-in for the bundled SDK's obfuscated task state (com.ew.sdk.task.util.c).
package com.ew.sdk.task.util;

public enum c {
    RUNNING
}
