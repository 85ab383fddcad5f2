/*
 * Callback contract with a single no-argument hook, onLoadMore, for implementers.
 */
package com.britetra.vertex.Utility.Interface;

public interface OnLoadMoreListener {
    void onLoadMore();
}
