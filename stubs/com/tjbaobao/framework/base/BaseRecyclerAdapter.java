// Stand-in replacement for the TJ framework's BaseRecyclerAdapter, written from this app's callers.
package com.tjbaobao.framework.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.tjbaobao.framework.ui.BaseRecyclerView;

import java.util.List;

public abstract class BaseRecyclerAdapter<Info> extends RecyclerView.Adapter<BaseRecyclerView.BaseViewHolder> {
    private final List<? extends Info> infoList;
    private final int itemLayout;
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(List<? extends Info> infoList, @LayoutRes int itemLayout) {
        this.infoList = infoList;
        this.itemLayout = itemLayout;
    }

    @Override
    public BaseRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return onGetHolder(view, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseRecyclerView.BaseViewHolder holder, int position) {
        Info info = infoList.get(position);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onItemClick(holder, info, position);
        });
        onBindViewHolder(holder, info, position);
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public <Holder extends BaseRecyclerView.BaseViewHolder> void setOnItemClickListener(OnItemClickListener<Holder, Info> listener) {
        this.onItemClickListener = listener;
    }

    protected abstract void onBindViewHolder(BaseRecyclerView.BaseViewHolder holder, Info info, int position);

    protected abstract BaseRecyclerView.BaseViewHolder onGetHolder(View view, int viewType);

    public interface OnItemClickListener<Holder, Info> {
        void onItemClick(Holder holder, Info info, int position);
    }
}
