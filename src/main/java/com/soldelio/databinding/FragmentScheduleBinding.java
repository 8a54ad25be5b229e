/*
 * Binds the fragment_schedule layout: a LinearLayout root holding a Material TabLayout and a
 * NonSwipeableViewPager. inflate hands the root to bind, which looks up tabs, then viewpager, and
 * throws naming the first one missing. Nothing here links the tabs to the pager, so that wiring is
 * left to callers.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.soldelio.R;
import com.soldelio.ui.NonSwipeableViewPager;

import androidx.viewbinding.ViewBindings;

@SuppressWarnings({"unchecked", "RedundantSuppression"})
public final class FragmentScheduleBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TabLayout tabs;
    @NonNull
    public final NonSwipeableViewPager viewpager;

    private FragmentScheduleBinding(@NonNull LinearLayout rootView, @NonNull TabLayout tabs,
                                    @NonNull NonSwipeableViewPager viewpager) {
        this.rootView = rootView;
        this.tabs = tabs;
        this.viewpager = viewpager;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentScheduleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentScheduleBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_schedule, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentScheduleBinding bind(@NonNull View rootView) {
        int id;
        // Tabs are looked up first: if both views are missing the error names tabs, and if only
        // the pager is missing id holds R.id.viewpager.
        missingId: {
            id = R.id.tabs;
            TabLayout tabs = (TabLayout) ViewBindings.findChildViewById(rootView, id);
            if (tabs == null) {
                break missingId;
            }

            id = R.id.viewpager;
            // The cast requires the view under viewpager to be a NonSwipeableViewPager; a view of
            // another class there throws ClassCastException.
            NonSwipeableViewPager viewpager = (NonSwipeableViewPager) ViewBindings.findChildViewById(rootView, id);
            if (viewpager == null) {
                break missingId;
            }

            // The root must be a LinearLayout for this cast to succeed.
            return new FragmentScheduleBinding((LinearLayout) rootView, tabs, viewpager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
