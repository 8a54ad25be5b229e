/*
 * Wraps the fragment_routing_recalculate layout, which exposes only its LinearLayout root and no
 * child views. Both inflate overloads end in bind, which rejects null and casts the root.
 * FragmentRoutingBindingImpl uses bind on the included recalculate view.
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
public final class FragmentRoutingRecalculateBinding {
    @NonNull
    private final LinearLayout rootView;

    private FragmentRoutingRecalculateBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRoutingRecalculateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRoutingRecalculateBinding inflate(@NonNull LayoutInflater inflater,
                                                            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_routing_recalculate, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRoutingRecalculateBinding bind(@NonNull View rootView) {
        // No child lookups happen here, so this check is the only guard; a null view yields a
        // NullPointerException with the message rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Any root other than a LinearLayout fails with ClassCastException.
        return new FragmentRoutingRecalculateBinding((LinearLayout) rootView);
    }
}
