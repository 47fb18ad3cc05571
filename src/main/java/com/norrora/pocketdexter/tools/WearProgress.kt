/*
 * Draws one horizontal stat bar in layers: a translucent rounded background, a gradient bar, a
 * dark label block and the stat name. setStat sets the label and a clamped ratio of the value to
 * that stat's maximum, then animates progress up from zero and redraws each frame. onMeasure
 * stores the width and height that onDraw uses and rebuilds the gradient, so drawing relies on
 * measurement having run first.
 */
package com.norrora.pocketdexter.tools

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.ContextCompat
import com.norrora.pocketdexter.R
import kotlin.math.max
import kotlin.math.min

class WearProgress(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private val textPaint: Paint = Paint()
    private val barPaint: Paint = Paint()
    private var textHeight: Float = 0f
    private var labelWidth: Float = 0f
    private var progress = 0f
    /**
     * Indexed by statId in parallel with R.array.stats; a statId outside 0..5 throws.
     */
    private val statMaxValues = arrayOf(255, 190, 230, 194, 230, 180)
    private val padding = 10.0f
    private var statName = ""
    private var height = 0f
    private var width = 0f

    init {
        textPaint.isAntiAlias = true
        textPaint.style = Paint.Style.FILL
        textPaint.textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            12.0f,
            resources.displayMetrics
        )

        barPaint.isAntiAlias = true
        barPaint.style = Paint.Style.FILL

        val statNameSize = Rect()
        // The label block width comes from measuring this fixed sample plus padding, so every stat
        // gets the same label width whatever its name.
        textPaint.getTextBounds("Atk SP",0,6,statNameSize)

        textHeight = statNameSize.height().toFloat()
        labelWidth = statNameSize.width().toFloat() + padding
    }

    /**
     * Each animation frame writes the interpolated value into progress and calls invalidate, so
     * onDraw sees the bar grow.
     */
    private fun animateTo(to: Float) {
        val anim = ValueAnimator.ofFloat(0f, to)
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.duration = resources.getInteger(R.integer.progress_animation).toLong()
        anim.addUpdateListener { animation ->
            progress = animation!!.animatedValue as Float
            invalidate()
        }
        anim.start()
    }

    fun setStat(ctx: Context, statId: Int, n: Int) {
        statName = ctx.resources.getStringArray(R.array.stats)[statId]
        // Clamped to [0.1, 1]. For statId 0 (max 255): n=95 gives about 0.37, n=10 gives 0.1, and
        // n=300 gives 1.
        val newProgress = max(0.1f, min(1.0f,n.toFloat() / statMaxValues[statId]))
        // Resetting first makes every call animate from an empty bar.
        progress = 0.0f
        animateTo(newProgress)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // background
        textPaint.color = 0x7F101010
        canvas?.drawRoundRect(0f,0f,width,height,100f,100f,textPaint)

        // bar
        canvas?.drawRoundRect(0f,0f,(width-labelWidth) * progress + labelWidth,height,100f,100f,barPaint)

        // label background
        textPaint.color = 0xFF404040.toInt()
        // Drawn after the bar so it covers the bar's rounded left end.
        canvas?.drawRect(0f,0f,labelWidth,height,textPaint)

        // text
        textPaint.color = ContextCompat.getColor(context, R.color.material_text_primary)
        // A baseline of (height + textHeight) / 2 centres the text vertically. Example: height 30
        // and textHeight 12 give a baseline of 21.
        canvas?.drawText(statName,padding / 2,(height + textHeight)/2,textPaint)
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // Unless the size is exact, height defaults to 1.5 times the text height and width to
        // minimumWidth.
        height = if (heightMode != MeasureSpec.EXACTLY) textHeight * 1.5f else heightSize.toFloat()
        width = if (widthMode != MeasureSpec.EXACTLY) minimumWidth.toFloat() else widthSize.toFloat()

        val startColor = ContextCompat.getColor(context, R.color.progress_medium)
        val endColor = ContextCompat.getColor(context, R.color.progress_high)
        // The gradient spans padding to width minus padding and mirrors past the ends. It is
        // rebuilt on each measure pass because it depends on the new size.
        barPaint.shader = LinearGradient(padding,height/2,width - padding,height/2,startColor,endColor,Shader.TileMode.MIRROR)

        setMeasuredDimension(width.toInt(), height.toInt())
    }

}
