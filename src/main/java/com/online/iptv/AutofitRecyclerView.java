/*
 * RecyclerView that lays items out in a grid whose column count follows the measured width. Each
 * constructor reads an optional columnWidth attribute and installs a one-span GridLayoutManager.
 * Each measure pass then recomputes the span count from the width, and without a positive
 * columnWidth the grid stays at one column.
 */
package com.online.iptv;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class AutofitRecyclerView extends RecyclerView {
    private int columnWidth = -1;
    private GridLayoutManager gridLayoutManager;

    public AutofitRecyclerView(Context context) {
        super(context);
        setup(context, null);
    }

    public AutofitRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setup(context, attributeSet);
    }

    public AutofitRecyclerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setup(context, attributeSet);
    }

    private void setup(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray attributes = context.obtainStyledAttributes(attributeSet, new int[]{android.R.attr.columnWidth});
            // Defaults to -1 when the attribute is missing, which keeps the span count fixed at 1.
            this.columnWidth = attributes.getDimensionPixelSize(0, -1);
            attributes.recycle();
        }
        this.gridLayoutManager = new GridLayoutManager(getContext(), 1);
        setLayoutManager(this.gridLayoutManager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The width is read after super.onMeasure so it reflects this pass.
        super.onMeasure(widthSpec, heightSpec);
        if (this.columnWidth > 0) {
            // Integer division rounds down and max keeps at least one span: width 1000 with
            // columns of 300 gives 3 spans, and width 200 gives 0, which becomes 1.
            this.gridLayoutManager.setSpanCount(Math.max(1, getMeasuredWidth() / this.columnWidth));
        }
    }
}
