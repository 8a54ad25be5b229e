/*
 * Holds typed references to the loading ProgressBar, the stops RecyclerView and the empty-state
 * TextView of the fragment_routes_stops layout, whose root must be a RelativeLayout. Both inflate
 * overloads inflate the layout and pass its root to bind. bind looks up each child by ID and
 * builds the immutable holder. Callers then use getRoot() as the fragment's view and reach the
 * three children through the public final fields.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldelio.R;

import androidx.viewbinding.ViewBindings;

@SuppressWarnings({"unchecked", "RedundantSuppression"})
public final class FragmentRoutesStopsBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final ProgressBar frsPbLoading;
    @NonNull
    public final RecyclerView frsRvStops;
    @NonNull
    public final TextView frsTvEmpty;

    private FragmentRoutesStopsBinding(@NonNull RelativeLayout rootView, @NonNull ProgressBar frsPbLoading,
                                       @NonNull RecyclerView frsRvStops, @NonNull TextView frsTvEmpty) {
        this.rootView = rootView;
        this.frsPbLoading = frsPbLoading;
        this.frsRvStops = frsRvStops;
        this.frsTvEmpty = frsTvEmpty;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRoutesStopsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRoutesStopsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        // Passing attachToRoot false lets a non-null parent supply layout params without adding
        // the view. Adding happens only below, so bind always receives the layout's own root
        // rather than the parent.
        View root = inflater.inflate(R.layout.fragment_routes_stops, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRoutesStopsBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets each failed lookup jump straight to the error path while id still
        // holds the ID being searched, so the exception names the first missing view. For example,
        // if the progress bar exists but frs_rv_stops does not, the message ends with
        // frs_rv_stops's resource name.
        missingId: {
            id = R.id.frs_pb_loading;
            ProgressBar frsPbLoading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (frsPbLoading == null) {
                break missingId;
            }

            id = R.id.frs_rv_stops;
            RecyclerView frsRvStops = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (frsRvStops == null) {
                break missingId;
            }

            id = R.id.frs_tv_empty;
            TextView frsTvEmpty = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (frsTvEmpty == null) {
                break missingId;
            }

            // The cast needs the root to be a RelativeLayout; any other root type fails here with
            // a ClassCastException.
            return new FragmentRoutesStopsBinding((RelativeLayout) rootView, frsPbLoading, frsRvStops, frsTvEmpty);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
