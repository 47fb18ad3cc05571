/*
 * Draws a horizontal bar made of a track and a gradient fill whose length is value out of max.
 * onMeasure sizes both strokes and builds the gradient from the current dimensions, and onDraw
 * draws the track and then the fill over it. The bar starts empty with max 100; setProgress caps
 * the value and redraws.
 */
package com.norrora.pocketdexter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.norrora.pocketdexter.R;

public final class StatProgressBar extends View {
    private final Paint progressPaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private final Path clipPath = new Path();

    private int value;
    private int max;
    private float height;
    private float width;
    private float lastHeight;
    private float lastWidth;
    private float radius;
    private LinearGradient gradient;

    public StatProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The range is 0 to 100 until setMax is called.
        max = 100;

        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.material_action));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeCap(Paint.Cap.SQUARE);

        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.SQUARE);

        clipPath.setFillType(Path.FillType.EVEN_ODD);
    }

    /**
     * Sets the color of the bar's background.
     *
     * @param color the color value for the backgroundPaint
     */
    public void setBarBackgroundColor(int color) {
        backgroundPaint.setColor(color);
    }

    /**
     * Sets the maximum value.
     *
     * @param maxValue the new maximum value
     */
    public void setMax(int maxValue) {
        this.max = maxValue;

        // Lowering max also lowers a larger current value to it, but no redraw is requested, so
        // the bar changes on the next draw.
        if (value > maxValue) {
            value = maxValue;
        }
    }

    /**
     * Set the progress
     *
     * @param progress the progress (capped at {@link #max})
     */
    public void setProgress(int progress) {
        // Values above max become max; values below zero are stored as given.
        value = progress > max ? max : progress;
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        // Stores the value as given, without the cap at max and without a redraw.
        this.value = value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(canvas != null)
            canvas.drawLine(radius, height/2, width-radius, height/2, backgroundPaint);

        if (canvas != null) {
            // The right end is radius + 1 + (width - 2 * radius - 2) * value / max. For width 200 and
            // height 20 at 50 of 100, that is 11 + 178 * 0.5 = 100.
            canvas.drawRect(radius+1, height /2, radius+1 + (width - 2*radius - 2) * value / max, height /2, progressPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the low 24 bits of each spec, which hold the size for sizes below 2^24, so the
        // mode bits are dropped.
        height = heightMeasureSpec & 0x00FFFFFF;
        width = widthMeasureSpec & 0x00FFFFFF;

        // Strokes and gradient are rebuilt only when height or width changes.
        if(height != lastHeight || width != lastWidth) {
            int color1 = ContextCompat.getColor(getContext(), R.color.progress_medium);
            int color2 = ContextCompat.getColor(getContext(), R.color.progress_high);

            backgroundPaint.setStrokeWidth(height);
            // The fill stroke is 4 pixels thinner than the track, leaving a 2-pixel band of track
            // color above and below it.
            progressPaint.setStrokeWidth(height-4);

            radius = height/2;

            // The gradient runs from progress_medium at the track's left end to progress_high at
            // its right end, so a short fill shows mostly the first color.
            gradient = new LinearGradient(radius, height /2, width-radius, height /2, color1, color2, Shader.TileMode.MIRROR);
            progressPaint.setShader(gradient);
            lastHeight = height;
            lastWidth = width;
        }

        // super.onMeasure sets the measured size from the specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
