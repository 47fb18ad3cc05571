/*
 * Draws a horizontal label with a type name on a colored background at the left and an effect text
 * over a slanted colored block at the right edge. setTypeAndEffect loads the colors and strings
 * and measures the text widths. onMeasure then fixes the size and rebuilds the block's outline.
 * onDraw paints the background, the block and both texts in that order with one shared Paint,
 * switching its color before each step. Until setTypeAndEffect is called, all three colors are 0,
 * so the shapes are transparent, and a width not fixed by the parent measures as 0.
 */
package com.norrora.pocketdexter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.tools.ThemeManager;

/**
 * This class represents a type label for the types list.
 * It defines the size, color etc. of the label,
 * whereas the text itself is defined in types list.
 */
public final class EffectLabelView extends View {
    /**
     * Left inset of the type text; it is also added to the sample width to pad the effect area.
     */
    private final float textPadding = 10;
    private final float arrowWidth = 30;
    private int typeTextColor, backgroundColor, arrowColor;
    private String typeText = "", effectText = "x0.25";

    private float typeLabelWidth;
    private float textHeight;
    private float height;
    private float width;
    private float effectWidth;

    private final Paint textPaint = new Paint();
    private final Path arrowPath = new Path();
    /**
     * Width reserved at the right for the effect area: the bounds of the initial effect text plus
     * textPadding, measured once so every label gets the same area whatever effect text it later
     * shows.
     */
    private final float sampleTextWidth;
    private final int effectTextColor = 0xE0FFFFFF;

    public EffectLabelView(Context context) {
        super(context);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));

        // textHeight comes from the sample text's bounds and is reused both to center the texts
        // vertically and to size the default height.
        Rect bounds = new Rect();
        textPaint.getTextBounds(effectText, 0, effectText.length(), bounds);
        textHeight = bounds.height();
        sampleTextWidth = bounds.width()+textPadding;

        arrowPath.setFillType(Path.FillType.EVEN_ODD);
    }

    /**
     * Outlines the effect block as four points: bottom-right, top-right, a top-left corner
     * arrowWidth / 3 right of the effect area's edge, and a bottom-left corner arrowWidth * 0.67
     * left of it, which slants the left side. With width 200 and sampleTextWidth 50, the top-left
     * x is 160 and the bottom-left x is 129.9. It reads width and height, so it must run after
     * onMeasure sets them.
     */
    private void buildArrowPath() {
        arrowPath.reset();
        arrowPath.moveTo(width, height);
        arrowPath.lineTo(width, 0);
        arrowPath.lineTo(width-sampleTextWidth+arrowWidth / 3, 0);
        arrowPath.lineTo(width-sampleTextWidth-arrowWidth * .67F, height);
        arrowPath.lineTo(width, height);
        arrowPath.close();
    }

    /**
     * Sets type and effect data for an instance of this view.
     * Makes it save the color for the tab and the effect label,
     * as well as text sizes and accessibility text.
     *
     * @param type      Type ID
     * @param effect    Effect ID
     */
    public void setTypeAndEffect(int type, int effect) {
        backgroundColor = ThemeManager.getTypeColor(getContext(), type);
        // The color resource is found by the name "effect_" plus the effect id, so a color of that
        // name must exist for each effect id passed in; getIdentifier yields 0 otherwise and the
        // lookup fails.
        arrowColor = getResources().getColor(getResources().getIdentifier("effect_" + effect, "color", getContext().getPackageName()));

        typeTextColor = ThemeManager.getFontTypeColor(getContext(), type);
        // type and effect are indexes into the string arrays; an id outside an array's range
        // throws.
        typeText = getResources().getStringArray(R.array.type_list)[type];
        effectText = getResources().getStringArray(R.array.effect_list)[effect];

        effectWidth = textPaint.measureText(effectText);
        // Width used when the parent does not fix one: the type text plus the effect area, whose
        // folded-in textPadding covers the type text's left inset.
        typeLabelWidth = sampleTextWidth + textPaint.measureText(typeText);

        // The new typeLabelWidth takes effect at the measure that requestLayout asks for.
        requestLayout();
        invalidate();

        // The accessibility array holds one format per effect, into which the type name is
        // substituted.
        String format = getResources().getStringArray(R.array.effect_list_access)[effect];
        String description = String.format(format, typeText);
        setContentDescription(description);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        textPaint.setColor(backgroundColor);
        if (canvas != null) {
            canvas.drawRect(0,0,width, height, textPaint);
        }

        textPaint.setColor(arrowColor);
        if (canvas != null) {
            canvas.drawPath(arrowPath, textPaint);
        }

        textPaint.setColor(typeTextColor);
        if (canvas != null) {
            // A baseline at (height + textHeight) / 2 centers text of height textHeight
            // vertically; with the default height of 2 * textHeight it sits at 1.5 * textHeight.
            canvas.drawText(typeText,textPadding, (height+textHeight)/2, textPaint);
        }

        textPaint.setColor(effectTextColor);
        if (canvas != null) {
            // x = width - (sampleTextWidth + effectWidth) / 2 centers the effect text within the
            // rightmost sampleTextWidth pixels.
            canvas.drawText(effectText, width-(sampleTextWidth+effectWidth)/2,(height+textHeight)/2, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Unless the parent gives an exact size, height is twice the text height and width is
        // typeLabelWidth; AT_MOST limits are not applied.
        height = (heightMode != MeasureSpec.EXACTLY) ? 2*textHeight : heightSize;
        width = (widthMode != MeasureSpec.EXACTLY) ? typeLabelWidth : widthSize;

        // Rebuilt here because the path depends on the final width and height.
        buildArrowPath();

        setMeasuredDimension((int)width, (int)height);
    }

}
