// Small stand-in replacement for EasyRefreshLayout (com.ajguan.library), written for this project; not the library's code.
package com.ajguan.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/** Pull-to-refresh from SwipeRefreshLayout, plus load-more when the inner RecyclerView reaches its end. */
public class EasyRefreshLayout extends SwipeRefreshLayout {
    public interface EasyEvent {
        void onLoadMore();

        void onRefreshing();
    }

    private final List<EasyEvent> events = new ArrayList<>();
    private LoadModel loadModel = LoadModel.COMMON_MODEL;
    private RecyclerView recyclerView;
    private boolean loadingMore;

    public EasyRefreshLayout(Context context) {
        this(context, null);
    }

    public EasyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(() -> {
            for (EasyEvent event : new ArrayList<>(events)) event.onRefreshing();
        });
    }

    public void addEasyEvent(EasyEvent event) {
        events.add(event);
    }

    public void autoRefresh() {
        setRefreshing(true);
        for (EasyEvent event : new ArrayList<>(events)) event.onRefreshing();
    }

    public void refreshComplete() {
        setRefreshing(false);
    }

    /**
     * Only clears the flag that blocks further loads; no load-more footer is shown or hidden here,
     * unlike the library, which shows a footer view while it loads more.
     */
    public void loadMoreComplete() {
        loadingMore = false;
    }

    public void setLoadMoreModel(LoadModel model) {
        loadModel = model;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (recyclerView != null) return;
        recyclerView = findList(child);
        if (recyclerView != null) recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (dy <= 0 || loadingMore || isRefreshing() || loadModel == LoadModel.NONE
                        || rv.canScrollVertically(1)) return;
                loadingMore = true;
                for (EasyEvent event : new ArrayList<>(events)) event.onLoadMore();
            }
        });
    }

    @Override
    public boolean canChildScrollUp() {
        return recyclerView != null ? recyclerView.canScrollVertically(-1) : super.canChildScrollUp();
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
