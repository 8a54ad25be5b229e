// Stand-in for material-stepper (com.stepstone.stepper), which no registry here serves: steps that are fragments, paged by a FragmentPagerAdapter.
package com.stepstone.stepper.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.stepstone.stepper.Step;

/**
 * The context argument is ignored in this stub, and no StepViewModel is offered for a position.
 */
public abstract class AbstractFragmentStepAdapter extends FragmentPagerAdapter implements StepAdapter {
    private final FragmentManager fragmentManager;

    public AbstractFragmentStepAdapter(FragmentManager fm, android.content.Context context) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentManager = fm;
    }

    @Override
    public final Fragment getItem(int position) {
        return (Fragment) createStep(position);
    }

    /** The step already made for a position, if the pager has added it. */
    @Override
    public Step findStep(int position) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof Step && getItemId(position) == idOf(fragment)) {
                return (Step) fragment;
            }
        }
        return null;
    }

    private long idOf(Fragment fragment) {
        String tag = fragment.getTag();
        if (tag == null) {
            return -1;
        }
        try {
            return Long.parseLong(tag.substring(tag.lastIndexOf(':') + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public PagerAdapter getPagerAdapter() {
        return this;
    }
}
