/*
 * Drives an expandable help list from one flat list of DataBean rows: parent rows hold questions,
 * and an answer is a CHILD_ITEM row inserted right after its parent. The adapter keeps the list
 * reference passed in and edits that list in place, so the caller's list changes with each expand
 * and collapse. Each edit is followed by the matching notify calls, and each inserted child is
 * also added to, and later removed from, the static list in EncapsulationItem. After an expand,
 * the optional OnScrollListener receives the new row's position.
 */
package com.prirofen.asleep.view.mine.help.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirofen.asleep.R;
import com.prirofen.asleep.view.mine.help.model.DataBean;
import com.prirofen.asleep.view.mine.help.model.EncapsulationItem;

import java.util.List;

/**
 * Help list: tapping a question inserts its answer row below it, tapping again removes it.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private final List<DataBean> dataBeanList;
    /**
     * Optional; while it is null, expand does not scroll.
     */
    private OnScrollListener onScrollListener;

    public interface OnScrollListener {
        void scrollTo(int position);
    }

    public RecyclerAdapter(Context context, List<DataBean> dataBeanList) {
        this.inflater = LayoutInflater.from(context);
        this.dataBeanList = dataBeanList;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public int getItemViewType(int position) {
        return dataBeanList.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only CHILD_ITEM rows use the child layout; any other type gets the parent layout.
        if (viewType == DataBean.CHILD_ITEM) {
            return new ChildViewHolder(inflater.inflate(R.layout.item_help_child, parent, false));
        }
        return new ParentViewHolder(inflater.inflate(R.layout.item_help_parent, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final DataBean bean = dataBeanList.get(position);
        if (holder instanceof ChildViewHolder) {
            ((ChildViewHolder) holder).content.setText(bean.getChildLeftTxt());
            return;
        }
        final ParentViewHolder parentHolder = (ParentViewHolder) holder;
        parentHolder.title.setText(bean.getParentLeftTxt());
        // The arrow is turned 180 degrees on an expanded parent.
        parentHolder.arrow.setRotation(bean.isExpand() ? 180 : 0);
        parentHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because rows inserted or removed above shift
                // it after binding; NO_POSITION during a pending update is ignored.
                int pos = parentHolder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                if (bean.isExpand()) {
                    collapse(bean, pos);
                } else {
                    expand(bean, pos);
                }
            }
        });
    }

    private void expand(DataBean parent, int position) {
        // The answer text comes from the attached childBean when there is one, otherwise from the
        // parent's own childLeftTxt.
        DataBean source = parent.getChildBean() != null ? parent.getChildBean() : parent;
        DataBean child = new DataBean();
        // Each expand creates a new child object that carries the parent's ID.
        child.setID(parent.getID());
        child.setType(DataBean.CHILD_ITEM);
        child.setChildLeftTxt(source.getChildLeftTxt());
        parent.setExpand(true);
        dataBeanList.add(position + 1, child);
        EncapsulationItem.getListBeanData().add(child);
        // The parent is rebound so that its arrow turns, and the child is announced at position +
        // 1.
        notifyItemChanged(position);
        notifyItemInserted(position + 1);
        if (onScrollListener != null) {
            onScrollListener.scrollTo(position + 1);
        }
    }

    private void collapse(DataBean parent, int position) {
        parent.setExpand(false);
        // Removes a row only when the next one is a child, so a parent with no child below is just
        // rebound.
        if (position + 1 < dataBeanList.size()
                && dataBeanList.get(position + 1).getType() == DataBean.CHILD_ITEM) {
            // The object removed from the adapter list is the same one removed from the shared
            // static list.
            EncapsulationItem.getListBeanData().remove(dataBeanList.remove(position + 1));
            notifyItemRemoved(position + 1);
        }
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return dataBeanList.size();
    }

    static class ParentViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView arrow;

        ParentViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_help_parent);
            arrow = itemView.findViewById(R.id.iv_help_arrow);
        }
    }

    static class ChildViewHolder extends RecyclerView.ViewHolder {
        final TextView content;

        ChildViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.tv_help_child);
        }
    }
}
