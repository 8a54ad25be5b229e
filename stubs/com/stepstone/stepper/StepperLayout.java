// Stand-in for material-stepper (com.stepstone.stepper), which no registry here serves: a view that pages through the adapter's steps, checking each step before it is left, with the library's bottom navigation (Back, Next, and Complete on the last step).
package com.stepstone.stepper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.stepstone.stepper.adapter.StepAdapter;

public class StepperLayout extends LinearLayout {
    private final ViewPager pager;
    private final Button backButton;
    private final Button nextButton;
    private final Button completeButton;
    private StepAdapter adapter;
    private StepperListener listener;
    private int currentStepPosition;

    public StepperLayout(Context context) {
        this(context, null);
    }

    public StepperLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs is passed only to LinearLayout; unlike the library, which reads its ms_ styling
     * attributes (such as the stepper type) from it, this stub reads none of them and draws no
     * step indicator, neither tabs, dots nor a progress bar.
     */
    public StepperLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        pager = new ViewPager(context);
        int pagerId = getResources().getIdentifier("ms_stepPager", "id", context.getPackageName());
        pager.setId(pagerId != 0 ? pagerId : View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout navigation = new LinearLayout(context);
        backButton = navigationButton(navigation, "ms_stepPrevButton", "ms_back", "Back");
        nextButton = navigationButton(navigation, "ms_stepNextButton", "ms_next", "Next");
        completeButton = navigationButton(navigation, "ms_stepCompleteButton", "ms_complete", "Complete");
        backButton.setOnClickListener(v -> onBackClicked());
        nextButton.setOnClickListener(v -> proceed());
        completeButton.setOnClickListener(v -> proceed());
        addView(navigation, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int resourceId(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    private Button navigationButton(LinearLayout navigation, String idName, String labelName, String label) {
        Button button = new Button(getContext());
        button.setId(resourceId(idName));
        int labelId = getResources().getIdentifier(labelName, "string", getContext().getPackageName());
        button.setText(labelId != 0 ? getResources().getString(labelId) : label);
        navigation.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    public void setAdapter(StepAdapter stepAdapter) {
        adapter = stepAdapter;
        pager.setAdapter(stepAdapter.getPagerAdapter());
        currentStepPosition = Math.min(currentStepPosition, Math.max(0, stepAdapter.getCount() - 1));
        pager.setCurrentItem(currentStepPosition, false);
        post(() -> onUpdate(currentStepPosition));
    }

    public void setListener(StepperListener listener) {
        this.listener = listener;
    }

    public int getCurrentStepPosition() {
        return currentStepPosition;
    }

    public void setCurrentStepPosition(int position) {
        currentStepPosition = position;
        pager.setCurrentItem(position, true);
        post(() -> onUpdate(position));
    }

    /** Goes to the next step once the current one verifies; on the last step the stepper completes. */
    public void proceed() {
        // Unlike the library, a step that implements BlockingStep gets no callback here to hold or
        // delay the move: once the step verifies, the stepper moves on or completes at once, and
        // going back works the same way.
        if (adapter == null || !verifyCurrentStep()) {
            return;
        }
        if (currentStepPosition >= adapter.getCount() - 1) {
            if (listener != null) {
                listener.onCompleted(this);
            }
        } else {
            setCurrentStepPosition(currentStepPosition + 1);
        }
    }

    /** Goes to the previous step; on the first step the stepper returns. */
    public void onBackClicked() {
        if (currentStepPosition <= 0) {
            if (listener != null) {
                listener.onReturn();
            }
        } else {
            setCurrentStepPosition(currentStepPosition - 1);
        }
    }

    private boolean verifyCurrentStep() {
        Step step = adapter.findStep(currentStepPosition);
        VerificationError error = step != null ? step.verifyStep() : null;
        if (error == null) {
            return true;
        }
        step.onError(error);
        if (listener != null) {
            listener.onError(error);
        }
        return false;
    }

    private void onUpdate(int position) {
        if (adapter == null || position != currentStepPosition) {
            return;
        }
        boolean last = position >= adapter.getCount() - 1;
        backButton.setVisibility(position > 0 ? VISIBLE : INVISIBLE);
        nextButton.setVisibility(last ? GONE : VISIBLE);
        completeButton.setVisibility(last ? VISIBLE : GONE);
        Step step = adapter.findStep(position);
        if (step != null) {
            step.onSelected();
        }
        if (listener != null) {
            listener.onStepSelected(position);
        }
    }

    public interface StepperListener {
        void onCompleted(View completeButton);

        void onError(VerificationError verificationError);

        void onStepSelected(int newStepPosition);

        void onReturn();
    }
}
