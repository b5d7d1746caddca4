/*
 * Shows a grid of picture thumbnails and opens the matching screen when one is tapped, for one of
 * three modes set by the type value: 0 opens ColorActivity, 1 opens DrawActivity, and 2 runs a
 * puzzle flow through SelectSplitSizeActivity or PuzzleActivity. Binding chooses a thumbnail file
 * from the item id and shows a lock unless the category, a subscription or the free count allows
 * the item. A tap records selectedItemPosition and selectedViewHolder, then calls the ViewHolder
 * helpers through the last created holder. Those helpers read the shared selectedItemPosition, add
 * extras to the shared intent and set isShowProgress. The activity starts only once the picture
 * file exists locally; otherwise a download begins and a spinner polls until it ends. In puzzle
 * mode, shared static lists in SelectPictureActivity track which items are selected for deletion.
 */
package com.almevex.playtimecoloring.adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.almevex.playtimecoloring.Constants;
import com.almevex.playtimecoloring.Global;
import com.almevex.playtimecoloring.R;
import com.almevex.playtimecoloring.activities.ColorActivity;
import com.almevex.playtimecoloring.activities.DrawActivity;
import com.almevex.playtimecoloring.activities.PuzzleActivity;
import com.almevex.playtimecoloring.activities.SelectPictureActivity;
import com.almevex.playtimecoloring.activities.SelectSplitSizeActivity;
import com.almevex.playtimecoloring.activities.SubscriptionInfoActivity;
import com.almevex.playtimecoloring.api.DownloadTask;
import com.almevex.playtimecoloring.glide.GlideApp;
import com.almevex.playtimecoloring.interfaces.CustomItemClickListener;
import com.almevex.playtimecoloring.models.Image;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;

public class ImageAdapter
        extends RecyclerView.Adapter<ImageAdapter.ViewHolder>
        implements CustomItemClickListener {

    /**
     * Backing list held by reference, so changes the caller makes to it show up after a notify
     * call.
     */
    private final ArrayList<Image> imageList;
    private final Context context;
    /**
     * Mode selector: 0 colour, 1 draw, 2 puzzle; it picks the layout, thumbnail size, free-count
     * key and target activity.
     */
    private final int type;
    /**
     * Items at positions below this count stay unlocked without a subscription; with 6, positions
     * 0 to 5 are free and 6 onward are locked.
     */
    private int freeCount;
    /**
     * Private app directory where downloaded pictures and their "thumbnail" + id files are stored.
     */
    private final File directory;
    private RequestOptions requestOptions;
    /**
     * Refreshed from SelectPictureActivity on every create and bind, so lock and delete rules
     * follow the category shown at that moment.
     */
    private String currentCategoryName;
    /**
     * Built by onItemClick, onClickPuzzleImage or the dialog, then filled with extras by
     * isSetIntentExtras before it is started.
     */
    private Intent intent;
    /**
     * Last holder made by onCreateViewHolder; used only to reach the ViewHolder helpers, which
     * read adapter fields rather than their own views.
     */
    private ViewHolder viewHolder;
    /**
     * Holder whose image was tapped last; its spinner is hidden on the next tap or bind.
     */
    private ViewHolder selectedViewHolder;
    /**
     * Set true by isSetIntentExtras once the file is found locally; callers start the activity
     * only when it is true after that call.
     */
    private boolean isShowProgress;
    /**
     * Position of the last tapped item; every ViewHolder helper reads the item at this position.
     */
    private int selectedItemPosition;

    public ImageAdapter(Context context, ArrayList<Image> imageList, int type) {
        this.imageList = imageList;
        this.context = context;
        this.type = type;
        directory = new ContextWrapper(context).getDir("playtime", Context.MODE_PRIVATE);
        // Thumbnails are decoded at 300x150 with rounded corners; puzzle mode replaces this with a
        // 300x300 square below.
        requestOptions = new RequestOptions()
                .override(300, 150)
                .transforms(new RoundedCorners(25));
        if (type == 2) {
            requestOptions = new RequestOptions()
                    .override(300, 300)
                    .transforms(new RoundedCorners(25));
        }
        switch (type) {
            case 0:
                freeCount = Global.getFreeCount(context, "image_free_count");
                break;
            case 1:
                freeCount = Global.getFreeCount(context, "drawing_image_free_count");
                break;
            case 2:
                freeCount = Global.getFreeCount(context, "puzzle_image_free_count");
                // Stored statically so bind can resolve "imported" ids against this directory.
                SelectPictureActivity.importedImageDirectory = new ContextWrapper(context).getDir("imported", Context.MODE_PRIVATE);
                break;
            default:
                // Unknown types get no free items, so every position is locked unless the category
                // or a subscription unlocks it.
                freeCount = 0;
                break;
        }
    }


    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Reads the category again because the activity can change it without this adapter being
        // recreated.
        currentCategoryName = SelectPictureActivity.currentCategoryName;
        // Hidden before the bounds check so an out-of-range position leaves no lock from a
        // recycled view.
        holder.lockedImg.setVisibility(View.GONE);
        if (imageList == null || imageList.isEmpty() || imageList.size() <= position || position < 0) {
            return;
        }
        final Image image = imageList.get(position);
        String path = image.getPath();
        String id = image.getId();

        holder.img.setAdjustViewBounds(false);
        holder.img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        File file = null;


        // The id picks the file: null uses the path as given, "0" uses the path with centre crop,
        // an "imported" id uses the imported directory, and any other id uses "thumbnail" + id in
        // the private directory when that file exists.
        if (id == null) {
            if (path != null) {
                file = new File(path);
            }

        } else if (id.equals("0")) {
            file = new File(path);
            holder.img.setAdjustViewBounds(true);
            holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);

        } else if (id.contains("imported")) {
            file = new File(SelectPictureActivity.importedImageDirectory, id);

        } else {
            File thumbnailFile =
                    new File(directory, "thumbnail" + id);
            if (thumbnailFile.exists()) {
                file = new File(directory, "thumbnail" + id);
            }
        }
        // The placeholder is set first so a recycled view never keeps the previous picture when
        // the file is missing or Glide cannot be used.
        holder.img.setImageResource(R.drawable.placeholder);
        if (file != null && file.exists() && Global.isValidContextForGlide(context)) {
            // Cancels any load still running for this recycled ImageView so it cannot overwrite
            // the new image.
            GlideApp.with(context).clear(holder.img);
            GlideApp.with(context).load(file)
                    .centerCrop()
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.img);
        }
        // Own works and imported pictures are never locked; other items unlock with a subscription
        // or a position below freeCount.
        if (currentCategoryName.equals(context.getString(R.string.my_works)) ||
                currentCategoryName.equals(context.getString(R.string.imported))) {
            holder.lockedImg.setVisibility(View.INVISIBLE);

        } else if ((Global.getSubscription(context)) || position < freeCount) {
            holder.lockedImg.setVisibility(View.INVISIBLE);
        } else {
            holder.lockedImg.setVisibility(View.VISIBLE);
        }

        // The listener keeps the position from bind time; it hides the previous spinner and clears
        // the progress flag before handling the tap.
        holder.img.setOnClickListener(v -> {
            if (selectedViewHolder != null) {
                selectedViewHolder.progress.setVisibility(View.GONE);
            }
            isShowProgress = false;
            selectedViewHolder = holder;
            onClickImageView(position);
        });

        // Each bind hides the spinner of the last tapped holder, so a rebound view does not keep a
        // stale spinner.
        if (selectedViewHolder != null) {
            selectedViewHolder.progress.setVisibility(View.GONE);
        }


        if (type == 2) {
            TextView completedPercentTv = holder.itemView.findViewById(R.id.completed_percent_tv);
            // Hidden first so a recycled view does not show another item's percentage when this
            // one has none.
            completedPercentTv.setVisibility(View.INVISIBLE);

            double completedPercent = imageList.get(position).getCompletedPer();
            if (completedPercent > 0.0) {
                completedPercentTv.setVisibility(View.VISIBLE);
                // Rounds up to two decimals and drops trailing zeros: 33.333 shows as "33.34 %"
                // and 50.0 as "50 %".
                DecimalFormat df = new DecimalFormat("#.##");
                df.setRoundingMode(RoundingMode.CEILING);
                completedPercentTv.setText(df.format(completedPercent).concat(" %"));

            }

            ImageView clearImg = holder.itemView.findViewById(R.id.clear);
            // Subscribers in own works or imported also get long-press multi-select for deletion;
            // other users in those categories get only the single clear button.
            if ((Global.getSubscription(context))) {
                if (currentCategoryName.equals(context.getString(R.string.my_works)) ||
                        currentCategoryName.equals(context.getString(R.string.imported))) {
                    clearImg.setVisibility(View.VISIBLE);


                    // Tapping the clear icon queues this id for deletion and lets the activity
                    // show its dialog; this cast requires the context to be a
                    // SelectPictureActivity.
                    clearImg.setOnClickListener(v -> {
                        SelectPictureActivity.imageIdList.add(id);
                        ((SelectPictureActivity) context).showDialog(context);
                    });
                    // An id already in the list is removed and then added again by selectItem, so
                    // a rebound view regains its check mark without a duplicate entry.
                    if (SelectPictureActivity.imageIdList.contains(id)) {
                        SelectPictureActivity.imageIdList.remove(id);
                        selectItem(holder, id);

                    }

                    // A long press selects the item and switches the activity into delete mode,
                    // after which plain taps on the item toggle its selection.
                    holder.img.setOnLongClickListener(v -> {
                        selectItem(holder, id);
                        SelectPictureActivity.isShowDeleteLayout = true;
                        ((SelectPictureActivity) context).showDeleteLayout();
                        return true;
                    });
                    if (SelectPictureActivity.isShowDeleteLayout) {
                        holder.itemView.setOnClickListener(v -> {
                            if (SelectPictureActivity.imageIdList.contains(id)) {
                                unSelectItem(holder, id);
                            } else {
                                selectItem(holder, id);
                            }
                        });
                    }

                } else {
                    // Clears a long-press listener that a recycled holder may still carry from an
                    // own works or imported binding.
                    holder.img.setOnLongClickListener(null);
                    clearImg.setVisibility(View.GONE);
                }

            } else if (currentCategoryName.equals(context.getString(R.string.my_works)) ||
                    currentCategoryName.equals(context.getString(R.string.imported))) {
                clearImg.setVisibility(View.VISIBLE);

                clearImg.setOnClickListener(v -> {
                    SelectPictureActivity.imageIdList.add(id);
                    ((SelectPictureActivity) context).showDialog(context);
                });

            } else {
                clearImg.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Tap handler that launches the screen for the item at this position, or opens the
     * subscription screen when the item is locked.
     */
    private void onClickImageView(int position) {
        // Stored first because every ViewHolder helper called below reads the item at this
        // position.
        selectedItemPosition = position;
        if (imageList.get(position).getId() == null) {
            return;
        } else if (
                currentCategoryName.equals(context.getString(R.string.my_works)) ||
                        currentCategoryName.equals(context.getString(R.string.imported)) ||
                        (position < freeCount || Global.getSubscription(context))) {
            // Id "0" marks a picture from the user's own works: it opens at once with its stored
            // path and type "my", with no download.
            if (imageList.get(position).getId().equals("0")) {
                String imagePath = imageList.get(position).getPath();
                switch (type) {
                    case 0:
                        intent = new Intent(context, ColorActivity.class);
                        intent.putExtra("path", imagePath);
                        intent.putExtra("type", "my");
                        break;
                    case 1:
                        intent = new Intent(context, DrawActivity.class);
                        intent.putExtra("path", imagePath);
                        intent.putExtra("type", "my");
                        break;
                }
                context.startActivity(intent);

            } else {
                switch (type) {
                    case 0:
                    case 1:
                        onItemClick(position);
                        break;

                    case 2:
                        onClickPuzzleImage(position);
                        break;
                }
            }

        } else if (!Global.getSubscription(context)) {
            context.startActivity(new Intent(context, SubscriptionInfoActivity.class));
        }
    }

    /**
     * A new puzzle picture goes to split-size selection once its file is present; a picture
     * already saved as in-progress or completed opens the new-or-continue dialog.
     */
    private void onClickPuzzleImage(int position) {
        if (!viewHolder.isImageAlreadyExistInMyWorks()) {
            intent = new Intent(context, SelectSplitSizeActivity.class);
            intent.putExtra("image", imageList.get(position));
            if (viewHolder.isSetIntentExtras() && isShowProgress) {
                context.startActivity(intent);
            }

        } else {
            viewHolder.showDialog(context);
        }
    }

    /**
     * Shows the check mark with a fade-in and adds the id to the shared deletion list.
     */
    private void selectItem(@NonNull ViewHolder holder, String id) {
        ImageView checkImg = holder.itemView.findViewById(R.id.check_iv);
        checkImg.setVisibility(View.VISIBLE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        checkImg.setAnimation(alphaAnimation);
        SelectPictureActivity.imageIdList.add(id);
    }

    /**
     * Hides the check mark and removes one copy of the id from the shared deletion list.
     */
    private void unSelectItem(@NonNull ViewHolder holder, String id) {
        ImageView checkImg = holder.itemView.findViewById(R.id.check_iv);
        checkImg.setVisibility(View.GONE);
        SelectPictureActivity.imageIdList.remove(id);
    }

    /**
     * Builds a temp-type intent for ColorActivity or DrawActivity carrying the whole Image, then
     * starts it only if the file is present.
     */
    @Override
    public void onItemClick(int position) {
        switch (type) {
            case 1:

                intent = new Intent(context, DrawActivity.class);
                intent.putExtra("image", imageList.get(position));
                intent.putExtra("type", "temp");

                break;
            case 0:

                intent = new Intent(context, ColorActivity.class);
                intent.putExtra("image", imageList.get(position));
                intent.putExtra("type", "temp");

                break;
        }
        // The order matters: isSetIntentExtras runs first and sets isShowProgress only when the
        // file is found, so a download in progress returns true but leaves the flag false and
        // nothing starts.
        if (viewHolder.isSetIntentExtras() && isShowProgress) {
            context.startActivity(intent);
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        currentCategoryName = SelectPictureActivity.currentCategoryName;

        // Puzzle mode uses item_layout and the other modes use item_grid_view; both must contain
        // the ids the ViewHolder looks up.
        View view_grid = LayoutInflater.from(parent.getContext())
                .inflate(type != 2 ? R.layout.item_grid_view : R.layout.item_layout, parent, false);
        viewHolder = new ViewHolder(view_grid);

        if (type != 2) {
            context.getResources().getConfiguration();
            // Scale the cell height to the display's aspect ratio
            int width = viewHolder.contentLayout.getLayoutParams().width;
            // For example, a width of 300 on a 1080x1920 display gives 1920 / (1080 / 300) = 533.
            viewHolder.contentLayout.getLayoutParams().height = (int) (Constants.DISPLAY_HEIGHT / ((double) Constants.DISPLAY_WIDTH / width));

        }
        return viewHolder;
    }


    @Override
    public int getItemCount() {
        return imageList.size();
    }

    /**
     * Holds the views of one cell and the helpers that check, fetch and prepare the selected
     * picture for launch.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView img;
        private final ImageView lockedImg;
        private final ProgressBar progress;
        private final ConstraintLayout contentLayout;

        ViewHolder(final View v) {
            super(v);
            img = v.findViewById(R.id.item_grid_image);
            lockedImg = v.findViewById(R.id.locked_img);
            progress = v.findViewById(R.id.progress_bar);
            contentLayout = v.findViewById(R.id.layout);
        }

        /**
         * Reports whether the selected item's id appears in the saved in-progress list or the
         * completed list, checking in that order.
         */
        private boolean isImageAlreadyExistInMyWorks() {
            for (Image image : Global.getImageList(context, "in_progress_image_list")) {
                if (image.getId().equals(imageList.get(selectedItemPosition).getId())) {
                    return true;
                }
            }
            for (Image image : Global.getImageList(context, "completed_image_list")) {
                if (image.getId().equals(imageList.get(selectedItemPosition).getId())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the saved copy of the selected item from the in-progress list first, then the
         * completed list, or null when neither has it; that saved copy keeps the split size used
         * to continue.
         */
        private Image getImageById(String id) {
            for (Image image : Global.getImageList(context, "in_progress_image_list")) {
                if (image.getId().equals(imageList.get(selectedItemPosition).getId())) {
                    return image;
                }
            }
            for (Image image : Global.getImageList(context, "completed_image_list")) {
                if (image.getId().equals(imageList.get(selectedItemPosition).getId())) {
                    return image;
                }
            }
            return null;
        }


        /**
         * Adds launch extras to the shared intent when the picture file exists, returning true and
         * setting isShowProgress. For imported ids a missing file returns false. For other ids a
         * missing file starts a download, unless isShowProgress is already set, and returns true.
         */
        private boolean isSetIntentExtras() {
            if (imageList.get(selectedItemPosition).getId().contains("imported")) {
                File _directory = new ContextWrapper(context).getDir("imported", Context.MODE_PRIVATE);
                File file = new File(_directory, imageList.get(selectedItemPosition).getId());

                if (file.exists()) {
                    intent.putExtra("path", file.getAbsolutePath());
                    isShowProgress = true;
                    return true;
                }
                return false;

            } else {
                Image image = imageList.get(selectedItemPosition);
                File _directory = new ContextWrapper(context).getDir("playtime", Context.MODE_PRIVATE);
                File file = new File(_directory, imageList.get(selectedItemPosition).getId());

                if (!file.exists()) {
                    if (!isShowProgress) {
                        try {
                            // Downloads on the shared thread pool using the image path, thumbnail
                            // path and id; the spinner and polling start only when a tapped holder
                            // is known.
                            AsyncTask<String, Void, Void> download = new DownloadTask(context.getApplicationContext(), true)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                            image.getPath(), image.getThumbnailPath(), image.getId());
                            if (selectedViewHolder != null) {
                                selectedViewHolder.progress.setVisibility(View.VISIBLE);
                                isLoadImage(image.getId(), download);
                            }
                        } catch (Exception e) {
                            Log.d("Tag", "Download Image EXCEPTION " + e.getMessage());
                        }
                    }
                } else {
                    intent.putExtra("path", file.getAbsolutePath());

                    // The category extra joins category and subcategory with an underscore: "A"
                    // and "B" give "A_B"; without a subcategory it is "A".
                    String categoryName = imageList.get(selectedItemPosition).getCategory();
                    if (imageList.get(selectedItemPosition).getSubCategory() != null) {
                        categoryName += "_" + imageList.get(selectedItemPosition).getSubCategory();
                    }
                    intent.putExtra("category", categoryName);
                    intent.putExtra("type", "temp");
                    isShowProgress = true;
                    return true;
                }
                return true;
            }
        }

        /**
         * Asks whether to start the saved puzzle again or continue it, with gradient text whose
         * shaders span each label's measured width.
         */
        private void showDialog(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_exit);
            TextView message = dialog.findViewById(R.id.message);
            TextView newPuzzleTV = dialog.findViewById(R.id.exit);
            TextView continueTV = dialog.findViewById(R.id.save_and_exit);

            message.setText(context.getString(R.string.new_or_continue));
            newPuzzleTV.setText(context.getString(R.string.new_puzzle));
            continueTV.setText(context.getString(R.string.continue_b));
            int[] gradientColors = new int[]{Color.parseColor("#74387E"), Color.parseColor("#7782FF")};
            float width = message.getPaint().measureText(context.getString(R.string.new_or_continue));
            LinearGradient linearGradient = new LinearGradient(0, 0, width, message.getTextSize(),
                    gradientColors, null, Shader.TileMode.CLAMP);
            message.getPaint().setShader(linearGradient);

            float width1 = newPuzzleTV.getPaint().measureText(context.getString(R.string.new_puzzle));
            LinearGradient linearGradient1 = new LinearGradient(0, 0, width1, newPuzzleTV.getTextSize(),
                    gradientColors, null, Shader.TileMode.CLAMP);
            newPuzzleTV.getPaint().setShader(linearGradient1);

            float width2 = continueTV.getPaint().measureText(context.getString(R.string.continue_b));
            int[] gradientColors2 = new int[]{Color.parseColor("#B64DD1"), Color.parseColor("#FF7777")};
            LinearGradient linearGradient2 = new LinearGradient(0, 0, width2, continueTV.getTextSize(),
                    gradientColors2, null, Shader.TileMode.CLAMP);
            continueTV.getPaint().setShader(linearGradient2);

            // Starting over resets split size, completion and collected pieces on the list's own
            // Image object before it is sent to split-size selection.
            newPuzzleTV.setOnClickListener(view -> {
                intent = new Intent(context, SelectSplitSizeActivity.class);
                Image image = imageList.get(selectedItemPosition);
                image.setSplitSize(0);
                image.setCompletedPer(0.0);
                image.setCollectedPiecesList(new ArrayList<>());

                intent.putExtra("image", image);
                dialog.dismiss();
                if (isSetIntentExtras()) {
                    context.startActivity(intent);
                }
            });

            // Continuing sends the saved copy and its split size to PuzzleActivity; nothing
            // happens if no saved copy is found.
            continueTV.setOnClickListener(view -> {
                intent = new Intent(context, PuzzleActivity.class);
                if (isSetIntentExtras()) {
                    Image image = getImageById(imageList.get(selectedItemPosition).getId());

                    if (image != null) {
                        intent.putExtra("image", image);
                        intent.putExtra("splitSize", image.getSplitSize());
                        dialog.dismiss();
                        context.startActivity(intent);
                    }
                }
            });

            Window window = dialog.getWindow();
            // Makes the window transparent so only the dialog layout is drawn; requireNonNull
            // throws if the dialog has no window.
            Objects.requireNonNull(window).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        }


        /**
         * Polls every 500 ms, on the Looper of the calling thread, until the downloaded file
         * appears or the download has ended without it. Meanwhile isShowProgress stays true, so
         * no second download starts. Then the spinner is hidden and the flag is reset, ready for
         * the next tap.
         */
        private void isLoadImage(String id, AsyncTask<String, Void, Void> download) {
            new Handler().postDelayed(() -> {
                // Checks the same private directory and id name that isSetIntentExtras used to
                // decide whether to download.
                File file = new File(directory, id);
                if (file.exists() || download.getStatus() == AsyncTask.Status.FINISHED) {
                    selectedViewHolder.progress.setVisibility(View.GONE);
                    isShowProgress = false;

                } else {
                    isShowProgress = true;
                    isLoadImage(id, download);
                }
            }, 500);
        }

    }
}
