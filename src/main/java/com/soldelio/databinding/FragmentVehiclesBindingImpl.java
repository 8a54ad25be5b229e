/*
 * Concrete binding for the vehicle list layout that keeps the accessibility reload label, slot 1,
 * set to R.string.refresh_info_accessible formatted with timeRefreshing. The constructor resolves
 * six view slots, passes five to the parent, clears tags and marks the binding dirty.
 * setTimeRefreshing and setVariable raise a dirty bit and request a rebind, and executeBindings
 * consumes the bits under the same lock and rewrites the label. mDirtyFlags is the state shared
 * between these calls.
 */
package com.soldelio.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldelio.R;

public class FragmentVehiclesBindingImpl extends FragmentVehiclesBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 2 to 5 are the id-bearing children; slot 0 is the root RelativeLayout and slot 1
        // is the accessibility label, and neither is listed.
        sViewsWithIds.put(R.id.fv_pb_loading, 2);
        sViewsWithIds.put(R.id.fv_rv_vehicles, 3);
        sViewsWithIds.put(R.id.fv_tv_empty, 4);
        sViewsWithIds.put(R.id.fv_tv_reload_info, 5);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FragmentVehiclesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 slots: the root, the accessibility label and the four listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentVehiclesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields, since the only variable is a String, so onFieldChange has nothing to
        // react to.
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            );
        // The label and the root are cleared of tags, and setRootTag then ties the root back to
        // this binding.
        this.fvTvAccessibilityReloadInfo.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces pending bits with flag 1 alone, which the 0x3 test in executeBindings
                // still catches.
                mDirtyFlags = 0x2L;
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 matches notifyPropertyChanged(1) in the setter; other ids return false, and a
        // non-String value fails the cast with ClassCastException.
        if (1 == variableId) {
            setTimeRefreshing((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTimeRefreshing(@Nullable java.lang.String TimeRefreshing) {
        this.mTimeRefreshing = TimeRefreshing;
        synchronized(this) {
            // The OR leaves a pending full invalidation in place.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags under the lock lets a concurrent set schedule a new
            // pass instead of being dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String timeRefreshing = mTimeRefreshing;
        java.lang.String javaLangStringFvTvAccessibilityReloadInfoGetResourcesGetStringRefresh_infoAccessibleTimeRefreshing = null;

        // Either flag triggers the format: after one set the flags are 0x1, 0x1 & 0x3 is 1, and
        // the label is rebuilt.
        if ((dirtyFlags & 0x3L) != 0) {

                // read fvTvAccessibilityReloadInfo.getResources().getString(R.string.refresh_info_accessible, timeRefreshing)
                javaLangStringFvTvAccessibilityReloadInfoGetResourcesGetStringRefresh_infoAccessibleTimeRefreshing = fvTvAccessibilityReloadInfo.getResources().getString(R.string.refresh_info_accessible, timeRefreshing);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fvTvAccessibilityReloadInfo, javaLangStringFvTvAccessibilityReloadInfoGetResourcesGetStringRefresh_infoAccessibleTimeRefreshing);
        }
    }
    /**
     * All bits stay set until the constructor's invalidateAll replaces them with 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): timeRefreshing
        flag 1 (0x2L): null
    flag mapping end*/
}
