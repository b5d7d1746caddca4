/*
 * Fills ActivityDrawBinding's view fields for activity_draw. A static table maps each view id to a
 * slot number, ViewDataBinding.mapBindings walks the inflated tree into a 53-slot array, and the
 * private constructor casts each slot into the matching base-class parameter. After that the
 * constructor tags the root and marks the binding dirty. No variables or observed fields are
 * handled, so the rebind cycle of invalidateAll, requestRebind and executeBindings only moves
 * mDirtyFlags between 1 and 0 without writing to any view.
 */
package com.almevex.playtimecoloring.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jh.circularlist.CircularListView;
import com.almevex.playtimecoloring.R;
import com.almevex.playtimecoloring.custom_views.PaintView;
import com.almevex.playtimecoloring.custom_views.VerticalSeekBar;

public class ActivityDrawBindingImpl extends ActivityDrawBinding  {

    /**
     * Null because no included layouts are mapped; mapBindings receives it as is.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is left for the root view, which has no entry here, so ids take slots 1 through
        // 52 and mapBindings is sized 53. For example, R.id.airBrush is put at 21, which the
        // constructor reads back as bindings[21] for the airBrush field.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.draw_layout, 1);
        sViewsWithIds.put(R.id.paintView, 2);
        sViewsWithIds.put(R.id.frame_iv, 3);
        sViewsWithIds.put(R.id.toolbar_top, 4);
        sViewsWithIds.put(R.id.close, 5);
        sViewsWithIds.put(R.id.undo, 6);
        sViewsWithIds.put(R.id.redo, 7);
        sViewsWithIds.put(R.id.multiplayer, 8);
        sViewsWithIds.put(R.id.clear, 9);
        sViewsWithIds.put(R.id.save, 10);
        sViewsWithIds.put(R.id.eye, 11);
        sViewsWithIds.put(R.id.collapse, 12);
        sViewsWithIds.put(R.id.progress, 13);
        sViewsWithIds.put(R.id.my_circular_list, 14);
        sViewsWithIds.put(R.id.toolbar_bottom, 15);
        sViewsWithIds.put(R.id.ruler, 16);
        sViewsWithIds.put(R.id.fill, 17);
        sViewsWithIds.put(R.id.brush, 18);
        sViewsWithIds.put(R.id.dynamic_pen, 19);
        sViewsWithIds.put(R.id.transparent, 20);
        sViewsWithIds.put(R.id.airBrush, 21);
        sViewsWithIds.put(R.id.pencil, 22);
        sViewsWithIds.put(R.id.marker, 23);
        sViewsWithIds.put(R.id.stamp, 24);
        sViewsWithIds.put(R.id.textArt, 25);
        sViewsWithIds.put(R.id.eraser, 26);
        sViewsWithIds.put(R.id.blur, 27);
        sViewsWithIds.put(R.id.frame, 28);
        sViewsWithIds.put(R.id.filter, 29);
        sViewsWithIds.put(R.id.toolbar_right, 30);
        sViewsWithIds.put(R.id.color_picker, 31);
        sViewsWithIds.put(R.id.color_rv, 32);
        sViewsWithIds.put(R.id.color, 33);
        sViewsWithIds.put(R.id.opacity_seek_bar, 34);
        sViewsWithIds.put(R.id.brush_size, 35);
        sViewsWithIds.put(R.id.brush_size_img, 36);
        sViewsWithIds.put(R.id.seek_bar, 37);
        sViewsWithIds.put(R.id.stamp_layout, 38);
        sViewsWithIds.put(R.id.bottom_layout, 39);
        sViewsWithIds.put(R.id.rec_view, 40);
        sViewsWithIds.put(R.id.select_iv, 41);
        sViewsWithIds.put(R.id.filter_seek_bar, 42);
        sViewsWithIds.put(R.id.settings_layout, 43);
        sViewsWithIds.put(R.id.switch_sidebar, 44);
        sViewsWithIds.put(R.id.switch_shake, 45);
        sViewsWithIds.put(R.id.switch_shape, 46);
        sViewsWithIds.put(R.id.tv_watermark, 47);
        sViewsWithIds.put(R.id.switch_watermark, 48);
        sViewsWithIds.put(R.id.multiplayer_toolbar, 49);
        sViewsWithIds.put(R.id.share, 50);
        sViewsWithIds.put(R.id.print, 51);
        sViewsWithIds.put(R.id.settings, 52);
    }

    /**
     * Starts at -1L, with all bits set, so the binding counts as pending from construction; the
     * constructor's invalidateAll then sets it to 1, and executeBindings resets it to 0.
     */
    private long mDirtyFlags = -1L;

    public ActivityDrawBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings must receive the same count of 53 and the same table that the private
        // constructor's slot indices assume; a slot with no matching view in the tree stays null.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 53, sIncludes, sViewsWithIds));
    }
    private ActivityDrawBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 goes with onFieldChange returning false. Each cast must match
        // the view's class in the layout, or a ClassCastException is thrown here.
        super(bindingComponent, root, 0
            , (ImageView) bindings[21]
            , (ImageView) bindings[27]
            , (RelativeLayout) bindings[39]
            , (ImageView) bindings[18]
            , (RelativeLayout) bindings[35]
            , (ImageView) bindings[36]
            , (ImageView) bindings[9]
            , (ImageView) bindings[5]
            , (ImageView) bindings[12]
            , (ImageView) bindings[33]
            , (ImageView) bindings[31]
            , (RecyclerView) bindings[32]
            , (RelativeLayout) bindings[0]
            , (RelativeLayout) bindings[1]
            , (ImageView) bindings[19]
            , (ImageView) bindings[26]
            , (ImageView) bindings[11]
            , (ImageView) bindings[17]
            , (ImageView) bindings[29]
            , (SeekBar) bindings[42]
            , (ImageView) bindings[28]
            , (ImageView) bindings[3]
            , (ImageView) bindings[23]
            , (ImageView) bindings[8]
            , (LinearLayout) bindings[49]
            , (CircularListView) bindings[14]
            , (VerticalSeekBar) bindings[34]
            , (PaintView) bindings[2]
            , (ImageView) bindings[22]
            , (ImageView) bindings[51]
            , (ProgressBar) bindings[13]
            , (RecyclerView) bindings[40]
            , (ImageView) bindings[7]
            , (ImageView) bindings[16]
            , (ImageView) bindings[10]
            , (VerticalSeekBar) bindings[37]
            , (ImageView) bindings[41]
            , (ImageView) bindings[52]
            , (RelativeLayout) bindings[43]
            , (ImageView) bindings[50]
            , (ImageView) bindings[24]
            , (RecyclerView) bindings[38]
            , (Switch) bindings[45]
            , (Switch) bindings[46]
            , (Switch) bindings[44]
            , (Switch) bindings[48]
            , (ImageView) bindings[25]
            , (LinearLayout) bindings[15]
            , (LinearLayout) bindings[30]
            , (RelativeLayout) bindings[4]
            , (ImageView) bindings[20]
            , (TextView) bindings[47]
            , (ImageView) bindings[6]
            );
        // Clears the root's tag before setRootTag(root) and the first invalidateAll run.
        this.containerLayout.setTag(null);
        // Records this binding on the root view so the library can find it again from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Flags are only touched under this instance's lock. requestRebind() runs after the lock
        // is released.
        synchronized(this) {
                // Any nonzero value counts as pending, so one bit is enough to request a full
                // pass.
                mDirtyFlags = 0x1L;
        }
        // Schedules a later pass that runs executeBindings, where the flag is cleared again.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Read under the same lock as the writers, so a flag set in invalidateAll on another
        // thread is seen here.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The id is ignored and nothing is stored; every call reports true.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No view is updated; clearing the flags is all this pass does, after which
            // hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change ever asks for a rebind.
        return false;
    }
}
