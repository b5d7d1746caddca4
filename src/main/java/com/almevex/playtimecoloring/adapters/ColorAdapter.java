/*
 * Shows a row of colour swatches and reports taps and long presses by position. Each item tints an
 * icon with its colour from colorList using MULTIPLY, and the icon is picked by typePaint. A tap
 * moves selectedPosition, redraws every item so only the new choice is enlarged, and then calls
 * listener. A long press calls longListener with the position and the item's vertical centre in
 * window coordinates.
 */
package com.almevex.playtimecoloring.adapters;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.almevex.playtimecoloring.R;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

    private final List<Integer> colorList;
    private final OnColorClick listener;
    private final OnColorLongClick longListener;
    /**
     * A value of 0 draws the ic_color icon; any other value draws bg_color.
     */
    private final int typePaint;
    /**
     * Holds the caller's value until the first tap. A value outside the list, such as -1, enlarges
     * no swatch.
     */
    private int selectedPosition;

    public interface OnColorClick {
        void click(int position);
    }

    public interface OnColorLongClick {
        void longClick(int position, int y);
    }

    public ColorAdapter(List<Integer> colorList, OnColorClick listener, OnColorLongClick longListener,
                        int typePaint, int selectedPosition) {
        this.colorList = colorList;
        this.listener = listener;
        this.longListener = longListener;
        this.typePaint = typePaint;
        this.selectedPosition = selectedPosition;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView colorIv;

        ViewHolder(View v) {
            super(v);
            colorIv = v.findViewById(R.id.color_iv);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_palette_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.colorIv.setImageResource(typePaint == 0 ? R.drawable.ic_color : R.drawable.bg_color);
        holder.colorIv.setColorFilter(colorList.get(position), PorterDuff.Mode.MULTIPLY);
        // The selected colour is drawn larger than the others.
        float scale = position == selectedPosition ? 1.25f : 1f;
        holder.colorIv.setScaleX(scale);
        holder.colorIv.setScaleY(scale);

        holder.itemView.setOnClickListener(v -> {
            // Reads the holder's current adapter position, not the position captured at bind time.
            // notifyDataSetChanged redraws every item, so the old swatch shrinks back to 1f.
            selectedPosition = holder.getAdapterPosition();
            notifyDataSetChanged();
            listener.click(selectedPosition);
        });
        holder.itemView.setOnLongClickListener(v -> {
            // The shade circle is centred on the item's height in the window.
            int[] location = new int[2];
            v.getLocationInWindow(location);
            // For example, an item whose top is at window y 300 with height 80 reports 340.
            // Returning true consumes the long press, so the tap listener does not also run.
            longListener.longClick(holder.getAdapterPosition(), location[1] + v.getHeight() / 2);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return colorList.size();
    }
}
