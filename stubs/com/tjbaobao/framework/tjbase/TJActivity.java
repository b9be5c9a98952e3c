// Stand-in replacement for the TJ framework's TJActivity, written from this app's callers.
package com.tjbaobao.framework.tjbase;

import android.os.Bundle;

import com.tjbaobao.framework.base.BaseActivity;
import com.tjbaobao.framework.ui.BaseTitleBar;

public abstract class TJActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInitValues(savedInstanceState);
        onInitTitleBar(new BaseTitleBar(this));
        onInitView();
        onLoadData();
    }

    protected void onInitValues(Bundle savedInstanceState) {
    }

    protected abstract void onInitTitleBar(BaseTitleBar titleBar);

    protected abstract void onInitView();

    protected abstract void onLoadData();
}
