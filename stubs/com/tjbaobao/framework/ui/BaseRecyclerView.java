// Stand-in replacement for the TJ framework's BaseRecyclerView, written from this app's callers.
package com.tjbaobao.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BaseRecyclerView extends RecyclerView {
    public BaseRecyclerView(Context context) {
        super(context);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toListView(int orientation, boolean reverse) {
        setLayoutManager(new LinearLayoutManager(getContext(), orientation, reverse));
    }

    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View view) {
            super(view);
            onInitView(view);
        }

        protected abstract void onInitView(View view);
    }
}
