/*
 * Shows every move in a searchable, sortable list with fast-scroll sections. onCreate loads the
 * moves into moves, which movesFiltered at first shares, and hands them to MovesAdapter. The
 * search box feeds the adapter's Filter, which replaces movesFiltered and refreshes the list.
 * Picking a row in SortBottomSheet reports a code from 0 to 5 through OnSortListener. The activity
 * then sorts moves in place with the matching comparator, rebuilds sections and sectionsIndex in
 * buildSections, and notifies the adapter. sortMode ties these together: it picks the comparator,
 * the section scheme and the row highlighted when the sheet opens again.
 */
package com.norrora.pocketdexter.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SectionIndexer
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import com.norrora.pocketdexter.R
import app.pokemon.model.Move
import com.norrora.pocketdexter.tools.AppSettings
import com.norrora.pocketdexter.tools.IconManager
import com.norrora.pocketdexter.tools.SmartSwitch
import com.norrora.pocketdexter.tools.ThemeManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.Locale

class MovesActivity : BaseActivity() {

    /**
     * Full list in the current sort order; sorting reorders this list object in place rather than
     * replacing it.
     */
    private lateinit var moves: ArrayList<Move>
    /**
     * List the adapter draws. It starts as the very same object as moves, so in-place sorts show
     * at once. After a query with matches it becomes a separate copy, and after a query with no
     * matches it is an empty list.
     */
    private lateinit var movesFiltered: ArrayList<Move>
    private lateinit var adapter: MovesAdapter
    /**
     * One Filter serves every query: it runs them one after another and drops those a newer query
     * replaced before they ran, so an older result never publishes after a newer one.
     */
    private val nameFilter by lazy { adapter.getFilter() }
    /**
     * Labels for the fast-scroll indexer, rebuilt by buildSections; sectionsIndex[k] is the
     * position in moves where the k-th group found begins.
     */
    private lateinit var sections: Array<Any>
    private lateinit var sectionsIndex: ArrayList<Int>
    /**
     * Current sort code, from 0 (alphabetic) to 5 (contest); it picks the comparator, the section
     * scheme and the sheet's highlighted row.
     */
    private var sortMode: Int = 0
    /**
     * Set from bit 0x10 of the sort code, which the sheet's Z-moves only switch adds; the name
     * filter then keeps only moves whose zMove is not 0.
     */
    private var zOnly = false
    private lateinit var searchView : SearchView
    /**
     * One sheet instance serves every sort request; its listener and selectedSort are set again
     * before each show.
     */
    private val sortSheet = SortBottomSheet()

    /**
     * Adapter over movesFiltered that also gives section data for fast scrolling and a name filter
     * for the search box.
     */
    inner class MovesAdapter : BaseAdapter(), SectionIndexer, Filterable {

        override fun getCount(): Int {
            return movesFiltered.size
        }

        override fun getItem(position: Int): Any {
            return movesFiltered[position]
        }

        // Row ids are move ids, not positions, so they stay tied to a move across sorting and
        // filtering.
        override fun getItemId(position: Int): Long {
            return movesFiltered[position].id.toLong()
        }

        // Returns the start stored by buildSections; those positions count into moves, the full
        // sorted list.
        override fun getPositionForSection(sectionIndex: Int): Int {
            return sectionsIndex[sectionIndex]
        }

        override fun getSectionForPosition(position: Int): Int {
            return 0;
        }

        override fun getSections(): Array<Any>? {
            return this@MovesActivity.sections
        }

        override fun getView(position: Int, c: View?, parent: ViewGroup?): View {

            // Reuses the recycled row when one is given; every field below is overwritten, so
            // nothing from a previous move stays on screen.
            val v = c ?: layoutInflater.inflate(R.layout.item_move_new, parent, false)

            val move = movesFiltered[position]

            val power = getString(R.string.pkmn_move_power_short)
            val accuracy = getString(R.string.pkmn_move_accuracy_short)
            val pp = getString(R.string.pkmn_move_pp_short)
            // A value of -1 is drawn as a dash. Each value except the last carries the " • "
            // separator, so the spans below can find value and separator as one piece.
            val tempPower = if (move.power == -1) "- • "
            else move.power.toString() + " • "
            val tempAccuracy = if (move.accuracy == -1) "- • "
            else move.accuracy.toString() + " • "
            val tempPPoint = if (move.powerPoint == -1) "-"
            else move.powerPoint.toString()

            // With labels Pow, Acc and PP, power 90, accuracy -1 and 10 PP, this builds "Pow90 •
            // Acc- • PP10". The labels are shrunk to 75 percent, the accuracy and PP labels take
            // the secondary text color, and the values are bold.
            val typeDetails = power + tempPower + accuracy + tempAccuracy + pp + tempPPoint
            val accuracyStart = typeDetails.indexOf(accuracy)
            val ppStart = typeDetails.indexOf(pp)
            val typeString = SpannableString(typeDetails).apply {
                setSpan(RelativeSizeSpan(0.75f), 0, power.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                setSpan(RelativeSizeSpan(0.75f), accuracyStart, accuracyStart + accuracy.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                setSpan( RelativeSizeSpan(0.75f), ppStart, ppStart + pp.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                setSpan(ForegroundColorSpan(ThemeManager.getTextSecondaryColor()), accuracyStart, accuracyStart + accuracy.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                setSpan(ForegroundColorSpan(ThemeManager.getTextSecondaryColor()), ppStart, ppStart + pp.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                setSpan(StyleSpan(Typeface.BOLD), typeDetails.indexOf(tempPower), typeDetails.indexOf(tempPower) + tempPower.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                // The accuracy and PP values are searched from their own label onward. A repeated
                // text, such as two "- • " values, then matches its own slot rather than the
                // power's.
                setSpan(StyleSpan(Typeface.BOLD), typeDetails.indexOf(tempAccuracy, accuracyStart), typeDetails.indexOf(tempAccuracy, accuracyStart) + tempAccuracy.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                setSpan(StyleSpan(Typeface.BOLD), typeDetails.indexOf(tempPPoint, ppStart), typeDetails.indexOf(tempPPoint, ppStart) + tempPPoint.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }

            val name: TextView = v.findViewById(R.id.item_move_name)
            name.text = move.name
            val details: TextView = v.findViewById(R.id.item_move_details)
            // classId indexes class_list directly, so it must lie within that array's range.
            details.text = " • " + resources.getStringArray(R.array.class_list).get(move.classId)

            val type: TextView = v.findViewById(R.id.item_move_type)
            type.text = typeString
            // The tag holds the move id that the item click listener in onCreate reads back as an
            // Int.
            v.setTag(move.id)
            v.findViewById<TextView>(R.id.item_move_details).setTextColor(ThemeManager.getTextPrimaryColorValue())
            v.findViewById<TextView>(R.id.item_move_name).setTextColor(ThemeManager.getTextPrimaryColorValue())
            v.findViewById<TextView>(R.id.item_move_type).setTextColor(ThemeManager.getTextPrimaryColorValue())
            v.findViewById<ImageView>(R.id.item_move_icon).setImageBitmap(IconManager.spriteLoader.loadTypeIcon(this@MovesActivity, move.type))
            return v
        }

        override fun getFilter(): Filter {

            // Filter runs performFiltering on a worker thread and publishResults on the UI thread,
            // so only publishResults changes movesFiltered.
            return object : Filter() {

                override fun performFiltering(constraint: CharSequence): FilterResults {

                    val results = FilterResults()

                    // Matching is a case-insensitive substring test in the default locale; for
                    // example, "ac" matches both Acid and Attack.
                    val filterString = constraint.toString().lowercase(Locale.getDefault())

                    val filterResultsData = ArrayList<Move>()
                    // Always scans the full moves list, so each query starts over instead of
                    // narrowing the last result; matches keep the current sort order. It scans a
                    // copy, because a sort on the UI thread reorders moves in place.
                    for (move in ArrayList(moves)) {
                        val compNom = move.name.lowercase(Locale.getDefault())
                        if (compNom.contains(filterString) && (!zOnly || move.zMove != 0)) {
                            filterResultsData.add(move)
                        }
                    }

                    results.count = filterResultsData.size
                    results.values = filterResultsData

                    return results
                }

                override fun publishResults(constraint: CharSequence, results: FilterResults) {
                    // There are three outcomes. An empty query without the Z-moves only filter
                    // points movesFiltered back at moves itself. Matches are copied into a new
                    // list and refreshed with notifyDataSetChanged. No matches give an empty list. The first and last
                    // cases end in notifyDataSetInvalidated.
                    movesFiltered = if (constraint == "" && !zOnly) {
                        moves
                    } else if(results.count != 0){
                        // values holds the ArrayList built in performFiltering, so each element is
                        // cast back to Move.
                        val r = results.values as ArrayList<*>
                        movesFiltered = ArrayList(r.size)
                        for (i in r.indices) {
                            movesFiltered.add(r[i] as Move)
                        }
                        // Returns early, so the invalidation below runs only for the empty-query
                        // and no-match cases.
                        notifyDataSetChanged()
                        return
                    } else ArrayList(0)

                    notifyDataSetInvalidated()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        ThemeManager.applyToActivity(this)
        setContentView(R.layout.activity_moves)

        val lang = AppSettings.getPkmnLanguage(this)
        val listView: ListView = findViewById(R.id.move_list)

        // Moves come in the language chosen in AppSettings; sections are built below for sortMode
        // 0 from whatever order this call returns.
        moves = Move.query.findAllLocalized(this, lang)
        movesFiltered = moves

        adapter = MovesAdapter()
        listView.adapter = adapter

        // Reads the move id from the row tag set in getView instead of indexing a list, so the
        // click opens the right move whichever list is showing.
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, v: View, index: Int, id: Long) {
                val intent = Intent(this@MovesActivity, MoveDetails::class.java)
                intent.putExtra("moveId", v.tag as Int)
                startActivity(intent)
            }
        }

        if(ThemeManager.isDarkTheme()) {
            listView.divider?.setTintList(ColorStateList.valueOf(0x7F000000))
        }

        // Must run after moves is loaded, because sections and sectionsIndex are lateinit and the
        // adapter's indexer reads them.
        buildSections()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu_moves, menu)

        val searchMenuItem = menu.findItem(R.id.menu_moves_search)
        // searchView is assigned only here, and onBackPressed reads it, so the menu must be
        // created before back is handled.
        searchView = searchMenuItem.actionView as SearchView

        val searchManager: SearchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // Connects the view to this activity's searchable configuration through SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Every keystroke filters again; an empty string restores the full list in
            // publishResults.
            override fun onQueryTextChange(newText: String): Boolean {
                nameFilter.filter(newText)
                return true
            }

            // Returning false leaves submit to SearchView's default handling, since filtering
            // already ran on each change.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

        })

        // Search view icon color
        val tintColor = if(ThemeManager.isDarkTheme()) ThemeManager.getOverlayColor() else ThemeManager.getTextPrimaryColor()

        // The search button is looked up inside the SearchView and may be absent, hence the safe
        // call.
        searchView.findViewById<ImageView>(R.id.search_button)?.setImageTintList(ColorStateList.valueOf(tintColor))

        return super.onCreateOptionsMenu(menu)
    }

    override fun onBackPressed() {
        with(searchView) {
            // While isIconified() is false, the back press only iconifies the search view; once
            // it is true, normal back handling runs.
            if(!isIconified()) {
                setIconified(true)
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        if (id == R.id.menu_moves_sort) {

            // Set before showing, so the sheet highlights the current mode.
            sortSheet.selectedSort = sortMode
            // The listener is replaced each time the sheet opens, so the sheet always reports to
            // this activity instance.
            sortSheet.listener = object : SortBottomSheet.OnSortListener {
                override fun onSortSelected(sort: Int) {
                    // Masks to the low four bits. The sheet only sends 0 to 5, which pass
                    // unchanged, plus 0x10 while its Z-moves only switch is on; any other result
                    // matches no branch and leaves moves in its prior order.
                    sortMode = sort and 0x0f
                    zOnly = sort and 0x10 != 0
                    when (sortMode) {
                        0 -> moves.sortWith(AlphabeticComparator)
                        1 -> moves.sortWith(PowerComparator)
                        2 -> moves.sortWith(PowerAverageComparator)
                        3 -> moves.sortWith(TypeComparator)
                        4 -> moves.sortWith(ClassComparator)
                        5 -> moves.sortWith(ContestComparator)
                    }
                    // Sections must be rebuilt after every sort because sectionsIndex stores
                    // positions in moves. For mode 2 buildSections has no case, so both end up
                    // empty.
                    buildSections()
                    // When movesFiltered is still the same object as moves, this shows the new
                    // order; a filtered copy is built again below, in the new order and with the
                    // Z-moves only filter.
                    adapter.notifyDataSetChanged()
                    nameFilter.filter(searchView.query.toString())
                }
            }
            sortSheet.show(supportFragmentManager, sortSheet.tag)
        }

        // Falls through to the superclass for every item, including the sort item.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Walks moves, which must already be in sortMode's order, in one pass. It records each group's
     * label in sections and its first position in sectionsIndex.
     */
    private fun buildSections() {
        val tmpSections = ArrayList<String>()
        sectionsIndex = ArrayList()

        when(sortMode) {
            0 -> {
                // An empty list yields no sections, and the loop below then never runs because it
                // starts at 1.
                if(moves.isNotEmpty()) {
                    tmpSections.add(moves[0].name[0].toString())
                    sectionsIndex.add(0)
                }
                var i = 1
                var j = 0
                while (i < moves.size) {
                    // Compares each name only against the latest section's letter, which relies on
                    // alphabetical order. For example, Absorb, Acid, Bite give sections A and B
                    // with indexes 0 and 2.
                    if (!moves[i].name.startsWith(tmpSections[j])) {
                        tmpSections.add(moves[i].name[0].toString())
                        sectionsIndex.add(i)
                        j++
                    }
                    i++
                }
            }
            1 -> {
                // Starts at -1, the no-power value. For example, powers 120, 120, 90, -1 in
                // descending order give labels 120, 90, No power and indexes 0, 2, 3.
                var nextPowerIndex = -1
                for (i in moves.indices) {
                    if (moves[i].power!=nextPowerIndex) {
                        if(moves[i].power!=-1) tmpSections.add(moves[i].power.toString())
                        else tmpSections.add("No power")
                        sectionsIndex.add(i)
                        nextPowerIndex = moves[i].power
                    }
                }
            }
            3 -> {
                // Labels are always entries 1 to 18 of type_list, whatever types occur, so that
                // array needs at least 19 entries. sectionsIndex gets one entry per run of equal
                // type, in ascending order.
                val types = this.resources.getStringArray(R.array.type_list)
                for(i in 1..18) {
                    tmpSections.add(types[i])
                }
                var nextTypeIndex = -1
                for(i in moves.indices) {
                    if(moves[i].type != nextTypeIndex) {
                        nextTypeIndex = moves[i].type
                        sectionsIndex.add(i)
                    }
                }
            }
            4 -> {
                // Labels are every entry of class_list; a start is recorded at each change of
                // classId.
                val classes = this.resources.getStringArray(R.array.class_list)
                for(i in classes.indices) {
                    tmpSections.add(classes[i])
                }
                var nextTypeIndex = -1
                for(i in moves.indices) {
                    if(moves[i].classId != nextTypeIndex) {
                        nextTypeIndex = moves[i].classId
                        sectionsIndex.add(i)
                    }
                }
            }
            5 -> {
                val contests = this.resources.getStringArray(R.array.contest_list)
                // Starts at Int.MAX_VALUE rather than -1 because -1 is a real contest value, shown
                // as Unknown, so the first move always opens a section. Other values index
                // contest_list directly.
                var nextContestId = Int.MAX_VALUE
                for(i in moves.indices) {
                    if(moves[i].contest != nextContestId) {
                        if(moves[i].contest != -1) tmpSections.add(contests[moves[i].contest])
                        else tmpSections.add("Unknown")
                        nextContestId = moves[i].contest
                        sectionsIndex.add(i)
                    }
                }
            }
        }

        // Copied into an Array<Any> because getSections returns that type; every "" placeholder is
        // overwritten.
        sections = Array<Any>(tmpSections.size) { "" }
        for(i in tmpSections.indices) {
            sections[i] = tmpSections[i]
        }
    }

    /**
     * Bottom sheet listing the six sort orders. It only reports the chosen code through listener
     * and never sorts anything itself.
     */
    class SortBottomSheet : BottomSheetDialogFragment(), View.OnClickListener {

        /**
         * Code of the row to highlight; it is read when the dialog is set up.
         */
        var selectedSort: Int = 0
        /**
         * State of the Z-moves only switch, kept across shows of this one sheet instance.
         */
        var zOnly = false
        var listener: OnSortListener? = null

        interface OnSortListener {
            fun onSortSelected(sort: Int)
        }

        @SuppressLint("RestrictedApi")
        override fun setupDialog(dialog: Dialog, style: Int) {
            super.setupDialog(dialog, style)
            val contentView = View.inflate(requireContext(), R.layout.layout_moves_bottom_sheet, null)
            dialog.setContentView(contentView)

            // Clears the container background so the rounded bottom_sheet drawable set below shows
            // its own shape, tinted with the theme background.
            dialog.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)
            // The inflated view's parent is the sheet container, whose CoordinatorLayout params
            // hold the behavior used at the end.
            val parent = contentView.parent as View
            val params = parent.layoutParams as CoordinatorLayout.LayoutParams
            val behavior = params.behavior
            contentView.background = ResourcesCompat.getDrawable(resources, R.drawable.bottom_sheet, null)
            contentView.backgroundTintList = ColorStateList.valueOf(ThemeManager.getBackgroundTint())

            val selectedLayout: LinearLayout = contentView.findViewById(
                when (selectedSort) {
                    0 -> R.id.sheet_sort_alpha_layout
                    1 -> R.id.sheet_sort_power_layout
                    2 -> R.id.sheet_sort_power_average_layout
                    3 -> R.id.sheet_sort_type_layout
                    4 -> R.id.sheet_sort_class_layout
                    5 -> R.id.sheet_sort_contest_layout
                    else -> R.id.sheet_sort_alpha_layout
                })
            selectedLayout.setBackgroundResource(R.drawable.pill_background)
            selectedLayout.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.app_color_dark))

            // All six rows share this sheet as their click handler, and onClick tells them apart
            // by view id.
            contentView.findViewById<LinearLayout>(R.id.sheet_sort_alpha_layout).setOnClickListener(this)
            contentView.findViewById<LinearLayout>(R.id.sheet_sort_power_layout).setOnClickListener(this)
            contentView.findViewById<LinearLayout>(R.id.sheet_sort_power_average_layout).setOnClickListener(this)
            contentView.findViewById<LinearLayout>(R.id.sheet_sort_type_layout).setOnClickListener(this)
            contentView.findViewById<LinearLayout>(R.id.sheet_sort_class_layout).setOnClickListener(this)
            contentView.findViewById<LinearLayout>(R.id.sheet_sort_contest_layout).setOnClickListener(this)

            contentView.findViewById<SmartSwitch>(R.id.sheet_filter_z_only).setCheckedForInit(zOnly)
            // The switch reports the highlighted sort again, with bit 0x10 while it is on.
            contentView.findViewById<SmartSwitch>(R.id.sheet_filter_z_only).setOnCheckedChangeListener(SmartSwitch.OnCheckedChangeListener { _, isChecked ->
                zOnly = isChecked
                listener?.onSortSelected(selectedSort or if (isChecked) 0x10 else 0)
            })

            // Apply theme colors
            val textColor = ThemeManager.getTextPrimaryColorValue()
            contentView.findViewById<TextView>(R.id.sheet_sort_title).setTextColor(textColor)
            contentView.findViewById<TextView>(R.id.sheet_sort_alpha).setTextColor(textColor)
            contentView.findViewById<TextView>(R.id.sheet_sort_power).setTextColor(textColor)
            contentView.findViewById<TextView>(R.id.sheet_sort_power_average).setTextColor(textColor)
            contentView.findViewById<TextView>(R.id.sheet_sort_type).setTextColor(textColor)
            contentView.findViewById<TextView>(R.id.sheet_sort_class).setTextColor(textColor)
            contentView.findViewById<TextView>(R.id.sheet_sort_contest).setTextColor(textColor)
            contentView.findViewById<TextView>(R.id.sheet_filter_z_only).setTextColor(textColor)

            val iconTint = ThemeManager.getTextPrimaryColor()
            contentView.findViewById<ImageView>(R.id.sheet_sort_alpha_icon).imageTintList = ColorStateList.valueOf(iconTint)
            contentView.findViewById<ImageView>(R.id.sheet_sort_power_icon).imageTintList = ColorStateList.valueOf(iconTint)
            contentView.findViewById<ImageView>(R.id.sheet_sort_power_average_icon).imageTintList = ColorStateList.valueOf(iconTint)
            contentView.findViewById<ImageView>(R.id.sheet_sort_type_icon).imageTintList = ColorStateList.valueOf(iconTint)
            contentView.findViewById<ImageView>(R.id.sheet_sort_class_icon).imageTintList = ColorStateList.valueOf(iconTint)
            contentView.findViewById<ImageView>(R.id.sheet_sort_contest_icon).imageTintList = ColorStateList.valueOf(iconTint)
            // The selected row's dot and label take the overlay colour, which reads on its tint.
            (selectedLayout.getChildAt(0) as ImageView).imageTintList = ColorStateList.valueOf(ThemeManager.getOverlayColor())
            (selectedLayout.getChildAt(1) as TextView).setTextColor(ThemeManager.getOverlayColor())

            // stateCallback is already set here, because property initializers run in the
            // constructor, before the dialog is set up.
            if(behavior is BottomSheetBehavior<*>)
                behavior.addBottomSheetCallback(stateCallback)

        }

        override fun onClick(view: View?) {
            // An unknown or null view reports 0, the alphabetic sort; bit 0x10 carries the
            // Z-moves only switch.
            listener?.onSortSelected(when (view?.id) {
                R.id.sheet_sort_alpha_layout -> 0
                R.id.sheet_sort_power_layout -> 1
                R.id.sheet_sort_power_average_layout -> 2
                R.id.sheet_sort_type_layout -> 3
                R.id.sheet_sort_class_layout -> 4
                R.id.sheet_sort_contest_layout -> 5
                else -> 0
            } or if (zOnly) 0x10 else 0)

            // Closes the sheet after reporting; the !! throws if getDialog() returns null.
            dialog!!.dismiss()
        }

        /**
         * Only reaching STATE_HIDDEN triggers work, by calling dismiss().
         */
        private val stateCallback: BottomSheetBehavior.BottomSheetCallback = object: BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // nothing to do
            }
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if(newState == BottomSheetBehavior.STATE_HIDDEN)
                    dismiss()
            }
        }
    }
}
