/*
 * Binds a list of categories into RecyclerView rows of three buttons. Each row covers the
 * categories at position*3 to position*3+2 and hides the slots past the end of the list. initView
 * sets a button's title, translated when a matching language entry exists, and shows a star when
 * the category or one of its subcategories is flagged new in Global. It also picks a normal or
 * selected background by index. A tap reports the category index to the listener, clears the new
 * flag, marks the category selected and redraws every row.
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
import com.almevex.playtimecoloring.activities.SelectPictureActivity;
import com.almevex.playtimecoloring.interfaces.CustomItemClickListener;
import com.almevex.playtimecoloring.models.Category;
import com.almevex.playtimecoloring.models.Language;
import com.almevex.playtimecoloring.models.SubCategory;

import java.util.List;

public class ButtonAdapter extends RecyclerView.Adapter<ButtonAdapter.ViewHolder>{

    private final List<Category> categoryList;
    private final CustomItemClickListener listener;
    private int itemSize;
    /**
     * Index of the highlighted category in the whole list, not a row position; onBindViewHolder
     * reassigns it on each bind.
     */
    private int selected_position = 0;
    private final Context context;

    public ButtonAdapter(Context context, List<Category> categoryList, CustomItemClickListener listener) {
        this.categoryList = categoryList;
        this.listener = listener;
        this.context = context;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout1, layout2, layout3;
        TextView text1, text2, text3;
        ImageView star1, star2, star3;

        ViewHolder(View v) {
            super(v);
            layout1 = v.findViewById(R.id.layout1);
            text1 = v.findViewById(R.id.text1);
            star1 = v.findViewById(R.id.star1);
            layout2 = v.findViewById(R.id.layout2);
            text2 = v.findViewById(R.id.text2);
            star2 = v.findViewById(R.id.star2);
            layout3 = v.findViewById(R.id.layout3);
            text3 = v.findViewById(R.id.text3);
            star3 = v.findViewById(R.id.star3);
        }

    }

    /**
     * startIndex is the category's index in categoryList. It serves both for the selection check
     * and for the click callback.
     */
    private void initView(Category category, TextView text, ImageView star, LinearLayout layout, int startIndex){
        String title = category.getCategory();
        text.setText(title);

        // if any of subcategories are new, category will be new
        List<SubCategory> subCategoryList = category.getSubCategories();
        if (subCategoryList != null) {
            // The first new subcategory marks the category new; with none, it is marked not new.
            // With no subcategories, the stored flag is left unchanged.
            for (int i = 0; i < subCategoryList.size(); i++) {
                // check the subcategory if it is new or not
                if (Global.getNew(context, subCategoryList.get(i).getSubCategory())) {
                    Global.setNew(context, title, true);
                    break;
                } else {
                    Global.setNew(context, title, false);
                }
            }
        }

        // When category is new, show the star
        if (Global.getNew(context, title)) {
            star.setVisibility(View.VISIBLE);
        } else {
            star.setVisibility(View.INVISIBLE);
        }

        // set languages
        List<Language> languages = category.getLanguages();
        if (languages != null) {
            for (Language language : languages) {
                // Every matching language overwrites the text, so the last match wins; with no
                // match the raw category title stays.
                if (language.getName().equals(Global.getLanguage(context))) {
                    text.setText(language.getValue());
                }
            }
        }

        // Set background of button by their order
        if (selected_position == startIndex) {
            // Backgrounds cycle through three drawables by column: index 4 uses
            // button_background_1, or button_background_selected_1 when it is selected.
            String path = "button_background_selected" + "_" + startIndex % 3;
            // getIdentifier returns 0 when no drawable has that name, and setBackgroundResource(0)
            // then leaves the layout without a background.
            int imageResource = context.getResources().getIdentifier(path, "drawable", context.getPackageName());
            layout.setBackgroundResource(imageResource);
        } else {
            String path = "button_background" + "_" + startIndex % 3;
            int imageResource = context.getResources().getIdentifier(path, "drawable", context.getPackageName());
            layout.setBackgroundResource(imageResource);
        }

        layout.setOnClickListener(v -> {
            listener.onItemClick(startIndex);
            if (startIndex == -1) return;
            // Clicking on category is making its stars hide
            Global.setNew(context, category.getCategory(), false);
            selected_position = startIndex;
            // Every row is redrawn because the previous selection may sit in a different row.
            notifyDataSetChanged();
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_button_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Read again at every bind, so the highlight follows the activity's static buttonPosition.
        selected_position = SelectPictureActivity.buttonPosition;
        int startIndex = position * 3;

        // set the first layout
        if (categoryList.size() > startIndex) {
            holder.layout1.setVisibility(View.VISIBLE);
            initView(categoryList.get(startIndex), holder.text1, holder.star1, holder.layout1, startIndex);
        } else {
            holder.layout1.setVisibility(View.INVISIBLE);
        }

        // set the second layout
        if (categoryList.size() > startIndex + 1) {
            holder.layout2.setVisibility(View.VISIBLE);
            initView(categoryList.get(startIndex + 1), holder.text2, holder.star2, holder.layout2, startIndex + 1);
        } else {
            holder.layout2.setVisibility(View.INVISIBLE);
        }

        // set the third layout
        if (categoryList.size() > startIndex + 2) {
            holder.layout3.setVisibility(View.VISIBLE);
            initView(categoryList.get(startIndex + 2), holder.text3, holder.star3, holder.layout3, startIndex + 2);
        } else {
            holder.layout3.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // Rounds up. 7 categories give 7/3 = 2 rows plus 1 for the remainder, so 3 rows, and the
        // last holds one button.
        itemSize = categoryList.size() / 3;

        if (categoryList.size() % 3 != 0) {
            itemSize ++;
        }
        return itemSize;
    }

}
