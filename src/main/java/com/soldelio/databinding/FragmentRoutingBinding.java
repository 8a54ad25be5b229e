/*
 * Declares the typed view fields of the fragment_routing layout on top of the data-binding
 * runtime's ViewDataBinding, together with the static entry points that create it. The inflate and
 * bind overloads without a component argument delegate, with a null component, to the deprecated
 * ones. Those call inflateInternal or ViewDataBinding.bind with R.layout.fragment_routing and cast
 * the result. FragmentRoutingBindingImpl fills every field through this class's constructor.
 * Fields marked @Nullable can be null when the inflated layout lacks that view, and the four
 * included sub-layouts arrive as their own binding objects.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.soldelio.R;
import com.soldelio.ui.routing.RoutingMapComponent;

@SuppressWarnings({"unchecked", "RedundantSuppression"})
public abstract class FragmentRoutingBinding extends ViewDataBinding {
    // Null when the inflated tree has no view with this ID, because the Impl constructor passes
    // whatever slot mapBindings filled; callers must check it before use, as with every @Nullable
    // field here.
    @Nullable
    public final ImageView centerButton;
    @NonNull
    public final View circleInstruction;
    @NonNull
    public final ImageView currentInstructionImage;
    @NonNull
    public final LinearLayout currentInstructionLayout;
    @NonNull
    public final TextView currentInstructionText;
    // Binding of the included error layout, built by FragmentRoutingErrorBinding.bind on the
    // included root, or null when that include is absent.
    @Nullable
    public final FragmentRoutingErrorBinding errorLayout;
    @Nullable
    public final ImageView explorationButton;
    @NonNull
    public final ConstraintLayout explorationContainer;
    @Nullable
    public final TextView explorationTextSubtitle;
    @Nullable
    public final TextView explorationTextTitle;
    @Nullable
    public final LinearLayout footerLayout;
    @NonNull
    public final LinearLayout footerView;
    @NonNull
    public final RelativeLayout headerView;
    @NonNull
    public final LinearLayout linearLayout3;
    @Nullable
    public final FragmentRoutingLoadingBinding loadingLayout;
    // Typed as RoutingMapComponent, so the view under the map ID must be of that class or the cast
    // in the Impl constructor fails.
    @NonNull
    public final RoutingMapComponent map;
    @Nullable
    public final FragmentRoutingPreviewBinding previewLayout;
    @Nullable
    public final FragmentRoutingRecalculateBinding recalculateLayout;
    @NonNull
    public final ScrollView routingContainer;

    // Stores each view exactly as given, with no null or type checks. _localFieldCount is the
    // number of observable fields the runtime tracks, which FragmentRoutingBindingImpl passes as
    // 0.
    protected FragmentRoutingBinding(Object _bindingComponent, View _root, int _localFieldCount,
            @Nullable ImageView centerButton, @NonNull View circleInstruction,
            @NonNull ImageView currentInstructionImage, @NonNull LinearLayout currentInstructionLayout,
            @NonNull TextView currentInstructionText, @Nullable FragmentRoutingErrorBinding errorLayout,
            @Nullable ImageView explorationButton, @NonNull ConstraintLayout explorationContainer,
            @Nullable TextView explorationTextSubtitle, @Nullable TextView explorationTextTitle,
            @Nullable LinearLayout footerLayout, @NonNull LinearLayout footerView,
            @NonNull RelativeLayout headerView, @NonNull LinearLayout linearLayout3,
            @Nullable FragmentRoutingLoadingBinding loadingLayout, @NonNull RoutingMapComponent map,
            @Nullable FragmentRoutingPreviewBinding previewLayout,
            @Nullable FragmentRoutingRecalculateBinding recalculateLayout, @NonNull ScrollView routingContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.centerButton = centerButton;
        this.circleInstruction = circleInstruction;
        this.currentInstructionImage = currentInstructionImage;
        this.currentInstructionLayout = currentInstructionLayout;
        this.currentInstructionText = currentInstructionText;
        this.errorLayout = errorLayout;
        this.explorationButton = explorationButton;
        this.explorationContainer = explorationContainer;
        this.explorationTextSubtitle = explorationTextSubtitle;
        this.explorationTextTitle = explorationTextTitle;
        this.footerLayout = footerLayout;
        this.footerView = footerView;
        this.headerView = headerView;
        this.linearLayout3 = linearLayout3;
        this.loadingLayout = loadingLayout;
        this.map = map;
        this.previewLayout = previewLayout;
        this.recalculateLayout = recalculateLayout;
        this.routingContainer = routingContainer;
    }

    @NonNull
    public static FragmentRoutingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        // Passes a null component, so the runtime's default binding component is used.
        return inflate(inflater, root, attachToRoot, null);
    }

    @Deprecated
    @NonNull
    public static FragmentRoutingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // The cast assumes inflateInternal returns the binding class registered for
        // R.layout.fragment_routing; a different class for that layout would fail here.
        return (FragmentRoutingBinding) inflateInternal(inflater, R.layout.fragment_routing, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentRoutingBinding inflate(@NonNull LayoutInflater inflater) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, null);
    }

    @Deprecated
    @NonNull
    public static FragmentRoutingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates without a parent, so the root gets no layout params from a container and is
        // never attached.
        return (FragmentRoutingBinding) inflateInternal(inflater, R.layout.fragment_routing, null, false, component);
    }

    @NonNull
    public static FragmentRoutingBinding bind(@NonNull View view) {
        DataBindingUtil.getDefaultComponent();
        return bind(view, null);
    }

    @Deprecated
    @NonNull
    public static FragmentRoutingBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds an already inflated view, which must come from R.layout.fragment_routing for the
        // returned binding to be of this type.
        return (FragmentRoutingBinding)bind(component, view, R.layout.fragment_routing);
    }
}
