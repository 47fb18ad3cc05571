/*
 * Shows one stat as a row holding its name, its value and a StatProgressBar, inflated from
 * item_stat_bar. bind fills the row statically and can compare the stat with a second Pokémon.
 * animate instead fills the bar from zero over one second, on a scale that starts at 80% of a base
 * value. Both methods pick the stat name from the stats string array by the same index.
 */
package com.norrora.pocketdexter.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import app.pokemon.model.PokemonData
import com.norrora.pocketdexter.R
import com.norrora.pocketdexter.tools.ThemeManager

class StatBar(context: Context, attr:AttributeSet?): LinearLayout(context, attr) {

    private val nameView: TextView
    private val valueView: TextView
    private val bar: StatProgressBar

    /**
     * Scales only the HSV value (brightness): by 0.4 on the dark theme and 0.2 otherwise, so a
     * brightness of 1.0 becomes 0.4 or 0.2.
     */
    private fun darken(colorValue: Int): Int {
        val f: Float
        f = if (ThemeManager.isDarkTheme()) {
            .4f //DARK
        } else {
            .2f //NOT SO DARK
        }
        val hsv = FloatArray(3)
        Color.colorToHSV(colorValue, hsv)
        hsv[2] *= f // value component
        return Color.HSVToColor(hsv)

    }

    fun bind(context: Context, pkmn:PokemonData, otherPkmn: PokemonData?, index:Int){
        val hasOther = otherPkmn != null
        val a = pkmn.stats.getStat(index)
        val b = otherPkmn?.stats?.getStat(index) ?: a

        val bgColor = darken(ThemeManager.getTypeColor(context, (pkmn.type1 + 1)))
        // The sign comes from the difference itself. For example, a=100 and b=80 give "100 (+20)",
        // while a=80 and b=100 give "80 (-20)".
        val valueText = if (hasOther && a != b) {
            "$a " + (if (a > b) "(+" else "(") + (a - b) + ")"
        } else {
            "$a"
        }
        nameView.text = context.resources.getStringArray(R.array.stats)[index]
        valueView.text = valueText
        // Progress and max both use integer division by 10, so 95 gives 9 against a max of 25 for
        // index 0. index must be 0 to 6 to fit maxValues.
        bar.setProgress(a / 10)
        bar.setMax(maxValues[index] / 10)
        bar.setBarBackgroundColor(bgColor)
    }
    fun animate(context:Context, value:Int, base:Int, max:Int, index:Int){
        val min = (base * .8f).toInt()
        nameView.text = context.resources.getStringArray(R.array.stats)[index]
        valueView.text = "$value"
        bar.setProgress(0)
        // Scaled by 10 for finer steps. For example, base 100 gives min 80 and max 150 gives a bar
        // max of 700; a value of 120 then animates to 400.
        bar.setMax((max - min) * 10)

        val animator = ValueAnimator.ofInt(0, (value - min) * 10)
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = 1000
        animator.addUpdateListener { animation ->
            bar.setProgress(animation.animatedValue as Int)
        }
        animator.start()

    }
    fun setBarBackgroundColor(color:Int){
        bar.setBarBackgroundColor(color)
    }
    companion object{
        private val maxValues = intArrayOf(255, 181, 230, 173, 230, 180, 720)
    }

    init {
        // Inflated without attaching and added below, so the inflated root becomes this layout's
        // only child.
        val rootView = LayoutInflater.from(this.context).inflate(R.layout.item_stat_bar, this, false)
        nameView = rootView.findViewById(R.id.item_stat_name)
        valueView = rootView.findViewById(R.id.item_stat_value)
        bar = rootView.findViewById(R.id.item_stat_bar)

        nameView.setTextColor(ThemeManager.getTextPrimaryColorValue())
        valueView.setTextColor(ThemeManager.getTextPrimaryColorValue())
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        this.addView(rootView)

    }
}
