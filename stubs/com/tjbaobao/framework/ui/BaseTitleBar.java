// Stand-in replacement for the TJ framework's BaseTitleBar, written from this app's callers
// (they only receive it in TJActivity.onInitTitleBar).
package com.tjbaobao.framework.ui;

import android.content.Context;
import android.view.View;

public class BaseTitleBar extends View {
    public BaseTitleBar(Context context) {
        super(context);
    }
}
