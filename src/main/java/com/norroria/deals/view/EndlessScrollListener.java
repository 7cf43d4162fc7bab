package com.norroria.deals.view;

import android.widget.AbsListView;

/**
 * Asks for the next page, from page 1 on, when the list is scrolled near its end. It waits for
 * the list to hold items, and after each call for the list to grow.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 2;
    private int currentPage = 0;
    private int previousTotal = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > previousTotal && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            previousTotal = totalItemCount;
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
