/*
 * Concrete binding for fragment_routing. The public constructor lets mapBindings walk the view
 * tree into a 20-slot array. The private constructor casts each slot to the field types declared
 * in FragmentRoutingBinding and wraps the four included layouts in their own bindings. The layout
 * has no variables or observable fields, so setVariable, onFieldChange and executeBindings do no
 * view work and only dirty-flag bookkeeping remains. invalidateAll, hasPendingBindings and
 * executeBindings share mDirtyFlags under the binding's own lock; it starts as all ones, drops to
 * 1 after invalidateAll and to 0 after executeBindings.
 */
package com.soldelio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.soldelio.R;

@SuppressWarnings("unchecked")
public class FragmentRoutingBindingImpl extends FragmentRoutingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static
    {
        sIncludes = null;
        // Maps each view ID to its slot in the bindings array. Slots 0 and 1 are absent here, so
        // mapBindings fills them from the tags the layout puts on the root RelativeLayout and the
        // footer LinearLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.preview_layout, 2);
        sViewsWithIds.put(R.id.recalculate_layout, 3);
        sViewsWithIds.put(R.id.loading_layout, 4);
        sViewsWithIds.put(R.id.error_layout, 5);
        sViewsWithIds.put(R.id.map, 6);
        sViewsWithIds.put(R.id.routing_container, 7);
        sViewsWithIds.put(R.id.header_view, 8);
        sViewsWithIds.put(R.id.current_instruction_layout, 9);
        sViewsWithIds.put(R.id.circle_instruction, 10);
        sViewsWithIds.put(R.id.current_instruction_image, 11);
        sViewsWithIds.put(R.id.current_instruction_text, 12);
        sViewsWithIds.put(R.id.footer_view, 13);
        sViewsWithIds.put(R.id.exploration_container, 14);
        sViewsWithIds.put(R.id.exploration_button, 15);
        sViewsWithIds.put(R.id.linearLayout3, 16);
        sViewsWithIds.put(R.id.exploration_text_title, 17);
        sViewsWithIds.put(R.id.exploration_text_subtitle, 18);
        sViewsWithIds.put(R.id.center_button, 19);
    }
    @NonNull
    private final RelativeLayout mboundView0;

    public FragmentRoutingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 is the slot count: the highest index used, 19 for center_button, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private FragmentRoutingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[19]
            , (android.view.View) bindings[10]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[12]
            , bindErrorLayout(bindings[5])
            , (android.widget.ImageView) bindings[15]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[17]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[16]
            , bindLoadingLayout(bindings[4])
            , (com.soldelio.ui.routing.RoutingMapComponent) bindings[6]
            , bindPreviewLayout(bindings[2])
            , bindRecalculateLayout(bindings[3])
            , (android.widget.ScrollView) bindings[7]
            );
        // Clears the tag that mapBindings used to find slot 1; slot 0, the root, is cleared the
        // same way just below.
        this.footerLayout.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Records this binding on the root view before the first rebind is requested.
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind, so executeBindings runs for the fresh
        // views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is set; with no variables in this layout there is no other flag to
                // raise.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the all-ones initial value held
            // before invalidateAll runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable IDs exist for this layout; the method returns true for every ID and stores
        // nothing.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means no field change ever triggers a rebind; the constructor registered
        // 0 local fields.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole binding pass. There are no expressions to evaluate,
            // so hasPendingBindings turns false once this runs.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @Nullable
    private static FragmentRoutingErrorBinding bindErrorLayout(@Nullable Object childView) {
        // A null slot means the include was not found in the inflated tree, so the field stays
        // null instead of failing in FragmentRoutingErrorBinding.bind. A present include must
        // still contain that layout's required views.
        return childView != null ? FragmentRoutingErrorBinding.bind((View) childView) : null;
    }
    @Nullable
    private static FragmentRoutingLoadingBinding bindLoadingLayout(@Nullable Object childView) {
        // Same rule for the loading include; its bind needs no child views, only a LinearLayout
        // root.
        return childView != null ? FragmentRoutingLoadingBinding.bind((View) childView) : null;
    }
    @Nullable
    private static FragmentRoutingPreviewBinding bindPreviewLayout(@Nullable Object childView) {
        // Same rule for the preview include, which must contain the start_routing button.
        return childView != null ? FragmentRoutingPreviewBinding.bind((View) childView) : null;
    }
    @Nullable
    private static FragmentRoutingRecalculateBinding bindRecalculateLayout(@Nullable Object childView) {
        // Same rule for the recalculate include, whose bind checks only the root.
        return childView != null ? FragmentRoutingRecalculateBinding.bind((View) childView) : null;
    }
}
