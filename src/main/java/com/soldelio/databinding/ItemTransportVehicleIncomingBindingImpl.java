/*
 * Finds the row's six text views by id once and passes them to the base class. It keeps a single
 * pending-rebind flag that construction raises and schedules a rebind for, and that
 * executeBindings lowers.
 */
package com.soldelio.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.soldelio.R;

/**
 * No variables or observables, so binding only clears the dirty flag and never writes to views.
 */
public class ItemTransportVehicleIncomingBindingImpl extends ItemTransportVehicleIncomingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root LinearLayout; the rest follow the layout order.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.v_tv_header, 1);
        sViewsWithIds.put(R.id.v_tv_content, 2);
        sViewsWithIds.put(R.id.v_tv_sub_content1, 3);
        sViewsWithIds.put(R.id.v_tv_sub_content2, 4);
        sViewsWithIds.put(R.id.v_tv_time, 5);
        sViewsWithIds.put(R.id.v_tv_source, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ItemTransportVehicleIncomingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the root in slot 0 and the six ids above in slots 1 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemTransportVehicleIncomingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base class's alphabetical order, so the slots are taken out of
        // order: content is slot 2, header 1, source 6, sub content 1 is slot 3, sub content 2 is
        // slot 4 and time is 5. Swapping two of them would put text into the wrong view.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the plain tag the root carried from the layout, which mapBindings has already
        // read.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves the binding marked pending until the scheduled rebind runs executeBindings.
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

    /**
     * Lowers the flag under the lock shared with invalidateAll and hasPendingBindings; no view is
     * touched, so a rebind changes nothing on screen.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
