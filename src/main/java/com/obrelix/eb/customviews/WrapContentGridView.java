/*
 * GridView that measures itself tall enough to show every row, instead of scrolling, when its
 * layout height is wrap_content. This lets it sit inside a scrolling parent. onMeasure replaces
 * only the height spec and leaves all other measuring to GridView.
 */
package com.obrelix.eb.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class WrapContentGridView extends GridView {

    public WrapContentGridView(Context context) {
        super(context);
    }

    public WrapContentGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapContentGridView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height spec is changed. The width spec passes through as it was given.
        super.onMeasure(widthMeasureSpec, expandSpec(heightMeasureSpec));
    }

    // With wrap_content the grid is measured at its full height instead of scrolling
    private int expandSpec(int heightSpec) {
        int height;
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the
            // largest size the spec can hold. AT_MOST with this size lets GridView report the
            // total height of its rows.
            height = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        else {
            height = heightSpec;
        }
        return height;
    }
}
