// Stand-in for com.jh.circularlist: a view that lays its adapter's item views on a circle and reports taps.
package com.jh.circularlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CircularListView extends FrameLayout {
    private CircularAdapter adapter;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public CircularListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(CircularAdapter adapter) {
        this.adapter = adapter;
        adapter.setListView(this);
        updateItems();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    void updateItems() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View item = adapter.getItemAt(i);
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            });
            addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        float centerX = (right - left) / 2f;
        float centerY = (bottom - top) / 2f;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            float radius = Math.min(centerX, centerY) - Math.max(width, height) / 2f;
            double angle = 2 * Math.PI * i / count - Math.PI / 2;
            int x = Math.round(centerX + (float) (radius * Math.cos(angle)) - width / 2f);
            int y = Math.round(centerY + (float) (radius * Math.sin(angle)) - height / 2f);
            child.layout(x, y, x + width, y + height);
        }
    }
}
