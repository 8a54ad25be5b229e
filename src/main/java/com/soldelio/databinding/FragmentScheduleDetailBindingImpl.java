/*
 * Concrete binding for the schedule detail layout; it has no variables and no observable fields,
 * so its work is dirty-flag bookkeeping. The public constructor maps the root's views into an
 * array. The private constructor then takes element 0 as the RecyclerView, and invalidateAll sets
 * the single flag bit and requests a rebind. executeBindings clears the flags without touching any
 * view. mDirtyFlags is read and written under the instance lock.
 */
package com.soldelio.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class FragmentScheduleDetailBindingImpl extends FragmentScheduleDetailBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public FragmentScheduleDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root for 1 view with no include or id tables, since both statics
        // are null. The resulting array's element 0 must be the RecyclerView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private FragmentScheduleDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[0]
            );
        // Clears the tag that mapBindings read, before setRootTag stores this binding on the root
        // so it can be found again from the view.
        this.fsdRvSchedules.setTag(null);
        setRootTag(root);
        // Marks the binding pending so that the first pass runs executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag bit this layout uses; executeBindings resets it to 0.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the all-ones initial value.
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
        // The constructor passes a local field count of 0, so nothing is observed and no change
        // ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing to bind; resetting to 0 makes hasPendingBindings return false until the next
            // invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag; all bits set means every binding is pending
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
