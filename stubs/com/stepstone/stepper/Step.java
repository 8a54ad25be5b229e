// Stand-in for material-stepper (com.stepstone.stepper), which no registry here serves: one page of a StepperLayout.
package com.stepstone.stepper;

public interface Step {
    /** Null when the step may be left, else the reason it may not. */
    VerificationError verifyStep();

    void onSelected();

    void onError(VerificationError error);
}
