// Stand-in for stepper-indicator (com.badoualy.stepperindicator), which no registry here serves: a row of step circles joined by lines, the steps up to the current one filled.
package com.badoualy.stepperindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StepperIndicator extends View {
    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pendingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int stepCount;
    private int currentStep;

    public StepperIndicator(Context context) {
        this(context, null);
    }

    public StepperIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Colors and stroke width are fixed here, and any styling attributes given in the layout are
     * ignored, while the library takes its look from them.
     */
    public StepperIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        donePaint.setColor(Color.DKGRAY);
        pendingPaint.setColor(Color.LTGRAY);
        donePaint.setStrokeWidth(2 * density);
        pendingPaint.setStrokeWidth(2 * density);
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = Math.max(0, stepCount);
        setCurrentStep(currentStep);
        requestLayout();
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = Math.max(0, Math.min(currentStep, Math.max(0, stepCount - 1)));
        setContentDescription(stepCount == 0 ? null : (this.currentStep + 1) + "/" + stepCount);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (24 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (stepCount == 0) {
            return;
        }
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = Math.min(centerY - getPaddingTop(), width / (stepCount * 3f));
        float gap = stepCount > 1 ? (width - 2 * radius) / (stepCount - 1) : 0;
        for (int i = 0; i < stepCount; i++) {
            float cx = left + radius + i * gap;
            Paint paint = i <= currentStep ? donePaint : pendingPaint;
            if (i > 0) {
                canvas.drawLine(cx - gap + radius, centerY, cx - radius, centerY, paint);
            }
            canvas.drawCircle(cx, centerY, radius, paint);
        }
    }
}
