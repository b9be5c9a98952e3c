// Stand-in for the bundled SDK's obfuscated user reward info (com.ew.sdk.task.b.d), which the kept
// files only pass on.
package com.ew.sdk.task.b;

public class d {
}
