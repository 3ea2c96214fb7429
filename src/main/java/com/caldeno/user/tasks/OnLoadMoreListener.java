package com.caldeno.user.tasks;

/**
 * Told when a list has scrolled to its end and the next page should be loaded.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
