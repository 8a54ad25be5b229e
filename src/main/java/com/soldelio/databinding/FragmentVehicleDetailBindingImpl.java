/*
 * Concrete binding for the vehicle detail layout that keeps one derived text current: the
 * accessibility reload label shows R.string.refresh_info_accessible formatted with the
 * timeRefreshing value. Construction maps the twenty view slots of the inflated tree into an
 * array, hands them to the abstract parent in its parameter order, clears binding tags and marks
 * everything dirty. setTimeRefreshing or setVariable raises a dirty bit and requests a rebind, and
 * executeBindings later consumes the bits and rewrites the label. mDirtyFlags is the state these
 * calls share, guarded by synchronizing on the binding itself.
 */
package com.soldelio.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldelio.R;

public class FragmentVehicleDetailBindingImpl extends FragmentVehicleDetailBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The layout has no included layouts, so no include mapping is needed.
        sIncludes = null;
        // Maps each id-bearing view to its slot in the bindings array; slot 0 is the root and slot
        // 1 is the accessibility label, neither of which is listed here and both of which have
        // their tags cleared in the constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.nested_scroll_view, 2);
        sViewsWithIds.put(R.id.fvd_line_1, 3);
        sViewsWithIds.put(R.id.fvd_line_2, 4);
        sViewsWithIds.put(R.id.fvd_line_3, 5);
        sViewsWithIds.put(R.id.fvd_line_4, 6);
        sViewsWithIds.put(R.id.fvd_tracking, 7);
        sViewsWithIds.put(R.id.fvd_cell_remaining_time, 8);
        sViewsWithIds.put(R.id.fvd_time, 9);
        sViewsWithIds.put(R.id.fvd_iv_reload_1, 10);
        sViewsWithIds.put(R.id.fvd_cell_distance, 11);
        sViewsWithIds.put(R.id.fvd_distance, 12);
        sViewsWithIds.put(R.id.fvd_iv_reload_2, 13);
        sViewsWithIds.put(R.id.fvd_route, 14);
        sViewsWithIds.put(R.id.imageView, 15);
        sViewsWithIds.put(R.id.fvd_schedule, 16);
        sViewsWithIds.put(R.id.schedule_arrow, 17);
        sViewsWithIds.put(R.id.fvd_tv_reload_info, 18);
        sViewsWithIds.put(R.id.fvd_pb_loading, 19);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FragmentVehicleDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 is the size of the slot array: slots 2 through 19 listed in sViewsWithIds, plus the
        // unlisted slots 0 and 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private FragmentVehicleDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields, because the only variable is a String with no observable fields, which
        // is why onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (android.widget.TextView) bindings[12]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ProgressBar) bindings[19]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[16]
            , (android.widget.TextView) bindings[9]
            , (com.soldelio.ui.infocomponent.TrackingComponent) bindings[7]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[18]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ScrollView) bindings[2]
            , (android.widget.ImageView) bindings[17]
            );
        // Clearing the tags on the two views found without ids frees those tags, and setRootTag
        // then links the root view back to this binding.
        this.fvdTvAccesibilityReloadInfo.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty, so the first executeBindings fills the accessibility label even
        // if timeRefreshing is never set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only flag 1, the null entry in the mapping below, replacing any pending
                // bits; 0x2 still passes the 0x3 test in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 1 is recognised, the same id the setter passes to notifyPropertyChanged; a
        // non-String value fails the cast with ClassCastException, and any other id returns false.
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
            // Flag 0 records that the string changed; the OR keeps a pending invalidateAll bit.
            mDirtyFlags |= 0x1L;
        }
        // Listeners are notified before the rebind is requested and can read the new value through
        // getTimeRefreshing.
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
            // Snapshotting and zeroing the flags under the lock means a set arriving during this
            // pass raises a fresh bit and triggers a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String timeRefreshing = mTimeRefreshing;
        java.lang.String javaLangStringFvdTvAccesibilityReloadInfoGetResourcesGetStringRefresh = null;

        // 0x3 covers flag 0 and flag 1, so either a new value or a full invalidation reformats the
        // text; after construction the flags are 0x2, and 0x2 & 0x3 is nonzero, so the label is
        // filled once.
        if ((dirtyFlags & 0x3L) != 0) {

                // read fvdTvAccesibilityReloadInfo.getResources().getString(R.string.refresh_info_accessible, timeRefreshing)
                javaLangStringFvdTvAccesibilityReloadInfoGetResourcesGetStringRefresh = fvdTvAccesibilityReloadInfo.getResources().getString(R.string.refresh_info_accessible, timeRefreshing);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fvdTvAccesibilityReloadInfo, javaLangStringFvdTvAccesibilityReloadInfoGetResourcesGetStringRefresh);
        }
    }
    /**
     * Starts with all bits set; the constructor's invalidateAll narrows it to 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): timeRefreshing
        flag 1 (0x2L): null
    flag mapping end*/
}
