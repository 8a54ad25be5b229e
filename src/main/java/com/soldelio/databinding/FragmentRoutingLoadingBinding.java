/*
 * Wraps the fragment_routing_loading layout, whose only referenced view is its LinearLayout root.
 * There are no child IDs to resolve, so bind just checks and casts the root.
 * FragmentRoutingBindingImpl builds one from the included loading view.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldelio.R;

@SuppressWarnings({"unchecked", "RedundantSuppression"})
public final class FragmentRoutingLoadingBinding {
    @NonNull
    private final LinearLayout rootView;

    private FragmentRoutingLoadingBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRoutingLoadingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRoutingLoadingBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_routing_loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRoutingLoadingBinding bind(@NonNull View rootView) {
        // With no child lookup to fail, this explicit check rejects a null view despite the
        // @NonNull annotation, throwing a NullPointerException with the message rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the root is not a LinearLayout.
        return new FragmentRoutingLoadingBinding((LinearLayout) rootView);
    }
}
