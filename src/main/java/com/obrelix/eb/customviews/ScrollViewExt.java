/*
 * Forwards each onScrollChanged to an optional listener after the normal scroll handling, passing
 * the new and old horizontal and vertical offsets.
 */
package com.obrelix.eb.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.obrelix.eb.listener.ScrollViewListener;

/**
 * Scroll view that reports every scroll change to a {@link ScrollViewListener}.
 */
public class ScrollViewExt extends ScrollView {

    private ScrollViewListener scrollViewListener;

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Without a listener this behaves like a plain ScrollView; setting null again detaches the
        // listener.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
