/*
 * Shows a bottom bar whose whole content is a custom view that draws a message above a row of the
 * team's mini sprites. make walks up from the given view to find a parent, wraps a TeamMessageView
 * and sets a 2500 ms duration. The view lays out its icons on its first measure pass and starts
 * its animations there, once. First the last icon slides up from the bottom edge. After that
 * slide's delay plus duration, a white circle centred on the last icon grows to the view's width
 * while fading out. A team with no members cannot be shown, because measuring and drawing both
 * read the last icon.
 */
package com.norrora.pocketdexter.ui

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.device.DeviceUtils
import app.pokemon.model.Team
import com.norrora.pocketdexter.R
import com.norrora.pocketdexter.tools.IconManager
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.ContentViewCallback
import kotlin.math.min

class TeamSnackbar private constructor(parent: ViewGroup, contentView: View, callback: ContentViewCallback) : BaseTransientBottomBar<TeamSnackbar>(parent, contentView, callback) {
    /**
     * Both methods are empty because the content view runs its own animators instead of following
     * the bar's show and hide animation.
     */
    private class SnackbarCallback : ContentViewCallback {
        override fun animateContentIn(delay: Int, duration: Int) {}
        override fun animateContentOut(delay: Int, duration: Int) {}
    }

    companion object {
        fun make(view: View, message:String, team:Team): TeamSnackbar {
            // First we find a suitable parent for our custom view
            val parent = findSuitableParent(view) ?: throw IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.")

            // We create our custom view
            val snackbarView = TeamMessageView(view.context, message, team)

            // We create and return our Snackbar
            return TeamSnackbar(parent, snackbarView, SnackbarCallback()).apply {
                duration = 2500
                view.setPadding(0, 0, 0, 0)
            }
        }

        /**
         * Returns the first CoordinatorLayout met on the way up, or else the activity content
         * frame. Failing both, it returns the last other FrameLayout passed, or null when there
         * was none, which makes make throw.
         */
        private fun findSuitableParent(view: View): ViewGroup? {
            var fallback: ViewGroup? = null
            var v: View? = view
            do {
                if (v is CoordinatorLayout) {
                    // We've found a CoordinatorLayout, use it
                    return v
                } else if (v is FrameLayout) {
                    if (v.id == android.R.id.content) {
                        // If we've hit the decor content view, then we didn't find a CoL in the
                        // hierarchy, so use it.
                        return v
                    } else {
                        // It's not the content view but we'll use it as our fallback
                        fallback = v
                    }
                }
                if (v != null) {
                    // Else, we will loop and crawl up the view hierarchy and try to find a parent
                    val parent = v.parent
                    // The walk stops at the root, whose parent is not a View.
                    v = if (parent is View) parent else null
                }
            } while (v != null)

            // If we reach here then we didn't find a CoL or a suitable content view so we'll fallback
            return fallback
        }
    }

    @SuppressLint("ViewConstructor")
    class TeamMessageView(context: Context, val message:String, val team:Team):View(context){
        inner class PkmnIcon (ctx: Context, id:Int, form:Int){
            /**
             * Each icon holds its sprite bitmap and a destination rectangle that onMeasure
             * positions and onDraw paints into.
             */
            val bitmap = IconManager.spriteLoader.loadMiniSprite(ctx, id, form).bitmap
            val rect = RectF()
            fun animateIn(){
                val h = rect.height()
                // Moves the top from wherever it is when called (the bottom edge at first measure)
                // to contentHeight. The height h is kept, and the view is redrawn on every frame.
                val animator = ValueAnimator.ofFloat(rect.top, contentHeight)

                animator.interpolator = AccelerateDecelerateInterpolator()
                animator.startDelay = insertDelay
                animator.duration = insertDuration
                animator.addUpdateListener { animation ->
                    rect.top = animation.animatedValue as Float
                    rect.bottom = rect.top + h
                    invalidate()
                }

                animator.start()
            }
        }

        private val icons = ArrayList<PkmnIcon>()
        private val textPaint = Paint()
        private val circlePaint = Paint()

        /**
         * Only the top-left 40 by 40 pixels of each sprite bitmap are drawn, scaled into the icon
         * rectangle.
         */
        private val iconSrcRect = Rect(0, 0, 40, 40)

        private val iconPadding = DeviceUtils.dpToPx(8f).toFloat()
        private val maxIconHeight = DeviceUtils.dpToPx(64f).toFloat()
        private val maxIconSize = DeviceUtils.dpToPx(64f).toFloat()
        private val insertDelay = readIntResource(R.integer.team_insert_delay)
        private val insertDuration = readIntResource(R.integer.team_insert_duration)
        /**
         * We have to wait for all icons to be animated in.
         * Approximating the duration with [insertDelay] + [insertDuration]
         */
        private val animStartDelay = insertDelay + insertDuration

        private val circleDuration = readIntResource(R.integer.team_circle_duration)

        private val circleAlpha = context.resources.getInteger(R.integer.team_circle_alpha)

        private var circleX = 0f
        private var circleRadius = 0f
        private var textHeight = 0f
        private var contentHeight = 0f

        private var measuredHeight = 0f
        private var measuredWidth = 0f
        private var animationsStarted = false

        /**
         * Returns Long because ValueAnimator takes its delays and durations as Long values.
         */
        private fun readIntResource(id:Int): Long{
            return context.resources.getInteger(id).toLong()
        }
        override fun onDraw(canvas: Canvas?) {
            super.onDraw(canvas)
            // The circle follows the last icon's current centre, so it rises with that icon. The
            // icons are drawn over the circle, and the text is drawn last.
            canvas?.drawCircle(circleX, icons[icons.size-1].rect.centerY(), circleRadius, circlePaint)

            for (i in icons.indices){
                canvas?.drawBitmap(icons[i].bitmap, iconSrcRect, icons[i].rect, textPaint)
            }

            // The text baseline sits at half of contentHeight, two paddings in from the left.
            canvas?.drawText(message, iconPadding * 2, contentHeight / 2, textPaint)
        }
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val heightMode = MeasureSpec.getMode(heightMeasureSpec)
            val widthSize = MeasureSpec.getSize(widthMeasureSpec)
            val heightSize = MeasureSpec.getSize(heightMeasureSpec)

            measuredWidth = widthSize.toFloat()
            // Each icon gets a sixth of the width, capped at 64 dp. For example, a 360 px wide
            // view with a larger cap gives 60 px icons.
            val maxIconWidth:Float = min(measuredWidth / 6, maxIconSize)
            if(heightMode == MeasureSpec.EXACTLY){
                measuredHeight = heightSize.toFloat()
            } else {
                // Without an exact height, the view asks for the text area plus one icon and one
                // padding.
                val idealHeight = min(maxIconHeight, maxIconWidth) + contentHeight + iconPadding
                measuredHeight = idealHeight
            }

            for (i in icons.indices){
                val icon = icons[i]
                // Centres the row. For example, width 360 with three 60 px icons gives a start of
                // 90 and left edges at 90, 150 and 210.
                val startX = (measuredWidth - icons.size * maxIconWidth) / 2

                val curRect = icon.rect
                curRect.left = startX + i * maxIconWidth
                curRect.right = curRect.left + maxIconWidth

                if(i == icons.size - 1){
                    // The last icon starts at the bottom edge and animateIn moves it up to
                    // contentHeight, once: later passes keep its place. The other icons are
                    // placed there directly.
                    if (!animationsStarted) curRect.top = measuredHeight
                    curRect.bottom = curRect.top + maxIconWidth
                    circleX = curRect.centerX()
                }else{
                    curRect.top = contentHeight
                    curRect.bottom = curRect.top + maxIconWidth
                }
            }
            val lastIcon = icons[icons.size - 1]
            // onMeasure can run several times. The flag makes the slide and circle animations
            // start only on the first pass, using the sizes measured then.
            if (!animationsStarted) {
                animationsStarted = true
                lastIcon.animateIn()
                startAnimations()
            }
            super.setMeasuredDimension(measuredWidth.toInt(), measuredHeight.toInt())
        }
        private fun startAnimations(){
            // The radius grows from zero to the measured width, so the circle ends up covering the
            // whole view from the last icon's centre.
            val circleSize = ValueAnimator.ofFloat(0f, measuredWidth)
            circleSize.interpolator = AccelerateDecelerateInterpolator()
            circleSize.startDelay = animStartDelay
            circleSize.duration = circleDuration
            circleSize.addUpdateListener { anim ->
                circleRadius = anim.animatedValue as Float
                invalidate()
            }
            circleSize.start()

            // Fades in parallel with the growth, with the same delay and duration, from the
            // resource alpha down to fully transparent.
            val circleVis = ValueAnimator.ofInt(circleAlpha, 0)
            circleVis.interpolator = AccelerateDecelerateInterpolator()
            circleVis.startDelay = animStartDelay
            circleVis.duration = circleDuration
            circleVis.addUpdateListener { anim ->
                circlePaint.alpha = anim.animatedValue as Int
                invalidate()
            }
            circleVis.start()
        }
        init {
            circlePaint.color = Color.WHITE
            circlePaint.alpha = circleAlpha
            circlePaint.isAntiAlias = true

            textPaint.isAntiAlias = true
            textPaint.color = 0xE0FFFFFF.toInt()
            val textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, resources.displayMetrics)
            textPaint.textSize = textSize
            var bounds = Rect()
            textPaint.getTextBounds("!", 0, 1, bounds)
            // The bounds height of "!" at 18 sp sets textHeight, and the text area below is four
            // times that.
            textHeight = bounds.height().toFloat()

            contentHeight = 4 * textHeight

            // One icon per team member, in member order, so the last member is the one that slides
            // in.
            for (i in 0 until team.memberCount){
                val tPkmn = team.getMember(i)
                val pkmn = PkmnIcon(context, tPkmn.pokemonId, tPkmn.form)
                icons.add(pkmn)
            }
        }
    }
}
