/*
 * Fills the stamp grid and, on a tap, makes sure the stamp's file is on disk before handing it to
 * the PaintView. Each cell loads the thumbnail file, or the full file as a fallback, through
 * Glide. A tap on a locked cell opens SubscriptionInfoActivity. Any other tap selects the cell,
 * redraws the grid, starts a DownloadTask if the file is missing and then calls useStamp. useStamp
 * polls every 100 ms until the file appears or the selection moves. The selection is static, so
 * every StampAdapter shares it, and setSelectedPosition can change it from outside.
 */
package com.almevex.playtimecoloring.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.almevex.playtimecoloring.Global;
import com.almevex.playtimecoloring.R;
import com.almevex.playtimecoloring.activities.SubscriptionInfoActivity;
import com.almevex.playtimecoloring.api.DownloadTask;
import com.almevex.playtimecoloring.custom_views.PaintView;
import com.almevex.playtimecoloring.models.Stamp;

import java.io.File;
import java.util.List;

/**
 * Grid of stamps. type 3 is the coloring stamp set and 4 the drawing one; stamps past that set's
 * free count are locked for non-subscribers.
 */
public class StampAdapter extends RecyclerView.Adapter<StampAdapter.ViewHolder> {

    /**
     * -1 highlights no cell. Being static, it survives when the adapter is recreated.
     */
    private static int selectedPosition = -1;

    private final Context context;
    private final List<Stamp> stampList;
    private final PaintView paintView;
    private final RelativeLayout drawLayout;
    private final int freeCount;
    private final File directory;
    private final Handler handler = new Handler();

    public StampAdapter(Context context, List<Stamp> stampList, PaintView paintView, RelativeLayout drawLayout, int type) {
        this.context = context;
        this.stampList = stampList;
        this.paintView = paintView;
        this.drawLayout = drawLayout;
        // Only type 3 reads the kids key; any other type reads the drawing key.
        freeCount = Global.getFreeCount(context, type == 3 ? "kids_stamp_free_count" : "drawing_stamp_free_count");
        directory = context.getDir("playtime", Context.MODE_PRIVATE);
    }

    public static void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView stampIv, lock;

        ViewHolder(View v) {
            super(v);
            stampIv = v.findViewById(R.id.stamp_iv);
            lock = v.findViewById(R.id.lock);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stamp, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Stamp stamp = stampList.get(position);
        holder.itemView.setBackgroundColor(position == selectedPosition
                ? ContextCompat.getColor(context, R.color.color_stamp_selected) : Color.TRANSPARENT);
        // Placeholder stamps pad the grid and have nothing to show or pick.
        if (stamp.getPath() == null) {
            holder.stampIv.setImageDrawable(null);
            holder.lock.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            return;
        }
        // Prefers the thumbnail and falls back to the full picture. If neither exists, the
        // placeholder stays.
        File file = new File(directory, "thumbnail" + stamp.getId());
        if (!file.exists()) {
            file = new File(directory, stamp.getId());
        }
        // Clearing first stops a pending load for this recycled view, so an earlier stamp's image
        // cannot land in the new cell.
        Glide.with(context).clear(holder.stampIv);
        holder.stampIv.setImageResource(R.drawable.placeholder);
        if (file.exists()) {
            Glide.with(context).load(file).placeholder(R.drawable.placeholder).into(holder.stampIv);
        }

        // Positions count from zero, so a free count of 6 leaves 0 to 5 open and locks 6 onward.
        // The flag is fixed at bind time and only changes when the cell is bound again.
        boolean locked = !Global.getSubscription(context) && position >= freeCount;
        holder.lock.setVisibility(locked ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (locked) {
                context.startActivity(new Intent(context, SubscriptionInfoActivity.class));
                return;
            }
            selectedPosition = position;
            notifyDataSetChanged();
            File stampFile = new File(directory, stamp.getId());
            if (!stampFile.exists()) {
                // With isFullImage true the task writes the thumbnail and then the picture. The
                // tap does not wait for it, and useStamp picks up the file later.
                new DownloadTask(context.getApplicationContext(), true)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stamp.getPath(), stamp.getThumbnailPath(), stamp.getId());
            }
            useStamp(stampFile, position);
        });
    }

    // hands the stamp to the PaintView once its file is there, unless another stamp was picked meanwhile
    private void useStamp(File file, int position) {
        if (position != selectedPosition) {
            return;
        }
        // DownloadTask writes under a .part name and then renames the file, so a file that exists
        // is complete and safe to hand over.
        if (file.exists()) {
            paintView.stamp(file.getAbsolutePath(), drawLayout);
        } else {
            handler.postDelayed(() -> useStamp(file, position), 100);
        }
    }

    @Override
    public int getItemCount() {
        return stampList.size();
    }
}
