/*
 * Draws a 140-degree arc that runs clockwise from the left, over the top, to the right, and lets
 * the user drag along it to set a value. setProgress is where progress is clamped to the range,
 * mapped to sweepAngle and reported to the listener; onDraw only paints the track and the
 * sweepAngle arc. MOVE events go through handleTouchAngle, which sets fromTouch around its
 * setProgress call, while the animations call setProgress on each frame with fromTouch false.
 * onMeasure derives arcBounds and radiusSquared, so drawing and touch handling depend on a measure
 * pass having run.
 */
package com.norrora.pocketdexter.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.norrora.pocketdexter.tools.ThemeManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * A {@link View} that draws a curved progress bar rather than a linear bar.
 *
 * @see ProgressChangedListener
 * @see TouchEventListener
 */
public final class CurveSeekBar extends View {
    /**
     * Arc length in degrees, from 0 to 140; only setProgress writes it.
     */
    private float sweepAngle;
    /**
     * Degrees trimmed off each end of the half circle; with 20, the usable arc is 180 - 2*20 = 140
     * degrees.
     */
    private final int startAngleOffset;
    private float viewWidth;
    private float viewHeight;
    private final Paint backgroundPaint;
    private final Paint progressPaint;
    private float padding;
    private final RectF arcBounds;
    private ProgressChangedListener progressListener;
    private TouchEventListener touchListener;
    private float minProgress;
    private float maxProgress;
    private boolean userModifiable;
    private boolean squareRootScale;
    /**
     * Holds (width - padding) squared, set in onMeasure; handleTouchAngle uses a sixteenth of it
     * as the squared dead-zone radius.
     */
    private float radiusSquared;
    private float progress;
    /**
     * True only while handleTouchAngle is inside setProgress; it is passed to the listener as
     * fromUser.
     */
    private boolean fromTouch;

    /**
     * Measures the touch from the horizontal centre and upward from viewHeight - padding, turns it
     * into an angle counted from the right, and maps that angle linearly onto the range. A touch
     * straight up gives angle 90 and ratio (180-90-20)/140 = 0.5, which is 50 for the range
     * 0..100; setProgress then draws that value with the square-root scale at about 99 degrees.
     * Ratios past either end are clamped by setProgress.
     */
    private final void handleTouchAngle(float touchX, float touchY) {
        int sweepAngle = 180 - startAngleOffset * 2;
        double currentX = touchX - viewWidth / 2.0D;
        float currentY = viewHeight - padding - touchY;
        // Ignore touches too close to the centre or below it
        if (currentX * currentX + currentY * currentY > radiusSquared / 16 && currentY >= 0.0F) {
            // atan returns -90..90; negative results come from the left half and are shifted by
            // 180, so the right side lands near 0 and the left near 180.
            float angle = (float) (180 * Math.atan(currentY / currentX) / 3.141593);
            if (angle < 0.0F) {
                angle += 180.0F;
            }

            float ratio = (180.0F - angle - startAngleOffset) / sweepAngle;
            fromTouch = true;
            setProgress(ratio * (maxProgress - minProgress) + minProgress);
            fromTouch = false;
        }

    }

    /**
     * Animates over 350 ms from the current progress to the target clamped to the range;
     * setProgressAnimated does the same over 1000 ms.
     */
    public final void setProgressAnimatedFast(float value) {
        CurveSeekBar.ProgressAnimation animation = new CurveSeekBar.ProgressAnimation(progress, kotlin.ranges.RangesKt.coerceIn(value, minProgress, maxProgress));
        animation.setDuration(350L);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        this.startAnimation(animation);
    }

    public final void setProgressAnimated(float value) {
        CurveSeekBar.ProgressAnimation animation = new CurveSeekBar.ProgressAnimation(progress, kotlin.ranges.RangesKt.coerceIn(value, minProgress, maxProgress));
        animation.setDuration(1000L);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        this.startAnimation(animation);
    }

    /**
     * Only stores the bounds; progress and sweepAngle are not re-clamped or redrawn until the next
     * setProgress.
     */
    public final void setRange(float min, float max) {
        this.minProgress = min;
        this.maxProgress = max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(this.arcBounds,
                this.startAngleOffset + 180.0F,
                180.0F - this.startAngleOffset * 2.0F,
                false,
                this.backgroundPaint);
        canvas.drawArc(this.arcBounds,
                this.startAngleOffset + 180.0F,
                this.sweepAngle,
                false,
                this.progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the low 24 bits of each MeasureSpec, which equal its size for sizes below
        // 16,777,216, because the mode sits in the top two bits.
        this.viewHeight = heightMeasureSpec & 0x00FFFFFF;
        this.viewWidth = widthMeasureSpec & 0x00FFFFFF;
        float diff = this.viewWidth - this.padding;
        this.radiusSquared = diff * diff;
        // The oval is twice the usable height, so only its upper half falls inside the view. A 420
        // by 220 view with padding 20 gives bounds 20,20 to 400,400 and a dead-zone radius of 100.
        this.arcBounds.set(padding, padding, diff, 2 * (viewHeight - padding));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        if (!this.isEnabled()) {
            result = false;
        } else {
            // Returning true on DOWN is what makes the later MOVE and UP events arrive here.
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (this.userModifiable) {
                        TouchEventListener listener = this.touchListener;
                        if (listener != null) {
                            listener.onTouchDown();
                        }

                        // Stops a scrolling parent from taking over the drag until UP releases it.
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                        result = true;
                        return result;
                    }
                    // When the bar is not user-modifiable, each action falls through to the
                    // default View handling.
                    break;
                case MotionEvent.ACTION_UP:
                    if (this.userModifiable) {
                        TouchEventListener listener = this.touchListener;
                        if (listener != null) {
                            listener.onTouchUp();
                        }

                        this.getParent().requestDisallowInterceptTouchEvent(false);
                        result = true;
                        return result;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.userModifiable) {
                        this.handleTouchAngle(event.getX(), event.getY());
                        result = true;
                        return result;
                    }
            }

            result = super.onTouchEvent(event);
        }

        return result;
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundPaint.setColor(color);
    }

    public final void setOnProgressChangedListener(ProgressChangedListener progressChangedListener) {
        this.progressListener = progressChangedListener;
    }

    public final void setOnProgressChangedListener(Function2<? super Boolean, ? super Float, Unit> callback) {
        // Wraps the function in a ProgressListenerAdapter, replacing any listener set before.
        this.progressListener = new ProgressListenerAdapter(callback);
    }

    public final void setOnTouchEventListener(TouchEventListener touchEventListener) {
        this.touchListener = touchEventListener;
    }

    /**
     * Clamps to the range, then computes the sweep on a square-root scale when enabled. With range
     * 0..100, progress 25 gives (5-0)/(10-0) of 140, i.e. 70 degrees. The listener receives
     * fromUser = true only for a drag, not for animated and programmatic calls.
     */
    public final void setProgress(float value) {
        float progressScale;
        progress = value;
        float minScale , maxScale;
        if (progress < minProgress) {
            progress = minProgress;

        } else if (progress > maxProgress) {
            progress = maxProgress;
        }

        if (squareRootScale)
            progressScale = (float) Math.sqrt(progress);
        else
            progressScale = progress;

        if (squareRootScale)
            maxScale = (float) Math.sqrt(maxProgress);
        else
            maxScale = maxProgress;
        if (squareRootScale)
            minScale = (float) Math.sqrt(minProgress);
        else
            minScale = minProgress;

        // When min equals max the divisor is zero, so the sweep is not a finite number.
        sweepAngle = (180F - startAngleOffset * 2) * (progressScale - minScale) / (maxScale - minScale);
        ProgressChangedListener listener = progressListener;

        if (listener != null) {
            // Fires on every call, including each animation frame, even when the value did not
            // change.
            listener.onProgressChanged(fromTouch, progress);
        }

        this.invalidate();
    }

    public final void setProgressColor(int color) {
        this.progressPaint.setColor(color);
    }

    public final void setUserModifiable(boolean userModifiable) {
        this.userModifiable = userModifiable;
    }

    public final float getMax() {
        return this.maxProgress;
    }

    public CurveSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.startAngleOffset = 20;
        this.backgroundPaint = new Paint();
        this.progressPaint = new Paint();
        this.arcBounds = new RectF();
        this.maxProgress = 100.0F;
        this.userModifiable = true;
        this.squareRootScale = true;
        // Runs with range 0..100 and no listener yet, so it only sets progress 0 and sweepAngle 0;
        // padding and paints are set up after it.
        this.setProgress(this.minProgress);
        this.padding = 20.0F;
        this.backgroundPaint.setColor(0xFF9E9E9E);
        this.backgroundPaint.setAntiAlias(true);
        // The track is drawn a fifth as thick as the progress stroke: 4 against 20.
        this.backgroundPaint.setStrokeWidth(this.padding / 5);
        this.backgroundPaint.setStyle(Paint.Style.STROKE);
        this.backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        this.progressPaint.setColor(ThemeManager.getPrimaryColor());
        this.progressPaint.setAntiAlias(true);
        this.progressPaint.setStrokeWidth(this.padding);
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public interface ProgressChangedListener {
        void onProgressChanged(boolean fromUser, float value);
    }

    public interface TouchEventListener {
        void onTouchUp();

        void onTouchDown();
    }

    /**
     * Blends startValue toward endValue linearly by the interpolated time; going from 20 to 80 at
     * time 0.5 sets 50.
     */
    private final class ProgressAnimation extends Animation {
        private final float endValue;
        private final float startValue;

        public ProgressAnimation(float startValue, float endValue) {
            this.startValue = startValue;
            this.endValue = endValue;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            float progress = this.startValue + (this.endValue - this.startValue) * interpolatedTime;
            CurveSeekBar.this.setProgress(progress);
        }
    }
}
