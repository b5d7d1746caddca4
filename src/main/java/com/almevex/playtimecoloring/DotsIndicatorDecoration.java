/*
 * Paints page dots over a horizontal RecyclerView after its items are drawn, inside a strip it
 * reserves below every item. onDrawOver centres one dot per adapter item and asks getActivePage
 * which dot to highlight. getActivePage reads the position from the list's LinearLayoutManager.
 */
package com.almevex.playtimecoloring;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws one dot per page (adapter item) of a horizontal row below its items, the page shown
 * most in the active colour.
 */
public class DotsIndicatorDecoration extends RecyclerView.ItemDecoration {

    private final int radius;
    private final int padding;
    private final int dotsHeight;
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotsIndicatorDecoration(int radius, int padding, int dotsHeight, int colorInactive, int colorActive) {
        this.radius = radius;
        this.padding = padding;
        this.dotsHeight = dotsHeight;
        inactivePaint.setColor(colorInactive);
        activePaint.setColor(colorActive);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int count = parent.getAdapter().getItemCount();
        // Dots are spaced by padding and centred under the row.
        float x = (parent.getWidth() - (2 * radius * count + padding * (count - 1))) / 2f + radius;
        // Centred vertically in the bottom strip that getItemOffsets reserves.
        float y = parent.getHeight() - dotsHeight / 2f;
        int active = getActivePage(parent);
        for (int i = 0; i < count; i++) {
            c.drawCircle(x, y, radius, i == active ? activePaint : inactivePaint);
            x += 2 * radius + padding;
        }
    }

    /**
     * The first visible page, or the next one once the first is scrolled more than half out.
     */
    private int getActivePage(RecyclerView parent) {
        // With no items the first visible position is RecyclerView.NO_POSITION, no view is found,
        // and no dot index matches it.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View view = layoutManager.findViewByPosition(position);
        // Example: if pages are 1000 px wide and the first one's right edge is at 400, the second
        // page counts as active.
        if (view != null && view.getRight() < view.getWidth() / 2) {
            position++;
        }
        return position;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Every item gets the strip, so the dots never overlap item content.
        outRect.bottom = dotsHeight;
    }
}
