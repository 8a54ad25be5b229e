/*
 * Holds the icon ImageView and message TextView of the fragment_routing_error layout, under a
 * LinearLayout root. inflate creates the view tree and passes its root to bind, which resolves
 * both children by ID and throws if either is absent. FragmentRoutingBindingImpl also calls bind
 * directly on the root of the included error layout.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldelio.R;

import androidx.viewbinding.ViewBindings;

@SuppressWarnings({"unchecked", "RedundantSuppression"})
public final class FragmentRoutingErrorBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView routingErrorIcon;
    @NonNull
    public final TextView routingErrorText;

    private FragmentRoutingErrorBinding(@NonNull LinearLayout rootView, @NonNull ImageView routingErrorIcon,
                                        @NonNull TextView routingErrorText) {
        this.rootView = rootView;
        this.routingErrorIcon = routingErrorIcon;
        this.routingErrorText = routingErrorText;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRoutingErrorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRoutingErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        // The parent only supplies layout params here; attaching is done separately below when
        // requested.
        View root = inflater.inflate(R.layout.fragment_routing_error, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRoutingErrorBinding bind(@NonNull View rootView) {
        int id;
        // id keeps the last ID tried, so a missing icon reports routing_error_icon, and a missing
        // text with the icon present reports routing_error_text.
        missingId: {
            id = R.id.routing_error_icon;
            ImageView routingErrorIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (routingErrorIcon == null) {
                break missingId;
            }

            id = R.id.routing_error_text;
            TextView routingErrorText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (routingErrorText == null) {
                break missingId;
            }

            // Requires the root to be a LinearLayout; another root type throws ClassCastException.
            return new FragmentRoutingErrorBinding((LinearLayout) rootView, routingErrorIcon, routingErrorText);
        }
        // getResourceName turns the numeric ID into its package:type/entry name so the message is
        // readable. The NullPointerException stops binding rather than returning a partial holder.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
