/*
 * Callback interface with one no-argument method, onLoadMore, for the handler to implement.
 */
package com.fennevia.app.automarket.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
