/*
 * Builds one swatch view per colour for a circular list and serves those views through the
 * CircularAdapter methods.
 */
package com.almevex.playtimecoloring.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.jh.circularlist.CircularAdapter;
import com.almevex.playtimecoloring.Global;
import com.almevex.playtimecoloring.R;

import java.util.ArrayList;

public class CircularItemAdapter extends CircularAdapter {

    /**
     * getAllViews returns this list itself, so callers see later additions and removals.
     */
    private ArrayList<View> mItemViews;

    public CircularItemAdapter(final LayoutInflater layoutInflater, ArrayList<Integer> list, Context context, int typePaint) {
        mItemViews = new ArrayList<>();
        // init item views
        for (int i = 0; i < list.size(); i++) {
            final View itemView = layoutInflater.inflate(R.layout.item_color_palette_list, null);

            int color = list.get(i);
            ImageView view = itemView.findViewById(R.id.color_iv);

            // typePaint 0 picks the ic_color drawable and any other value bg_color; the colour
            // then tints that drawable through a MULTIPLY filter.
            if (typePaint == 0) {
                view.setImageResource(R.drawable.ic_color);
            } else {
                view.setImageResource(R.drawable.bg_color);
            }

            view.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

            ImageView lock = itemView.findViewById(R.id.lock);

            // Without a subscription, the first three colours (indices 0 to 2) stay unlocked and
            // every later one shows the lock.
            if (!Global.getSubscription(context) && i>2){
                lock.setVisibility(View.VISIBLE);
            }else{
                lock.setVisibility(View.GONE);
            }

            mItemViews.add(itemView);
        }
    }

    @Override
    public void addItem(View view) {
        mItemViews.add(view);
        notifyItemChange();
    }

    @Override
    public void removeItemAt(int pos) {
        // Only an empty list is skipped; pos must still be a valid index.
        if (mItemViews.size() > 0) {
            mItemViews.remove(pos);
            notifyItemChange();
        }
    }

    @Override
    public ArrayList<View> getAllViews() {
        return mItemViews;
    }

    @Override
    public int getCount() {
        return mItemViews.size();
    }

    @Override
    public View getItemAt(int pos) {
        return mItemViews.get(pos);
    }
}
