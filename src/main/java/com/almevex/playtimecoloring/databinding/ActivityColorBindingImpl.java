/*
 * Concrete binding for the activity_color layout. A static table gives each child view id a slot
 * from 1 to 37. The constructor has ViewDataBinding.mapBindings walk the root's tree into a
 * 38-element array, with slot 0 holding the root, and casts each slot into its field. With no
 * variables or expressions, the dirty flag only records whether a rebind is pending: construction
 * leaves it set, invalidateAll schedules a rebind, and executeBindings clears it.
 */
package com.almevex.playtimecoloring.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.almevex.playtimecoloring.R;

public class ActivityColorBindingImpl extends ActivityColorBinding  {

    /**
     * Null because no included layout carries its own binding, so mapBindings creates no child
     * bindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Keys are view resource ids and values are slots in the bindings array. Every value from
        // 1 to 37 appears once, and each must match the index the private constructor reads. For
        // example, R.id.airBrush maps to slot 9, which the constructor casts to ImageView for
        // airBrush.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.frame_layout, 1);
        sViewsWithIds.put(R.id.draw_layout, 2);
        sViewsWithIds.put(R.id.paintView, 3);
        sViewsWithIds.put(R.id.progress, 4);
        sViewsWithIds.put(R.id.my_circular_list, 5);
        sViewsWithIds.put(R.id.toolbar_bottom, 6);
        sViewsWithIds.put(R.id.fill, 7);
        sViewsWithIds.put(R.id.transparent, 8);
        sViewsWithIds.put(R.id.airBrush, 9);
        sViewsWithIds.put(R.id.marker, 10);
        sViewsWithIds.put(R.id.stamp, 11);
        sViewsWithIds.put(R.id.eraser, 12);
        sViewsWithIds.put(R.id.brush_size, 13);
        sViewsWithIds.put(R.id.brush_size_img, 14);
        sViewsWithIds.put(R.id.seek_bar, 15);
        sViewsWithIds.put(R.id.toolbar_left, 16);
        sViewsWithIds.put(R.id.close, 17);
        sViewsWithIds.put(R.id.clear, 18);
        sViewsWithIds.put(R.id.multiplayer, 19);
        sViewsWithIds.put(R.id.undo, 20);
        sViewsWithIds.put(R.id.redo, 21);
        sViewsWithIds.put(R.id.save, 22);
        sViewsWithIds.put(R.id.stamp_layout, 23);
        sViewsWithIds.put(R.id.multiplayer_toolbar, 24);
        sViewsWithIds.put(R.id.share, 25);
        sViewsWithIds.put(R.id.print, 26);
        sViewsWithIds.put(R.id.settings, 27);
        sViewsWithIds.put(R.id.settings_layout, 28);
        sViewsWithIds.put(R.id.switch_sidebar, 29);
        sViewsWithIds.put(R.id.switch_shake, 30);
        sViewsWithIds.put(R.id.switch_shape, 31);
        sViewsWithIds.put(R.id.switch_sound, 32);
        sViewsWithIds.put(R.id.tv_watermark, 33);
        sViewsWithIds.put(R.id.switch_watermark, 34);
        sViewsWithIds.put(R.id.toolbar_right, 35);
        sViewsWithIds.put(R.id.color_rv, 36);
        sViewsWithIds.put(R.id.color, 37);
    }

    /**
     * Starts with every bit set, so a binding counts as pending from the moment it exists. Each
     * method that reads or writes it holds the lock on this.
     */
    private long mDirtyFlags = -1L;
    /**
     * 38 slots are the root at slot 0 plus the 37 ids in the table.
     */
    public ActivityColorBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds));
    }
    /**
     * Casts each mapped slot to its field's type, in the base constructor's argument order rather
     * than slot order: airBrush comes from slot 9, brushSize from 13. A view of an unexpected
     * class throws ClassCastException here, at construction.
     */
    private ActivityColorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable local fields are registered, which is why onFieldChange has
        // nothing to handle.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[9]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[37]
            , (androidx.recyclerview.widget.RecyclerView) bindings[36]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.RelativeLayout) bindings[24]
            , (com.jh.circularlist.CircularListView) bindings[5]
            , (com.almevex.playtimecoloring.custom_views.PaintView) bindings[3]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ProgressBar) bindings[4]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[22]
            , (com.almevex.playtimecoloring.custom_views.VerticalSeekBar) bindings[15]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.RelativeLayout) bindings[28]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[11]
            , (androidx.recyclerview.widget.RecyclerView) bindings[23]
            , (android.widget.Switch) bindings[30]
            , (android.widget.Switch) bindings[31]
            , (android.widget.Switch) bindings[29]
            , (android.widget.Switch) bindings[32]
            , (android.widget.Switch) bindings[34]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.RelativeLayout) bindings[35]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[33]
            , (android.widget.ImageView) bindings[20]
            );
        // contentLayout is slot 0, the root, so this clears the root view's plain tag once mapping
        // has read it.
        this.contentLayout.setTag(null);
        // Stores this binding on the root view so later lookups from that view return it.
        setRootTag(root);
        // Sets the flag and requests the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
