/*
 * Fills the main detail page for the entry held in pkmn. onCreateView inflates a separate header
 * and the main layout, then fills in the sprite, number, name, size, types, description, stat
 * bars, ability and egg-group chips, hatch steps, gender ratio and links to the neighbouring
 * numbers. The colour of the first type is reused to tint the chips and the hatch bar. One
 * MediaPlayer per fragment plays a sound when the sprite is tapped; ResetOnCompletionListener
 * returns it to idle after each clip, and onDestroy releases it. Chip taps open themed dialogs or
 * start activities, and the finished header is handed to listener.
 */
package app.pokemon.detail

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.device.DeviceUtils
import app.pokemon.model.Ability
import app.pokemon.model.PokemonData
import app.pokemon.model.PokemonInfo
import com.norrora.pocketdexter.R
import com.norrora.pocketdexter.activities.PkmnActivity
import com.norrora.pocketdexter.activities.PokedexActivity
import com.norrora.pocketdexter.tools.AppSettings
import com.norrora.pocketdexter.tools.IconManager
import com.norrora.pocketdexter.tools.ThemeManager
import com.norrora.pocketdexter.ui.PkmnItem
import com.norrora.pocketdexter.ui.StatBar
import com.norrora.pocketdexter.ui.AlertDialogsKt
import java.io.IOException
import java.util.Locale
import kotlin.math.sqrt

class PkmnMainFragment : BasePkmnFragment() {

    /**
     * Left empty; all binding happens in onCreateView, which reads pkmn directly.
     */
    override fun onPkmnReady() {}

    override fun getLayoutId(): Int {
        // Returns pageIndex, which is declared at the end of the class as 0 and is not changed
        // anywhere in this class.
        return pageIndex
    }

    fun inflateHeader(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The header is inflated without attaching it to container; onCreateView stores it in
        // header and passes it to listener once the page is built.
        return inflater.inflate(R.layout.item_pkmn_header_simple, container, false);
    }

    /**
     * Darkens a colour by scaling its HSV value to 60% and replaces its alpha. HSVToColor returns
     * an opaque colour, so ANDing it with (alpha shl 24) + 0x00FFFFFF keeps RGB and sets the alpha
     * byte. With alpha 0x30 the mask is 0x30FFFFFF. With the default 255 the sum wraps to -1, all
     * bits set, so the colour stays opaque.
     */
    private fun tintColor(colorInt: Int, alpha: Int = 255): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(colorInt, hsv)
        hsv[2] *= 0.6f // value component (60%)
        return Color.HSVToColor(hsv) and ((alpha shl 24) + 0x00FFFFFF)
    }

    /**
     * Reads assets/types/<typeId>.png, so type id 3 gives "types/3.png", and use closes the stream
     * after decoding. A missing or unreadable file prints the stack trace and returns null, which
     * setImageDrawable treats as no image.
     */
    private fun loadTypeIcon(context: Context, typeId: Int): Drawable? {
        return try {
                context.assets.open("types/" + typeId + ".png").use { ims ->
                    Drawable.createFromStream(ims, null)
                }
            } catch (ex: IOException) {
                ex.printStackTrace()
                null
            }
    }

    /**
     * Shared by every tap on the sprite for the life of this fragment; it is reused clip after
     * clip rather than recreated.
     */
    private val player = MediaPlayer()
    override fun onDestroy() {
        super.onDestroy()
        // Any exception from release is swallowed so the rest of destruction is unaffected.
        try {
            player.release()
        } catch (ex: Exception) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val fragmentHeader = inflateHeader(inflater, container, savedInstanceState)
        header = fragmentHeader
        val root = inflater.inflate(R.layout.fragment_pkmn_main, container, false)
        val context = inflater.context
        val language = AppSettings.getDefaultLanguage()
        val pkmnLanguage = AppSettings.getPkmnLanguage(context)
        val fgColor = ThemeManager.getTextPrimaryColorValue()
        // The stored type is offset by one wherever it indexes type data here. The same +1 is
        // applied to the type_list array, so a type1 of 0 reads entry 1 and loads "types/1.png".
        val type1 = 1 + pkmn.type1
        val color = ThemeManager.getTypeColor(context, type1)
        // On low-memory devices the type picture becomes a plain background in the darkened type
        // colour. The sprite tap below also plays no sound in that case.
        if(DeviceUtils.isLowMemory()) {
            val typeImage = root.findViewById<ImageView>(R.id.pkmn_frag_main_type_image)
            typeImage.setBackgroundColor(tintColor(color))
        } else {
            val theme = ThemeManager.getThemeId()

            val typeImage = root.findViewById<ImageView>(R.id.pkmn_frag_main_type_image)
            typeImage.setImageDrawable(loadTypeIcon(context, type1))
            // Theme id 2 gets a translucent black filter over the type icon; setColorFilter(int)
            // uses SRC_ATOP, so only the icon's visible pixels are darkened.
            if (theme == 2) typeImage.setColorFilter(0xA0000000.toInt())
        }
        val secondaryLayout = root.findViewById<ConstraintLayout>(R.id.pkmn_frag_main_layout_secondary)
        secondaryLayout.backgroundTintList = ColorStateList.valueOf(ThemeManager.INSTANCE.backgroundColor)
        val icon: ImageView = root.findViewById(R.id.pkmn_frag_main_icon)
        icon.setImageDrawable(IconManager.spriteLoader.loadSprite(context, pkmn.pokemonId, pkmn.form))
        // Sound plays only when memory is not low, sound is enabled and the player is not already
        // playing; a tap during playback does nothing.
        icon.setOnClickListener(View.OnClickListener {
            if(!DeviceUtils.isLowMemory()) {
                if (AppSettings.isSoundEnabled(context)) {
                    try {
                        if (!player.isPlaying) {
                            // Locale.ROOT keeps the digits ASCII. Id 25 gives "sounds/025.aac",
                            // and id 1000 gives "sounds/1000.aac".
                            val filePath = String.format(Locale.ROOT, "sounds/%03d.aac", pkmn.pokemonId)
                            val afd = context.getAssets().openFd(filePath)
                            player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                            // The player does not need the asset descriptor after setDataSource
                            // returns, so it is closed before prepare.
                            afd.close()
                            player.prepare();
                            player.setVolume(0.5f, 0.5f)
                            player.start();
                            // When the clip ends the listener stops and resets the player, putting
                            // it back in the idle state. Without that, the next tap's
                            // setDataSource would throw IllegalStateException.
                            player.setOnCompletionListener(ResetOnCompletionListener)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        })
        val name = root.findViewById<TextView>(R.id.pkmn_frag_main_name)
        val number = root.findViewById<TextView>(R.id.pkmn_frag_main_number)
        val height = root.findViewById<TextView>(R.id.pkmn_frag_main_size)
        val weight = root.findViewById<TextView>(R.id.pkmn_frag_main_weight)
        name.text = pkmn.name
        number.text = String.format("# %03d", pkmn.pokemonId)
        // Stored height is divided by 100 and weight by 10 to give the metres and kilograms shown.
        // For example, height 170 and weight 904 give 1.7 m and 90.4 kg.
        val h = pkmn.height / 100f
        val w = pkmn.weight / 10f
        if (AppSettings.isMetricSystem(context)) {
            // Gigantamax entries get a "+" after the height and "???" for the weight, and a zero
            // weight also shows "???". Weights under 20 kg keep one decimal; larger ones are
            // rounded, so 90.4 shows as "90 kg".
            height.text = (if (pkmn.isGigantamax) String.format("%.1f+ m", h) else String.format("%.1f m", h))
            weight.text = (if (pkmn.isGigantamax || w == 0f) "??? kg" else if (w < 20) String.format("%.1f kg", w) else String.format("%.0f kg", w))
        } else {
            // Metres become inches truncated to an integer, then feet and remaining inches: 1.7 m
            // gives 66.93, truncated to 66 in, shown as 5'06". Pounds are kg × 2.2046; above 40 lb
            // no decimals are shown, so 90.4 kg gives 199.3, shown as "199 lb".
            val inches = (h * 39.37f).toInt()
            val feet = inches / 12
            val rem = inches % 12
            val lbs = w * 2.2046f
            height.text = (if (pkmn.isGigantamax) String.format("%1d'%02d\"+", feet, rem) else String.format("%1d'%02d\"", feet, rem))
            weight.text = (if (pkmn.isGigantamax || lbs == 0f) "??? lb" else if (lbs > 40) String.format("%.0f lb", lbs) else String.format("%.1f lb", lbs))
        }
        name.setTextColor(fgColor)
        number.setTextColor(fgColor)
        height.setTextColor(fgColor)
        weight.setTextColor(fgColor)
        // A type2 of -1 means there is no second type, so only one name is shown; otherwise the
        // two names are joined with " / ".
        var typeText = resources.getStringArray(R.array.type_list)[1 + pkmn.type1]
        if (pkmn.type2 != -1) {
            typeText += " / " + resources.getStringArray(R.array.type_list)[1 + pkmn.type2]
        }
        val typeLayout = root.findViewById<LinearLayout>(R.id.pkmn_frag_main_type_layout)
        val typesView = root.findViewById<TextView>(R.id.pkmn_frag_main_types)
        // Adds one icon per entry of pkmn.types and skips -1. These icons receive the type id
        // without the +1 offset used above.
        for (t in pkmn.types) {
            if (t != -1) {
                val ivc = ImageView(context)
                ivc.setImageBitmap(IconManager.spriteLoader.loadTypeIcon(context, t))
                typeLayout.addView(ivc)
            }
        }

        typesView.text = typeText
        typesView.setTextColor(fgColor)
        val description = root.findViewById<TextView>(R.id.pkmn_frag_main_description)
        // The description may be null and is passed to the format as is. A missing species name
        // becomes "?" and is upper-cased with Locale.ROOT, so the result does not depend on the
        // device locale.
        val descriptionText: String? = PokemonData.Companion.getDescription(context, pkmn.pokemonId, language)
        var speciesName = PokemonData.Companion.getSpeciesName(context, pkmn.pokemonId, language)
        if(speciesName == null) speciesName = "?";
        description.text = context.getString(R.string.pkmn_description, pkmn.name, speciesName.uppercase(Locale.ROOT), descriptionText)
        root.findViewById<TextView>(R.id.pkmn_frag_main_description).setTextColor(fgColor)
        // For a mega entry, data for the same number at form 0 is loaded and handed to every
        // StatBar along with pkmn; otherwise they receive null. The index 0 to 6 selects the row,
        // from HP to the total.
        var megaForm: PokemonData? = null
        if (pkmn.isMega) {
            megaForm = PokemonData(context, pkmn.pokemonId, 0, true, false, false)
        }
        root.findViewById<TextView>(R.id.pkmn_frag_main_stats).setTextColor(fgColor)
        root.findViewById<StatBar>(R.id.pkmn_frag_main_hp).bind(context, pkmn, megaForm, 0)
        root.findViewById<StatBar>(R.id.pkmn_frag_main_atk).bind(context, pkmn, megaForm, 1)
        root.findViewById<StatBar>(R.id.pkmn_frag_main_def).bind(context, pkmn, megaForm, 2)
        root.findViewById<StatBar>(R.id.pkmn_frag_main_atkspe).bind(context, pkmn, megaForm, 3)
        root.findViewById<StatBar>(R.id.pkmn_frag_main_defspe).bind(context, pkmn, megaForm, 4)
        root.findViewById<StatBar>(R.id.pkmn_frag_main_speed).bind(context, pkmn, megaForm, 5)
        root.findViewById<StatBar>(R.id.pkmn_frag_main_total).bind(context, pkmn, megaForm, 6)
        val abilitiesLayout = root.findViewById<LinearLayout>(R.id.pkmn_frag_main_abilities)
        root.findViewById<TextView>(R.id.pkmn_frag_main_ability).setTextColor(fgColor)
        val abilityCount = pkmn.abilities.size
        for (i in 0 until abilityCount) {
            val ability = pkmn.abilities[i]
            // !! throws if no localized name is found for the ability.
            val abilityName: String = ability.loadLocalizedText(context, language)!!
            val item = PkmnItem(context)
            item.bind(abilityName, color, ability.isHidden)
            // Each tap loads the Ability again in the app language. Hidden abilities use the
            // pkmn_ability_hidden title format. The neutral button opens PokedexActivity with the
            // ability id under "withAbility".
            item.setOnClickListener(View.OnClickListener {
                val alertDialog = AlertDialogsKt.createThemedDialog(context)
                val abilityDescription = Ability(context, ability.id, language)
                alertDialog.setTitle(if (ability.isHidden) context.getString(R.string.pkmn_ability_hidden, abilityDescription.name) else abilityDescription.name)
                alertDialog.setMessage(abilityDescription.description)
                alertDialog.setPositiveButton("OK", null)
                alertDialog.setNeutralButton(getString(R.string.pkmn_main_find_ability, abilityDescription.name)) { dialog, which ->
                    val intent = Intent(this@PkmnMainFragment.context, PokedexActivity::class.java)
                    intent.putExtra("withAbility", abilityDescription.id)
                    startActivity(intent)
                }
                alertDialog.show()
            })
            abilitiesLayout.addView(item)
        }
        val groupsLayout = root.findViewById<LinearLayout>(R.id.pkmn_frag_main_egg_groups)
        root.findViewById<TextView>(R.id.pkmn_frag_main_egg_group).setTextColor(fgColor)
        for (group in pkmn.groups) {
            // groups is read only up to its first -1; any entries after it are ignored.
            if (group == -1) break
            // Names use index 1 + group, but the description table below is indexed by group
            // itself. A tap therefore works only for group values 0 to 14.
            val groupText = context.resources.getStringArray(R.array.egg_group_list)[1 + group]
            val item = PkmnItem(context)
            item.bind(groupText, color, false)
            item.setOnClickListener {
                val builder = AlertDialogsKt.createThemedDialog(context)
                builder.setTitle(groupText)
                val descriptionRes = intArrayOf(R.string.egg_group_monster, R.string.egg_group_water1, R.string.egg_group_bug, R.string.egg_group_flying, R.string.egg_group_field, R.string.egg_group_fairy, R.string.egg_group_grass, R.string.egg_group_human_like, R.string.egg_group_water3, R.string.egg_group_mineral, R.string.egg_group_amorphous, R.string.egg_group_water2, R.string.egg_group_ditto, R.string.egg_group_dragon, R.string.egg_group_undiscovered)[group]
                builder.setMessage(context.getString(descriptionRes))
                builder.setPositiveButton("OK", null)
                builder.setNeutralButton(getString(R.string.pkmn_main_find_egg_group, groupText)) { dialog, which ->
                    val intent = Intent(this@PkmnMainFragment.context, PokedexActivity::class.java)
                    // "inEggGroup" carries the raw group index, without the +1.
                    intent.putExtra("inEggGroup", group)
                    startActivity(intent)
                }
                builder.show()
            }
            groupsLayout.addView(item)
        }
        // Each egg cycle counts as 256 steps, and the hatch time is steps / 450 using integer
        // division. For example, 20 cycles give 5120 steps and a time of 11.
        val steps = 256 * pkmn.eggCycles
        val hatchSteps = root.findViewById<TextView>(R.id.pkmn_frag_main_step_count)
        hatchSteps.setTextColor(ThemeManager.getTextPrimaryColorValue())
        hatchSteps.text = getString(R.string.pkmn_stats_hatch, steps)
        val hatchTime = root.findViewById<TextView>(R.id.pkmn_frag_main_step_time)
        hatchTime.setTextColor(ThemeManager.getTextPrimaryColorValue())
        hatchTime.text = getString(R.string.pkmn_stats_hatch_time, (steps / 450))
        val progress = root.findViewById<ProgressBar>(R.id.pkmn_frag_main_step_progress)
        progress.progressDrawable.setTintList(ColorStateList.valueOf(color))
        // The bar uses a square-root scale offset by 1000 steps, so its max is 172 and 5120 steps
        // show as sqrt(4120) = 64. Below 1000 steps the root is NaN, which toInt turns into 0.
        // From 30720 steps on, the bar is full.
        progress.max = sqrt(29720.0).toInt()
        progress.progress = sqrt(steps - 1000.0).toInt()
        val genderText = root.findViewById<TextView>(R.id.pkmn_frag_main_male_female_label)
        val genderProgress = root.findViewById<ProgressBar>(R.id.pkmn_frag_main_male_female_progress)
        val maleRatio = pkmn.maleRatio
        val femaleRatio = pkmn.femaleRatio
        // Ratios are counted out of 8. Both at zero means genderless, which the when checks before
        // the single-gender cases.
        val isNoGender = femaleRatio == 0 && maleRatio == 0
        genderText.setTextColor(ThemeManager.getTextPrimaryColorValue())
        genderText.text = when {
            isNoGender -> {
                getString(R.string.pkmn_stats_genderless)
            }
            maleRatio == 8 -> {
                getString(R.string.pkmn_stats_male_only)
            }
            femaleRatio == 8 -> {
                getString(R.string.pkmn_stats_female_only)
            }
            maleRatio == 4 && femaleRatio == 4 -> {
                getString(R.string.pkmn_stats_gender_balanced)
            }
            maleRatio > femaleRatio -> {
                // 12.5 × the ratio gives a percentage: a maleRatio of 7 shows 87.5.
                getString(R.string.pkmn_stats_male_most, 12.5f*maleRatio)
            }
            else -> {
                getString(R.string.pkmn_stats_female_most, 12.5f*femaleRatio)
            }
        }
        // The primary segment covers maleRatio of the 8 parts in the male colour. The secondary
        // progress always fills the whole bar, so the rest shows in the female colour, or neutral
        // when genderless. A maleRatio of 0 leaves the entire bar neutral.
        genderProgress.max = 8
        genderProgress.progress = maleRatio
        genderProgress.secondaryProgress = 8
        genderProgress.progressDrawable.setTintList(ColorStateList.valueOf(Color.WHITE))
        genderProgress.progressTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.pkmn_gender_male))
        genderProgress.secondaryProgressTintList = ColorStateList.valueOf(ContextCompat.getColor(context, if(isNoGender) R.color.pkmn_gender_neutral else R.color.pkmn_gender_female))
        val itemPrevious: View = root.findViewById(R.id.pkmn_frag_main_previous)
        val itemNext: View = root.findViewById(R.id.pkmn_frag_main_next)
        // Neighbours are looked up by number ±1 at form 0 in pkmnLanguage. A chip is shown only
        // when a name exists and the number is above 0 (previous) or at most 893 (next). Otherwise
        // the chip is made INVISIBLE, which keeps its space in the layout.
        val previousInfo = PokemonInfo(context, pkmn.pokemonId - 1, 0, pkmnLanguage)
        val nextInfo = PokemonInfo(context, pkmn.pokemonId + 1, 0, pkmnLanguage)
        if (previousInfo.hasName() && previousInfo.nationalId > 0) {
            val text = itemPrevious.findViewById<TextView>(R.id.item_chip_pkmn)
            text.text = previousInfo.getDisplayName(context)
            text.setTextColor(fgColor)
            text.isSelected = true
            // With a dark theme, the background is the darkened type colour at alpha 0x30;
            // otherwise it is the theme's action colour.
            val bg = if (ThemeManager.isDarkTheme()) tintColor(color, 0x30) else ThemeManager.getActionColor()
            itemPrevious.backgroundTintList = ColorStateList.valueOf(bg)
            val icon = itemPrevious.findViewById<ImageView>(R.id.item_chip_icon)
            icon.setImageDrawable(IconManager.spriteLoader.loadMiniSprite(context, previousInfo.nationalId, previousInfo.formId))
            // Starts a new PkmnActivity with the neighbour's pkmnId and formId extras.
            itemPrevious.setOnClickListener {
                val intent = Intent(this@PkmnMainFragment.context, PkmnActivity::class.java)
                intent.putExtra("pkmnId", previousInfo.nationalId)
                intent.putExtra("formId", previousInfo.formId)
                startActivity(intent)
            }
        } else {
            itemPrevious.visibility = View.INVISIBLE
        }
        if (nextInfo.hasName() && nextInfo.nationalId <= 893) {
            val text = itemNext.findViewById<TextView>(R.id.item_chip_pkmn)
            text.text = nextInfo.getDisplayName(context)
            text.setTextColor(fgColor)
            text.isSelected = true
            val bg = if (ThemeManager.isDarkTheme()) tintColor(color, 0x30) else ThemeManager.getActionColor()
            itemNext.backgroundTintList = ColorStateList.valueOf(bg)
            val icon = itemNext.findViewById<ImageView>(R.id.item_chip_icon)
            icon.setImageDrawable(IconManager.spriteLoader.loadMiniSprite(context, nextInfo.nationalId, nextInfo.formId))
            itemNext.setOnClickListener {
                val intent = Intent(this@PkmnMainFragment.context, PkmnActivity::class.java)
                intent.putExtra("pkmnId", nextInfo.nationalId)
                intent.putExtra("formId", nextInfo.formId)
                startActivity(intent)
            }
        } else {
            itemNext.visibility = View.INVISIBLE
        }
        // Skipped when no listener is set.
        listener?.onViewReady(header)
        return root
    }

    private var pageIndex = 0
}
