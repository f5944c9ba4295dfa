// Stand-in for the StepView library (not served here): a View that draws a row of numbered
// circles, one per step, joined by a line, with the current step (the first) filled in.
package com.shuhart.stepview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StepView extends View {

    private int stepsNumber;
    /**
     * Fixed at the first step: unlike the library, whose go(step, animate) moves the current step,
     * nothing here can change it.
     */
    private final int currentStep = 0;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Only View sees attrs here; the library also reads its colours and sizes from its own XML
     * attributes.
     */
    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    public void setStepsNumber(int stepsNumber) {
        this.stepsNumber = stepsNumber;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (40 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stepsNumber <= 0) {
            return;
        }
        int left = getPaddingLeft();
        int width = getWidth() - left - getPaddingRight();
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float slot = width / (float) stepsNumber;
        float radius = Math.min(slot, getHeight()) * 0.35f;
        if (stepsNumber > 1) {
            canvas.drawLine(left + slot / 2, cy, left + width - slot / 2, cy, linePaint);
        }
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < stepsNumber; i++) {
            float cx = left + slot * i + slot / 2;
            boolean current = i == currentStep;
            circlePaint.setStyle(current ? Paint.Style.FILL : Paint.Style.FILL_AND_STROKE);
            circlePaint.setColor(current ? Color.rgb(0, 121, 107) : Color.LTGRAY);
            canvas.drawCircle(cx, cy, radius, circlePaint);
            textPaint.setColor(current ? Color.WHITE : Color.BLACK);
            canvas.drawText(String.valueOf(i + 1), cx, cy - textOffset, textPaint);
        }
    }
}
