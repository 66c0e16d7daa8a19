/*
 * Triggers load-more. A scroll listener fires when the user scrolls down and the last visible item
 * is within two of the end. It shows the listener's load-more view and asks for the next page. Two
 * flags gate this: allowAddPage turns paging on, and startAddingPage blocks repeats until the
 * owner clears it. resetPaging also zeroes the page counter.
 */
package com.zensarel.radiofmapp.ypylibs.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import unnamed.LoadMoreCallback;

/**
 * A RecyclerView that asks its listener for the next page when scrolled near the end.
 */
public class YPYRecyclerView extends RecyclerView {

    public interface OnDBListViewListener extends LoadMoreCallback {
        void showLoadMoreView();

        void hideLoadMoreView();
    }

    private OnDBListViewListener listener;
    private int currentPage;
    private boolean allowAddPage;
    /**
     * Set when a load starts and cleared only by setStartAddingPage or resetPaging. Until it is
     * cleared, no further page is requested.
     */
    private boolean startAddingPage;

    public YPYRecyclerView(Context context) {
        this(context, null);
    }

    public YPYRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 limits this to downward scrolls, so layout passes with dy 0 and upward
                // scrolls never start a load.
                if (dy > 0 && listener != null && allowAddPage && !startAddingPage && isNearEnd()) {
                    startAddingPage = true;
                    listener.showLoadMoreView();
                    listener.onLoadMore();
                }
            }
        });
    }

    private boolean isNearEnd() {
        LayoutManager manager = getLayoutManager();
        // Stays -1 with no visible item or an unsupported layout manager. The check can then pass
        // only when there is at most one item.
        int last = -1;
        if (manager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
        }
        // Example: with 20 items, a last visible position of 18 or 19 passes and 17 does not. For
        // staggered grids the largest span position is used.
        return manager != null && last >= manager.getItemCount() - 2;
    }

    public void setOnDBListViewListener(OnDBListViewListener listener) {
        this.listener = listener;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setAllowAddPage(boolean allowAddPage) {
        this.allowAddPage = allowAddPage;
    }

    public void setStartAddingPage(boolean startAddingPage) {
        this.startAddingPage = startAddingPage;
    }

    public void resetPaging(boolean allowAddPage) {
        this.allowAddPage = allowAddPage;
        currentPage = 0;
        startAddingPage = false;
    }
}
