/*
 * Gives typed access to four TextViews of the fragment_routing_header layout: estimated time of
 * arrival, remaining distance, remaining time and title, under a RelativeLayout root. Both inflate
 * overloads funnel into bind. bind checks the four IDs in a fixed order and fails on the first one
 * missing, so the object is built only when every field can be non-null. Nothing in this file sets
 * text; callers write to the fields directly.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldelio.R;

import androidx.viewbinding.ViewBindings;

@SuppressWarnings({"unchecked", "RedundantSuppression"})
public final class FragmentRoutingHeaderBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final TextView estimatedTimeOfArrivalText;
    @NonNull
    public final TextView remainingDistanceText;
    @NonNull
    public final TextView remainingTimeText;
    @NonNull
    public final TextView title;

    private FragmentRoutingHeaderBinding(@NonNull RelativeLayout rootView,
                                         @NonNull TextView estimatedTimeOfArrivalText,
                                         @NonNull TextView remainingDistanceText,
                                         @NonNull TextView remainingTimeText, @NonNull TextView title) {
        this.rootView = rootView;
        this.estimatedTimeOfArrivalText = estimatedTimeOfArrivalText;
        this.remainingDistanceText = remainingDistanceText;
        this.remainingTimeText = remainingTimeText;
        this.title = title;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRoutingHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRoutingHeaderBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false and attaching by hand keeps the returned root equal to the
        // layout's own root even when a parent is given.
        View root = inflater.inflate(R.layout.fragment_routing_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRoutingHeaderBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in declaration order: estimated time, distance, remaining time, title. If
        // only title is missing, the first three succeed and the exception names the title entry.
        missingId: {
            id = R.id.estimated_time_of_arrival_text;
            TextView estimatedTimeOfArrivalText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (estimatedTimeOfArrivalText == null) {
                break missingId;
            }

            id = R.id.remaining_distance_text;
            TextView remainingDistanceText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (remainingDistanceText == null) {
                break missingId;
            }

            id = R.id.remaining_time_text;
            TextView remainingTimeText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (remainingTimeText == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The cast requires a RelativeLayout root; otherwise a ClassCastException is thrown
            // after all four lookups succeed.
            return new FragmentRoutingHeaderBinding((RelativeLayout) rootView,
                estimatedTimeOfArrivalText, remainingDistanceText, remainingTimeText, title);
        }
        // Reached only through a break, with id naming the view that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
