/*
 * Binds the fragment_routing_instructions layout, a LinearLayout root holding one RecyclerView
 * named list. With only one required view, bind checks it directly instead of using a labeled
 * block. Both inflate overloads end in that same bind call.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldelio.R;

import androidx.viewbinding.ViewBindings;

@SuppressWarnings({"unchecked", "RedundantSuppression"})
public final class FragmentRoutingInstructionsBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final RecyclerView list;

    private FragmentRoutingInstructionsBinding(@NonNull LinearLayout rootView,
                                               @NonNull RecyclerView list) {
        this.rootView = rootView;
        this.list = list;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRoutingInstructionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRoutingInstructionsBinding inflate(@NonNull LayoutInflater inflater,
                                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false, so the inflater never adds the view itself; the optional addView below
        // is the only attach step.
        View root = inflater.inflate(R.layout.fragment_routing_instructions, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRoutingInstructionsBinding bind(@NonNull View rootView) {
        int id = R.id.list;
        RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        // A layout without the list view throws a NullPointerException naming the missing resource
        // instead of returning a holder with a null RecyclerView.
        if (list == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root must be a LinearLayout for this cast to succeed.
        return new FragmentRoutingInstructionsBinding((LinearLayout) rootView, list);
    }
}
