package com.obrelix.eb.listener;

import com.obrelix.eb.customviews.ScrollViewExt;

/**
 * Receives the scroll position of a {@link ScrollViewExt}.
 */
public interface ScrollViewListener {

    /**
     * x and y are the new scroll offsets, oldx and oldy the previous ones.
     */
    void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy);
}
