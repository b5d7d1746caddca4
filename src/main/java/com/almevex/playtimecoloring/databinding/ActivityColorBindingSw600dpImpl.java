/*
 * Binds the same activity_color fields as ActivityColorBindingImpl from its own slot table, which
 * suits a tree whose view order differs. The stamp_layout view takes slot 16, and the ids from
 * toolbar_left through save each sit one slot later than in ActivityColorBindingImpl. The
 * constructor maps the root's tree into 38 slots and casts each slot into its base-class field.
 * The dirty-flag methods only track whether a rebind is pending, because nothing is bound to an
 * expression.
 */
package com.almevex.playtimecoloring.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.almevex.playtimecoloring.R;

public class ActivityColorBindingSw600dpImpl extends ActivityColorBinding  {

    /**
     * Null: the tree has no included layouts with their own bindings, so mapping makes no child
     * bindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each entry pairs a view id with a bindings-array slot, 1 to 37 with no repeats. The
        // constructor below must read every field from the slot named here.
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
        // Slot 16 here against 23 in ActivityColorBindingImpl, so the constructor reads
        // stampLayout from bindings[16]; toolbar_left then takes 17, and close, clear,
        // multiplayer, undo, redo and save take 18 to 23.
        sViewsWithIds.put(R.id.stamp_layout, 16);
        sViewsWithIds.put(R.id.toolbar_left, 17);
        sViewsWithIds.put(R.id.close, 18);
        sViewsWithIds.put(R.id.clear, 19);
        sViewsWithIds.put(R.id.multiplayer, 20);
        sViewsWithIds.put(R.id.undo, 21);
        sViewsWithIds.put(R.id.redo, 22);
        sViewsWithIds.put(R.id.save, 23);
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
     * All bits start set, so hasPendingBindings is true from creation. Reads and writes hold the
     * lock on this.
     */
    private long mDirtyFlags = -1L;
    /**
     * The array has 38 slots: slot 0 for the root, then one per id in the table.
     */
    public ActivityColorBindingSw600dpImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds));
    }
    /**
     * Arguments follow the base constructor's field order, each cast from the slot the table gives
     * its id. For example, close reads slot 18 and clear slot 19, both one higher than in
     * ActivityColorBindingImpl. A wrong type throws ClassCastException during construction.
     */
    private ActivityColorBindingSw600dpImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable local fields, matching onFieldChange, which never reports a change.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[9]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[37]
            , (androidx.recyclerview.widget.RecyclerView) bindings[36]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.RelativeLayout) bindings[24]
            , (com.jh.circularlist.CircularListView) bindings[5]
            , (com.almevex.playtimecoloring.custom_views.PaintView) bindings[3]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ProgressBar) bindings[4]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[23]
            , (com.almevex.playtimecoloring.custom_views.VerticalSeekBar) bindings[15]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.RelativeLayout) bindings[28]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[11]
            , (androidx.recyclerview.widget.RecyclerView) bindings[16]
            , (android.widget.Switch) bindings[30]
            , (android.widget.Switch) bindings[31]
            , (android.widget.Switch) bindings[29]
            , (android.widget.Switch) bindings[32]
            , (android.widget.Switch) bindings[34]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.RelativeLayout) bindings[35]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[33]
            , (android.widget.ImageView) bindings[21]
            );
        // Slot 0 is the root, so contentLayout's plain tag is cleared once the mapping has used
        // it.
        this.contentLayout.setTag(null);
        // Attaches this binding to the root view for later lookups from that view.
        setRootTag(root);
        // Schedules the first executeBindings.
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
