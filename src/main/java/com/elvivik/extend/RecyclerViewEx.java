/*
 * Wraps any adapter set on it so the header views come first, then the inner adapter's rows or,
 * when it has none and an empty view is set, that one view. The wrapper reads the header list and
 * the empty view live. Either one added before setAdapter is picked up then, and one added after
 * refreshes the list. A scroll that comes to rest on the last wrapped position asks the listener
 * for more.
 */
package com.elvivik.extend;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * RecyclerView with header views above the adapter's rows, an empty view shown when the adapter
 * has no rows, and a listener asked to load or to load more.
 */
public class RecyclerViewEx extends RecyclerView {

    public interface LoadingListener {
        void onLoad();
        void onMore();
    }

    // View types of the wrapper's own rows: header i is HEADER_TYPE - i.
    private static final int EMPTY_TYPE = -1;
    /**
     * Header 0 is -1000 and header 2 is -1002. The inner adapter's own view types must avoid -1
     * and everything at or below -1000, or its rows would be taken for the wrapper's.
     */
    private static final int HEADER_TYPE = -1000;

    private final ArrayList<View> headerViews = new ArrayList<>();
    private View emptyView;
    private LoadingListener loadingListener;
    private boolean loadingMoreEnabled = true;
    private WrapAdapter wrapAdapter;

    public RecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    public void setEmptyView(View view) {
        emptyView = view;
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    /** Asks the listener to load the list. */
    public void refresh() {
        if (loadingListener != null) loadingListener.onLoad();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A null adapter clears the list and leaves no wrapper.
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Reaching the last row asks for more when loading more is on.
        if (state == SCROLL_STATE_IDLE && loadingMoreEnabled && loadingListener != null
                && getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition()
                == wrapAdapter.getItemCount() - 1) {
            // With one header and ten rows the wrapper counts 11, so onMore fires once position 10
            // is visible. Headers and the empty view count too. It fires again on every rest at
            // the end, since nothing here tracks a load in progress.
            loadingListener.onMore();
        }
    }

    /** Puts the headers, then the adapter's rows or the empty view; positions handed on count rows only. */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> adapter;

        @SuppressWarnings("unchecked")
        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            // Only onChanged is forwarded. Range notices such as notifyItemInserted do not reach
            // the wrapper, so the inner adapter must call notifyDataSetChanged for the list to
            // update.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        private boolean showsEmpty() {
            return emptyView != null && adapter.getItemCount() == 0;
        }

        @Override
        public int getItemCount() {
            // One header and no rows count 2 with an empty view set and 1 without. One header and
            // five rows count 6.
            return headerViews.size() + (showsEmpty() ? 1 : adapter.getItemCount());
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerViews.size()) return HEADER_TYPE - position;
            if (showsEmpty()) return EMPTY_TYPE;
            return adapter.getItemViewType(position - headerViews.size());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == EMPTY_TYPE) return new ViewHolder(emptyView) { };
            // HEADER_TYPE - viewType turns -1002 back into index 2. Each header type always wraps
            // the same View object.
            if (viewType <= HEADER_TYPE) return new ViewHolder(headerViews.get(HEADER_TYPE - viewType)) { };
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Header and empty-view holders are left unbound.
            if (position >= headerViews.size() && !showsEmpty())
                adapter.onBindViewHolder(holder, position - headerViews.size());
        }
    }
}
