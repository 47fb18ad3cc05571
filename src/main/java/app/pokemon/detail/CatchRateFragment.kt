/*
 * Works out and shows a capture percentage for the bound pokemon from an HP slider, a chosen
 * status and a chosen ball. Input comes through the HP seek bar listener, onOptionChanged and
 * bindPokemon; each path first calls updateCatchRate, which rewrites catchRate and the bonus
 * flags, and then updateViews, which draws the gauge, the percentage text, the HP bar tint and the
 * bonus lines from those fields. updateCatchRate returns early while no pokemon is set, so
 * catchRate stays at its last value, 0 at first. updateViews reads ctx and the fragment's view, so
 * it relies on onCreateView having run.
 */
package app.pokemon.detail

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import app.pokemon.model.PokemonData
import com.norrora.pocketdexter.R
import com.norrora.pocketdexter.tools.ThemeManager
import com.norrora.pocketdexter.ui.CurveSeekBar
import com.norrora.pocketdexter.ui.ToolItem
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Fragment implements catch rate calculator
 */
class CatchRateFragment : BaseToolFragment() {

    /**
     * Set in onCreateView from the inflater; onResume and onOptionChanged read it, so they depend
     * on the view having been created first.
     */
    private lateinit var ctx: Context

    /**
     * Index into R.array.status_list; updateCatchRate maps 1 to 3 to a 1.5 bonus, 4 and 5 to 2,
     * and any other value to 1.
     */
    private var status = 0
    /**
     * Index into R.array.ball_list; it also picks ballBonus in updateCatchRate, and index 3 forces
     * a 100 result.
     */
    private var ballUsed = 0

    /**
     * Percentage from 0 to 100 with two decimals, written only by updateCatchRate and read by
     * updateViews.
     */
    private var catchRate = 0f

    /**
     * Each of these flags can only turn true for one ball index, so after a recompute at most one
     * bonus flag is set; updateViews turns them into text lines.
     */
    private var hasSpeciesBonus = false
    private var hasSpeedBonus = false
    private var isWeightBoosted = false
    private var isWeightPenalized = false
    private var hasTypeBonus = false

    /**
     * These two are exclusive and only meaningful for ball 10; for other balls both stay false.
     */
    private var inBonusRange = false
    private var outsideBonusRange = false

    /**
     * Ranges from 0.01 to 1.0 because the seek bar progress 0..99 is shifted by one.
     */
    private var hpRatio = 1f // in fraction

    // green
    private var barColor: Int = 0xFF18C020.toInt()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_catch_rate, container, false)

        ctx = inflater.context
        layoutMode = 0

        /* apply app color */
        val color = ContextCompat.getColor(
            ctx,
            if (ThemeManager.isDarkTheme()) R.color.app_color else R.color.app_color_dark
        )

        // The gauge range 0..100 matches catchRate's percent scale, and it is display-only.
        val cBar = view.findViewById<CurveSeekBar>(R.id.catch_result_seek)
        cBar.setRange(0f, 100f)
        cBar.setUserModifiable(false)
        cBar.setProgressColor(color)

        val hpBar = view.findViewById<SeekBar>(R.id.catch_hp_bar)

        val resultText = view.findViewById<TextView>(R.id.catch_rate_text)
        resultText.setTextColor(ThemeManager.getTextPrimaryColorValue())

        val vStatus = view.findViewById<ToolItem>(R.id.catch_status)
        val vBall = view.findViewById<ToolItem>(R.id.catch_ball)

        vStatus.bind(getString(R.string.tool_status), color)
        vBall.bind(getString(R.string.tool_ball_used), color)

        /* default values */
        vStatus.setTextSecondary(ctx.resources.getStringArray(R.array.status_list)[status])
        // Both labels start at index 0, matching the initial status and ballUsed values.
        vBall.setTextSecondary(ctx.resources.getStringArray(R.array.ball_list)[ballUsed])

        val hp = view.findViewById<TextView>(R.id.catch_hp)
        val hpPercent = view.findViewById<TextView>(R.id.catch_hp_percent)
        val textRate = view.findViewById<TextView>(R.id.catch_result_text)
        hp.setTextColor(ThemeManager.getTextPrimaryColorValue())
        hpPercent.setTextColor(ThemeManager.getTextPrimaryColorValue())
        textRate.setTextColor(ThemeManager.getOverlayColor())

        // Index 0 is passed for status and 1 for ball.
        vStatus.setOnClickListener {
            listener?.onValueSelected(0)
        }
        vBall.setOnClickListener {
            listener?.onValueSelected(1)
        }

        // Max 99 plus the +1 offset below means HP can go down to 1 % but never to 0; the bar
        // starts at full HP.
        hpBar.max = 99
        hpBar.progress = 99
        hpBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // For example, progress 49 gives hpRatio 0.5 and progress 99 gives 1.0.
                hpRatio = (progress + 1).toFloat() / 100f

                updateCatchRate()
                // Dragging redraws without animation, since updates arrive continuously.
                updateViews(ctx, false)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        // The initial tint uses barColor so it matches what updateViews later compares against.
        hpBar.progressDrawable.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(barColor, BlendModeCompat.SRC_IN)
        hpBar.thumb.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(barColor, BlendModeCompat.SRC_IN)

        // Only recomputes here; the views are filled by onResume, which runs after onCreateView.
        updateCatchRate()

        return view
    }

    override fun onResume() {
        super.onResume()

        updateViews(ctx, false)
    }

    /**
     * Any name other than "status" or "ball" returns early with no redraw; the others redraw with
     * gauge animation.
     */
    override fun onOptionChanged(name: String, value: Any) {
        when (name) {
            "status" -> {
                status = value as Int
                val vStatus = view!!.findViewById<ToolItem>(R.id.catch_status)
                vStatus.setTextSecondary(ctx.resources.getStringArray(R.array.status_list)[status])

                updateCatchRate()
            }

            "ball" -> {
                ballUsed = value as Int
                val vBall = view!!.findViewById<ToolItem>(R.id.catch_ball)
                vBall.setTextSecondary(ctx.resources.getStringArray(R.array.ball_list)[ballUsed])

                updateCatchRate()
            }

            else -> return
        }

        updateViews(ctx, true)
    }

    override fun clearFindViewByIdCache() {
    }

    /**
     * Stores the pokemon first, because updateCatchRate does nothing without one.
     */
    override fun bindPokemon(ctx: Context, pkmn: PokemonData) {
        pokemon = pkmn

        updateCatchRate()
        updateViews(ctx, false)
    }

    /**
     * Multiplies an HP term, the species rate plus weight bonus, a status bonus and a ball bonus,
     * and maps the product to a percentage.
     */
    private fun updateCatchRate() {
        // ensure we have a pokemon
        val pkmn = pokemon ?: return

        // For a nonzero maxHp it cancels out of the formula, so only hpRatio shapes the HP term:
        // it runs from 1 at full HP to nearly 3 at 1 %.
        val maxHp = pkmn.stats.hp

        /* init var */
        hasSpeciesBonus = false
        // Every bonus flag is cleared on each call so text from a previous ball does not linger.
        // isWeightBoosted and isWeightPenalized are reassigned below on every path instead.
        hasSpeedBonus = false
        hasTypeBonus = false
        outsideBonusRange = false
        inBonusRange = false

        /* status bonus */
        val statusBonus = when (status) {
            1, 2, 3 -> 1.5f
            4, 5 -> 2f
            else -> 1f
        }

        /* ball bonus */
        var ballBonus = 2f
        // Starts at 2, which index 2 keeps; indices not listed fall to 1.
        when (ballUsed) {
            1, 4, 8 -> ballBonus = 1.5f

            // keeps the default bonus
            2 -> { }

            // Ball 3 is forced to 100 further down whatever the factor is.
            3 -> ballBonus = 255f

            // species bonus
            5 -> {
                val species = pkmn.pokemonId
                // IDs 29 to 34 and the listed others get 4, all others 1.
                hasSpeciesBonus = (species in 29..34) || (species == 173) ||
                        species == 35 || species == 36 ||
                        species == 174 || species == 39 || species == 40 ||
                        species == 300 || species == 301

                ballBonus = if (hasSpeciesBonus) 4f else 1f
            }

            7 -> {
                // The threshold is inclusive: speed 100 already gets the 4 bonus.
                hasSpeedBonus = (pkmn.stats.speed >= 100)
                ballBonus = if (hasSpeedBonus) 4f else 1f
            }

            // type bonus
            9 -> {
                val type1 = pkmn.type1
                val type2 = pkmn.type2

                // A match in either type slot is enough.
                hasTypeBonus = (type1 == 10) || (type1 == 6) ||
                        (type2 == 10) || (type2 == 6)

                ballBonus = if (hasTypeBonus) 3f else 1f
            }

            // bonus inside a species range, malus outside of it
            10 -> {
                val dexIndex = pkmn.pokemonId

                // Inclusive range; outside it the 0.1 multiplier shrinks the result, e.g. rate 45
                // at full HP gives a factor of 1.5 instead of 15.
                inBonusRange = (dexIndex >= 793) && (dexIndex <= 799)
                outsideBonusRange = !inBonusRange

                ballBonus = if (inBonusRange) 5f else 0.1f
            }

            else -> ballBonus = 1f
        }

        /* weight bonus */
        var weightBonus = 0f

        // The weight bonus is added to the species rate before clamping, e.g. 250 kg gives +20
        // and anything under 102.4 kg gives −20. The weight is stored in tenths of a kilogram.
        if (ballUsed == 6) {
            // The bounds are strict, so exactly 204.8 kg gets no bonus and exactly 102.4 kg no
            // malus.
            val weight = pkmn.weight / 10f

            weightBonus = when {
                weight > 409.6 -> 40f
                weight > 307.2 -> 30f
                weight > 204.8 -> 20f

                // malus
                weight < 102.4 -> -20f

                else -> 0f
            }
        }

        // Assigned on every call, so switching away from ball 6 clears both weight flags.
        isWeightBoosted = (weightBonus > 0f)
        isWeightPenalized = (weightBonus < 0f)

        // catch rate formula
        val factor = (maxHp * 3f - 2 * (hpRatio * maxHp)) *
                (pkmn.catchRate + weightBonus).coerceIn(3f, 255f) *
                statusBonus * ballBonus / (3f * maxHp)

        // factor is (3·maxHp − 2·currentHp) · rate · status · ball / (3·maxHp), with rate plus
        // weight bonus clamped to 3..255 so the bonus can't push it out of range. At full HP it
        // reduces to rate·status·ball/3, e.g. 45 · 1.5 / 3 = 22.5. A factor of 255 or more, or
        // ball 3 (which always catches), shows 100.
        catchRate = if ((factor >= 255f) || (ballUsed == 3)) {
            // A factor of 255 or more means a guaranteed capture.
            100f
        } else {
            // Takes the fourth root of factor/255 on a 0..65535 scale, adds one step and raises it
            // back to the fourth power. Example: factor 22.5 gives 0.08824, root ≈ 35717.7, value1
            // ≈ 0.545032, which gives 882.45, rounded to 882 and shown as 8.82. The root isn't
            // truncated, so the +1 only nudges the result up slightly.
            val root = Math.pow(factor / 255.0, 0.25) * 65535.0

            val value1 = (root + 1) / 65535.0
            (Math.pow(value1, 4.0) * 10000).roundToInt() / 100f
        }
    }

    /**
     * Reads every view through the fragment's view, so it must only run while that view exists.
     */
    private fun updateViews(context: Context, animated: Boolean) {
        /* update HP text */
        val hpPercentText = view!!.findViewById<TextView>(R.id.catch_hp_percent)
        // Shows 1 to 100 percent, truncated rather than rounded.
        hpPercentText.text = (String.format(Locale.getDefault(), "%d %%", (hpRatio * 100f).toInt()))

        /* update catch % */
        val resultText = view!!.findViewById<TextView>(R.id.catch_result_text)
        // Below this, results under 1 and under 10 use the more precise string formats; 100 from a
        // high factor shows ">100 %", while ball 3 uses the normal format.
        resultText.setTextColor(ThemeManager.getTextPrimaryColorValue())

        // update text (below gauge)
        resultText.text = when {
            (catchRate < 1) -> context.getString(R.string.tool_catch_result_super_precise, catchRate)
            (catchRate < 10) -> context.getString(R.string.tool_catch_result_precise, catchRate)

            (catchRate >= 100f) && (ballUsed != 3) -> ">100 %"

            else -> context.getString(R.string.tool_catch_result, catchRate)
        }

        val cBar = view!!.findViewById<CurveSeekBar>(R.id.catch_result_seek)
        // Only onOptionChanged asks for animation.
        if (animated) {
            cBar.setProgressAnimated(catchRate)
        } else {
            cBar.setProgress(catchRate)
        }

        /* update HP gauge color (red / orange / green) */
        val newColor: Int = when {
            // Both bounds are inclusive: 0.15 (progress 14) is already red and 0.5 is still
            // orange.
            hpRatio <= 0.15f -> 0xFFF44336.toInt()
            hpRatio <= 0.5f -> 0xFFFFB000.toInt()

            else -> 0xFF18C020.toInt()
        }

        // detect color change
        if (newColor != barColor) {
            // hp percent color animation
            val colorAnimation = ValueAnimator.ofArgb(barColor, newColor)
            colorAnimation.interpolator = AccelerateDecelerateInterpolator()
            // Tint fades over 500 ms.
            colorAnimation.duration = 500

            // Looks the bar up again on each frame instead of holding the earlier reference.
            colorAnimation.addUpdateListener { animator ->
                val color = animator.animatedValue as Int
                // The view is gone once the screen is left before the animation ends.
                val hpBar = view?.findViewById<SeekBar>(R.id.catch_hp_bar) ?: return@addUpdateListener
                hpBar.progressDrawable.colorFilter =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN)
                hpBar.thumb.colorFilter =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN)
            }

            // barColor is set to the target right away, so the next comparison is against the
            // target color, not the tint shown mid-animation.
            colorAnimation.start()

            // remember current color
            barColor = newColor
        }

        // Builds one line per applicable message, each ending in a newline; with no status and no
        // flags the text is empty.
        val output = StringBuilder()

        /* apply bonus/malus text */
        if (status in 1..3) {
            output.append(context.getString(R.string.tool_status_bonus_chatty))
            output.append('\n')
        } else if (status in 4..5) {
            output.append(context.getString(R.string.tool_status_bonus_large_chatty))
            output.append('\n')
        }

        // outsideBonusRange is only set for ball 10, and isWeightPenalized only for ball 6.
        if (isWeightPenalized || outsideBonusRange) {
            // The ball's name from R.array.ball_list is put into the malus text.
            output.append(
                context.getString(
                    R.string.tool_catch_malus,
                    context.resources.getStringArray(R.array.ball_list)[ballUsed]
                )
            )

            output.append('\n')
        }

        // Each of these flags belongs to a different ball, so at most one bonus line is added.
        if (hasSpeciesBonus || hasSpeedBonus || isWeightBoosted || hasTypeBonus || inBonusRange) {
            output.append(
                context.getString(
                    R.string.tool_catch_bonus,
                    context.resources.getStringArray(R.array.ball_list)[ballUsed]
                )
            )

            output.append('\n')
        }

        val outputView = view!!.findViewById<TextView>(R.id.catch_bonus)
        outputView.text = output
        // Color is reapplied on every update along with the text.
        outputView.setTextColor(ThemeManager.getTextPrimaryColorValue())
    }
}
