// Stand-in for the bundled SDK's obfuscated JS-bridge module (com.ew.sdk.a.b.i): a module gives
// the name the task pages call it by.
package com.ew.sdk.a.b;

public interface i {
    String getModuleName();
}
