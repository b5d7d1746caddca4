// Stand-in for com.jh.circularlist: the adapter that hands its item views to a CircularListView.
package com.jh.circularlist;

import android.view.View;

import java.util.ArrayList;

public abstract class CircularAdapter {
    private CircularListView listView;

    public abstract ArrayList<View> getAllViews();

    public abstract int getCount();

    public abstract View getItemAt(int pos);

    public abstract void addItem(View view);

    public abstract void removeItemAt(int pos);

    void setListView(CircularListView listView) {
        this.listView = listView;
    }

    public void notifyItemChange() {
        if (listView != null) {
            listView.updateItems();
        }
    }
}
