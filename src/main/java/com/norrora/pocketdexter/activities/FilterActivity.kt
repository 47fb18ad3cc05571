/*
 * Lets the user narrow the Pokémon list using seven parameter lists (region, first letter, type,
 * egg group, color, shape and order), then hands the matching Pokémon back to the caller. Each
 * list is held as a FlagSet sized to its string array. Tapping a row opens a dialog that edits
 * that list's FlagSet; confirming it refreshes the row summaries and calls startFilter, which runs
 * a PokemonListLoader that reports back through onResult. The isFiltering flag is raised in
 * startFilter and cleared in onResult, and row and order taps are ignored while it is set. On
 * back, the last results and the chosen order index are returned as the activity result, or the
 * user is asked what to do when the filter matched nothing.
 */
package com.norrora.pocketdexter.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import app.pokemon.model.PokemonInfo
import app.device.DeviceUtils
import com.norrora.pocketdexter.R
import com.norrora.pocketdexter.tools.AppSettings
import com.norrora.pocketdexter.tools.FlagSet
import com.norrora.pocketdexter.tools.PokemonListLoader
import com.norrora.pocketdexter.tools.ThemeManager
import com.norrora.pocketdexter.ui.AlertDialogsKt.createThemedDialog
import java.util.Random

/**
 * Rows of the filter_list layout are matched to filterParams by position: the tag set in onCreate
 * is the index into filterParams and into getFilterValueName. The layout's rows, initParams and
 * both when tables must keep the same order.
 */
class FilterActivity : BaseActivity(), View.OnClickListener, PokemonListLoader.PokemonListener {

    /**
     * True from startFilter until onResult has finished its delay; onClick and both order pills
     * ignore taps while it is set.
     */
    private var isFiltering = false
    private var isOrderReversed = false
    private var filterStartTime: Long = 0
    /**
     * Set by every filter run and cleared by the two reset paths; onBackPressed uses it to choose
     * between RESULT_CANCELED and returning results.
     */
    private var filterApplied = false
    private val filterParams = ArrayList<FlagSet>()
    private var filteredPokemon = ArrayList<PokemonInfo>()

    private var includeMega = true
    private var includeAloan = true
    private var includeGalar = true
    private var includeOther = true

    private val resultView: TextView by lazy { findViewById(R.id.filter_result) }

    /**
     * orderId packs the options into bits: 1 for reversed order, then 2, 4, 8 and 16 for the mega,
     * aloan, galar and other toggles. With normal order and all four toggles on, orderId is
     * 2+4+8+16 = 30; reversed order with only mega on gives 1+2 = 3.
     */
    private fun startFilter() {
        // Stored so onResult can measure how long the run took.
        filterStartTime = System.currentTimeMillis()
        filterApplied = true
        isFiltering = true
        findViewById<View>(R.id.filter_bar).visibility = View.VISIBLE
        var orderId = if (isOrderReversed) 1 else 0
        if (includeMega) orderId += 2
        if (includeAloan) orderId += 4
        if (includeGalar) orderId += 8
        if (includeOther) orderId += 16
        PokemonListLoader(this, filterParams, orderId, AppSettings.getPkmnLanguage(this), this).start()
    }

    /**
     * Maps a list index and a value index to that value's label; a list index outside 0..6 gives
     * an empty string.
     */
    private fun getFilterValueName(listIndex: Int, valueId: Int): String {
        val filterId = when (listIndex) {
            0 -> R.array.region_list
            1 -> R.array.first_letter_list
            2 -> R.array.type_list
            3 -> R.array.egg_group_list
            4 -> R.array.color_list
            5 -> R.array.shape_list
            6 -> R.array.order_list
            else -> -1
        }
        return if (filterId != -1) resources.getStringArray(filterId)[valueId] else ""
    }

    /**
     * Replaces every FlagSet with a new one sized to its array, in the index order used everywhere
     * else. The order list must stay last, because onBackPressed reads it as filterParams[size -
     * 1].
     */
    private fun initParams() {
        filterParams.clear()
        filterParams.add(FlagSet(resources.getStringArray(R.array.region_list).size))
        filterParams.add(FlagSet(resources.getStringArray(R.array.first_letter_list).size))
        filterParams.add(FlagSet(resources.getStringArray(R.array.type_list).size))
        filterParams.add(FlagSet(resources.getStringArray(R.array.egg_group_list).size))
        filterParams.add(FlagSet(resources.getStringArray(R.array.color_list).size))
        filterParams.add(FlagSet(resources.getStringArray(R.array.shape_list).size))
        filterParams.add(FlagSet(resources.getStringArray(R.array.order_list).size))
    }

    /**
     * Rebuilds each row's summary by joining the labels of its set flags with ", ".
     */
    private fun updateDetailsText() {
        val layout = findViewById<LinearLayout>(R.id.filter_list)
        val count = layout.childCount
        for (i in 0 until count) {
            val flags = filterParams[i].toArray()
            val detailsText = layout.getChildAt(i).findViewById<TextView>(R.id.item_filter_details)
            val sb = StringBuilder()
            for (j in flags.indices) {
                if (flags[j]) sb.append(getFilterValueName(i, j)).append(", ")
            }
            // Cuts the trailing ", " left after the last label.
            detailsText.text = sb.substring(0, sb.length - 2)
        }
    }

    /**
     * The results are stored before the UI update so that onBackPressed sees the newest list. View
     * changes are posted with runOnUiThread, so this callback is written to run off the UI thread.
     */
    override fun onResult(count: Int, filteredPkmn: ArrayList<PokemonInfo>) {
        this.filteredPokemon = filteredPkmn
        val delay = System.currentTimeMillis() - filterStartTime
        // The run is padded to a minimum length: filter_min_delay plus a random extra below
        // filter_offset_delay. For example, with values of 300 and 200, a random draw of 50 and a
        // 120 ms run, desiredDelay is 350 and the thread sleeps for 230 ms.
        val desiredDelay = getIntegerResource(R.integer.filter_min_delay) + Random().nextInt(getIntegerResource(R.integer.filter_offset_delay))
        Log.d("PKDX - Filter", "Filter thread time : $delay ms")

        if (delay < desiredDelay) {
            try {
                // The sleep blocks whichever thread delivered the result, and the progress bar
                // stays visible until it ends.
                Thread.sleep(desiredDelay - delay)
            } catch (e: InterruptedException) {
                // Ignore
            }
        }

        // Cleared only after the delay, so the rows stay locked for the whole padded time.
        isFiltering = false
        runOnUiThread {
            findViewById<View>(R.id.filter_bar).visibility = View.GONE
            resultView.text = getString(R.string.filter_result, filteredPokemon.size)
        }
    }

    override fun onBackPressed() {
        // An applied filter with no matches would return an empty list. A dialog instead offers
        // Modify (which only dismisses), Cancel (which returns RESULT_CANCELED) or Reset.
        if (filterApplied && filteredPokemon.size == 0) {
            val alert = createThemedDialog(this)
            alert.setMessage(R.string.filter_no_result)
            alert.setPositiveButton(R.string.modify, null)
            alert.setNegativeButton(R.string.cancel) { _, _ ->
                setResult(RESULT_CANCELED)
                super@FilterActivity.onBackPressed()
            }
            // Reset clears filterApplied, so the next back press returns RESULT_CANCELED instead
            // of showing this dialog again.
            alert.setNeutralButton(R.string.reset) { _, _ ->
                initParams()
                updateDetailsText()
                filterApplied = false
            }
            alert.show()
        } else {
            if (!filterApplied) {
                setResult(RESULT_CANCELED)
            } else {
                val resultIntent = Intent()
                val pokemon = filteredPokemon.toTypedArray()
                resultIntent.putExtra("filter", pokemon)
                // orderId here is the selected index of the order list, not the bit mask that
                // startFilter passes to PokemonListLoader.
                resultIntent.putExtra("orderId", filterParams[filterParams.size - 1].lastSetIndex())
                setResult(RESULT_OK, resultIntent)
            }
            super.onBackPressed()
        }
    }

    override fun onClick(view: View) {
        // Taps are dropped during a run, so a row cannot start a second run before the first has
        // reported.
        if (isFiltering) return
        val alert = createThemedDialog(this)
        // The tag is the row's position, set in onCreate.
        val paramId = view.tag as Int
        val choiceListId = when (paramId) {
            0 -> R.array.region_list
            1 -> R.array.first_letter_list
            2 -> R.array.type_list
            3 -> R.array.egg_group_list
            4 -> R.array.color_list
            5 -> R.array.shape_list
            6 -> R.array.order_list
            else -> -1
        }
        // The order list is single choice: picking an entry keeps only that flag via selectOnly
        // and reruns the filter at once. The dialog's OK button only closes it.
        if (paramId == 6) {
            alert.setSingleChoiceItems(choiceListId, filterParams[paramId].lastSetIndex()) { _, i ->
                filterParams[paramId].selectOnly(i)
                updateDetailsText()
                startFilter()
            }
            alert.setPositiveButton("OK", null)
        } else {
            // The other lists are edited in a ParamDialogBuilder. Its FlagSet replaces
            // filterParams[paramId] only when OK is pressed, and Cancel leaves the entry as it
            // was.
            val builder = ParamDialogBuilder(this, filterParams[paramId], choiceListId)
            alert.setView(builder.getScrollView())
            alert.setNegativeButton(R.string.cancel, null)
            alert.setPositiveButton("OK") { _, _ ->
                filterParams[paramId] = builder.getFilterParam()
                updateDetailsText()
                startFilter()
            }
            // Select all calls reset on the list's current FlagSet, not on the builder's one, then
            // refreshes the rows and reruns the filter.
            alert.setNeutralButton("Select all") { _, _ ->
                filterParams[paramId].reset()
                updateDetailsText()
                startFilter()
            }
        }
        alert.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)

        findViewById<View>(R.id.filter_layout).setBackgroundColor(ThemeManager.getBackgroundTint())

        val filterLayoutNameList = resources.getStringArray(R.array.filter_list)
        initParams()
        val layout = findViewById<LinearLayout>(R.id.filter_list)
        val count = layout.childCount
        var index = 0
        val children = (0 until count).map { i -> layout.getChildAt(i) }

        for (item in children) {
            // index is advanced here, so index - 1 below is this row's position; it picks the
            // row's title from filter_list and finds the last row.
            item.tag = index++
            item.setOnClickListener(this)
            item.findViewById<TextView>(R.id.item_filter_title).setTextColor(ThemeManager.getTextPrimaryColorValue())
            (item.findViewById<View>(R.id.item_filter_title) as TextView).text = filterLayoutNameList[index - 1]
            item.findViewById<TextView>(R.id.item_filter_details).setTextColor(ThemeManager.getTextSecondaryColor())
            // Hides the separator under the final row only.
            if (index - 1 == count - 1) item.findViewById<View>(R.id.item_filter_separator).visibility = View.INVISIBLE
        }

        resultView.setTextColor(ThemeManager.getTextPrimaryColorValue())

        val orderNormalView = findViewById<TextView>(R.id.filter_order_normal)
        val orderReversedView = findViewById<TextView>(R.id.filter_order_reversed)
        orderNormalView.setTextColor(ThemeManager.getBackgroundTint())
        orderReversedView.setTextColor(ThemeManager.getTextPrimaryColorValue())
        // Normal order is selected at start, matching isOrderReversed = false. In dark theme the
        // selected pill is tinted with the primary color and the other gets the accent outline.
        if (ThemeManager.isDarkTheme()) {
            orderNormalView.background.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ThemeManager.getPrimaryColor(), BlendModeCompat.SRC_IN))
            orderReversedView.setBackgroundResource(R.drawable.pill_outline_accent)
        }

        orderNormalView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Acts only on a real change, so tapping the already selected pill does not rerun
                // the filter, and not while a filter run is in progress, as the rows.
                if (isOrderReversed && !isFiltering) {
                    isOrderReversed = false
                    orderNormalView.setBackgroundResource(R.drawable.pill_background)
                    orderNormalView.background.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(if (ThemeManager.isDarkTheme()) ThemeManager.getPrimaryColor() else ThemeManager.getBackgroundTint(), BlendModeCompat.SRC_IN))
                    orderNormalView.setTextColor(ThemeManager.getBackgroundTint())
                    orderReversedView.setBackgroundResource(if (ThemeManager.isDarkTheme()) R.drawable.pill_outline_accent else R.drawable.pill_outline)
                    orderReversedView.setTextColor(ThemeManager.getTextPrimaryColorValue())
                    startFilter()
                }
            }
        })

        orderReversedView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Mirrors the normal pill: it swaps the filled and outlined styles and reruns the
                // filter only when the order actually changes.
                if (!isOrderReversed && !isFiltering) {
                    isOrderReversed = true
                    orderNormalView.setBackgroundResource(if (ThemeManager.isDarkTheme()) R.drawable.pill_outline_accent else R.drawable.pill_outline)
                    orderNormalView.setTextColor(ThemeManager.getTextPrimaryColorValue())
                    orderReversedView.setBackgroundResource(R.drawable.pill_background)
                    orderReversedView.background.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(if (ThemeManager.isDarkTheme()) ThemeManager.getPrimaryColor() else ThemeManager.getBackgroundTint(), BlendModeCompat.SRC_IN))
                    orderReversedView.setTextColor(ThemeManager.getBackgroundTint())
                    startFilter()
                }
            }
        })

        updateDetailsText()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuInflater = menuInflater
        menuInflater.inflate(R.menu.menu_filter, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Each toggle flips its flag and the menu check together. It does not rerun the
            // filter, so the change takes effect on the next startFilter.
            R.id.filter_include_mega -> { includeMega = !item.isChecked ; item.isChecked = includeMega }
            R.id.filter_include_aloan -> { includeAloan = !item.isChecked ; item.isChecked = includeAloan }
            R.id.filter_include_galar -> { includeGalar = !item.isChecked ; item.isChecked = includeGalar }
            R.id.filter_include_other -> { includeOther = !item.isChecked ; item.isChecked = includeOther }
            R.id.filter_reset -> {
                val alert = createThemedDialog(this)
                alert.setMessage(R.string.filter_reset)
                // Confirming reset clears all lists, the applied state and the result text, so a
                // back press afterwards returns RESULT_CANCELED.
                alert.setPositiveButton(R.string.yes) { _, _ ->
                    initParams()
                    updateDetailsText()
                    filterApplied = false
                    resultView.text = ""
                }
                alert.setNegativeButton(R.string.no, null)
                alert.show()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Builds a scrollable list of checkboxes for one multi-choice filter list, one box per entry
     * of the string array, and tracks the ticks in its own FlagSet.
     */
    private class ParamDialogBuilder(context: Context, param: FlagSet, stringArrayId: Int) : View.OnClickListener {

        private val filterParam: FlagSet
        private val scrollView: ScrollView
        private val checkBoxes: MutableList<CheckBox>

        init {
            val paddingValue = DeviceUtils.dpToPx(24.0f)
            val layoutItems = context.resources.getStringArray(stringArrayId)
            // Edits go to the FlagSet returned by FlagSet.companion.copy, which FilterActivity
            // stores only when OK is pressed.
            this.filterParam = FlagSet.companion.copy(param)
            val layout = LinearLayout(context)
            layout.orientation = LinearLayout.VERTICAL
            layout.setPadding(paddingValue, paddingValue / 2, paddingValue, paddingValue / 2)
            scrollView = ScrollView(context)
            // One checkbox is made per flag, with the flag index as its tag and the string at that
            // index as its label, so the array needs at least param.size() entries.
            checkBoxes = ArrayList(param.size())
            for (i in 0 until param.size()) {
                val checkBox = CheckBox(context)
                checkBox.setPadding(paddingValue / 4, paddingValue / 2, paddingValue / 4, paddingValue / 2)
                checkBox.buttonTintList = ColorStateList.valueOf(ThemeManager.getPrimaryColor())
                checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f)
                checkBox.setTextColor(ThemeManager.getTextPrimaryColorValue())
                checkBox.gravity = Gravity.CENTER_VERTICAL
                checkBox.setOnClickListener(this)
                checkBox.isChecked = param.isSet(i)
                checkBox.text = layoutItems[i]
                checkBox.tag = i
                checkBoxes.add(checkBox)
                layout.addView(checkBox)
            }
            scrollView.addView(layout)
        }

        fun getFilterParam(): FlagSet {
            return filterParam
        }

        fun getScrollView(): ScrollView {
            return scrollView
        }

        /**
         * The clicked box's new state goes to setBit, and every box is then redrawn from the
         * returned states. The view therefore shows whatever setBit leaves in the set, not just
         * the clicked box's own state.
         */
        override fun onClick(v: View) {
            val checkBox = v as CheckBox
            val index = v.tag as Int
            val states = filterParam.setBit(index, checkBox.isChecked)
            for (i in checkBoxes.indices) {
                checkBoxes[i].isChecked = states[i]
            }
        }
    }
}
