/*
 * Shows one tab button per sub-category, with its title and a star while Global still marks that
 * title as new. The tab at selected_position gets the selected background. A tap first calls the
 * listener, then clears the new flag, moves the selection and redraws every tab.
 */
package com.almevex.playtimecoloring.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.almevex.playtimecoloring.Global;
import com.almevex.playtimecoloring.R;
import com.almevex.playtimecoloring.interfaces.CustomItemClickListener;
import com.almevex.playtimecoloring.models.SubCategory;

import java.util.List;

public class TabButtonAdapter extends RecyclerView.Adapter<TabButtonAdapter.ViewHolder> {

    private final List<SubCategory> subCategoryList;
    private final CustomItemClickListener listener;
    private final Context context;
    /**
     * Starts at 0, so the first tab shows as selected before any tap.
     */
    private int selected_position = 0;

    public TabButtonAdapter(Context context, List<SubCategory> subCategoryList, CustomItemClickListener listener) {
        this.context = context;
        this.subCategoryList = subCategoryList;
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        TextView text;
        ImageView star;

        ViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.tab_layout);
            text = v.findViewById(R.id.tab_text);
            star = v.findViewById(R.id.tab_star);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tab_button, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String title = subCategoryList.get(position).getSubCategory();
        holder.text.setText(title);
        // INVISIBLE rather than GONE keeps the star's space, so the title does not shift when the
        // star goes away.
        holder.star.setVisibility(Global.getNew(context, title) ? View.VISIBLE : View.INVISIBLE);
        holder.layout.setBackgroundResource(selected_position == position
                ? R.drawable.button_background_selected_0 : R.drawable.button_background_0);

        holder.layout.setOnClickListener(v -> {
            // The listener runs first, so it still sees the tab as new and redraws its category.
            listener.onItemClick(position);
            // The flag is keyed by title, so sub-categories that share a title also share one
            // flag.
            Global.setNew(context, title, false);
            selected_position = position;
            // Redrawing everything moves the selected background and hides the star on the tapped
            // tab.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return subCategoryList.size();
    }
}
