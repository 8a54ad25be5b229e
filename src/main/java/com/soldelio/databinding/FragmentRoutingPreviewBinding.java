/*
 * Holds the start_routing Button of the fragment_routing_preview layout along with its
 * LinearLayout root. inflate creates the tree and passes its root to bind, which requires the
 * button to exist. FragmentRoutingBindingImpl binds the included preview view the same way, so a
 * preview include without this button makes the whole routing binding fail.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldelio.R;

import androidx.viewbinding.ViewBindings;

@SuppressWarnings({"unchecked", "RedundantSuppression"})
public final class FragmentRoutingPreviewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button startRouting;

    private FragmentRoutingPreviewBinding(@NonNull LinearLayout rootView,
                                          @NonNull Button startRouting) {
        this.rootView = rootView;
        this.startRouting = startRouting;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRoutingPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRoutingPreviewBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, only informs layout params; attaching happens separately below.
        View root = inflater.inflate(R.layout.fragment_routing_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRoutingPreviewBinding bind(@NonNull View rootView) {
        int id = R.id.start_routing;
        Button startRouting = (Button) ViewBindings.findChildViewById(rootView, id);
        // When the button is missing, the message carries the resource name of start_routing.
        if (startRouting == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The cast requires a LinearLayout root.
        return new FragmentRoutingPreviewBinding((LinearLayout) rootView, startRouting);
    }
}
