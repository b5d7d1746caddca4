// Stand-in for androidx data binding: the base of the generated binding classes, mapping views by id.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {
    private final View mRoot;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static class IncludedLayouts {
    }

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object variable);

    /** Reacts to a change of an observed field. */
    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /** Executes the pending bindings. */
    protected abstract void executeBindings();

    public View getRoot() {
        return mRoot;
    }

    /** Requests a rebind on the main thread. */
    protected void requestRebind() {
        // A new message is posted on every call; the library coalesces requests into one pending
        // rebind, run on the next frame.
        mHandler.post(() -> {
            if (hasPendingBindings()) {
                executeBindings();
            }
        });
    }

    /** Marks the root as bound by this binding. */
    protected void setRootTag(View root) {
        root.setTag(this);
    }

    /** Binds a view already inflated from layoutId. */
    protected static ViewDataBinding bind(Object bindingComponent, View root, int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, root, layoutId);
    }

    /** Inflates layoutId and binds it. */
    protected static ViewDataBinding inflateInternal(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, Object bindingComponent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (parent != null && attachToParent) {
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return bind(bindingComponent, view, layoutId);
    }

    /** Returns the views of the layout: slot 0 the root, the others by viewsWithIds (R.id -> slot). */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        // Slots are filled from view ids only; the library also fills them from layout and
        // binding_N tags and from included layouts, which this stub ignores.
        mapBindings(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        int index = viewsWithIds == null ? -1 : viewsWithIds.get(view.getId(), -1);
        if (index > 0 && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }
}
