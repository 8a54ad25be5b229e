// Stand-in for material-stepper (com.stepstone.stepper), which no registry here serves: the steps a StepperLayout shows.
package com.stepstone.stepper.adapter;

import androidx.viewpager.widget.PagerAdapter;

import com.stepstone.stepper.Step;

public interface StepAdapter {
    Step createStep(int position);

    Step findStep(int position);

    int getCount();

    PagerAdapter getPagerAdapter();
}
