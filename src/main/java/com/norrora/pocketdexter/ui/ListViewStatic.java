package com.norrora.pocketdexter.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Simple {@link ListView} implementation that measures its full height,
 * for use inside a scrolling parent.
 */
public final class ListViewStatic extends ListView {
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The mode is AT_MOST with a huge size,
        // so every row is measured. The shift keeps that size inside the MeasureSpec size field.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        android.view.ViewGroup.LayoutParams params = this.getLayoutParams();
        // Pinning the layout height to the full content height lets a scrolling parent scroll the
        // whole list.
        params.height = this.getMeasuredHeight();
    }

    public ListViewStatic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
