/*
 * Lets the user pick one ability, move, item or nature and returns its numeric id to the calling
 * activity. onCreate reads the mode and ids from the launching intent and builds allItems, a flat
 * list in which section headers are PickerItems flagged highlighted. It then copies that list into
 * filteredItems, the only list the adapter shows. The search field, offered in move and item mode,
 * feeds one Filter that rebuilds filteredItems from allItems and notifies the adapter.
 * StickyHeaderDecoration draws the nearest header at or above the top row over the list, caching
 * its view holder until the adapter reports a full change or the list is laid out again. Tapping a
 * non-header row finishes with RESULT_OK, putting the mode under "info" and the id under "data";
 * back finishes with RESULT_CANCELED.
 */
package com.norrora.pocketdexter.activities

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.pokemon.model.Ability
import app.pokemon.model.Item
import app.pokemon.model.Move
import app.pokemon.model.Nature
import com.norrora.pocketdexter.R
import com.norrora.pocketdexter.tools.AppSettings
import com.norrora.pocketdexter.tools.ThemeManager
import java.util.Comparator
import java.util.Locale

class PickerActivity : BaseActivity() {
    /**
     * Mode from the intent: 0 abilities, 1 moves, 2 items, 3 natures. The default -1 matches no
     * branch in onCreate, so the list stays empty.
     */
    private var pickerMode = -1
    private val adapter: PickerAdapter by lazy {
        PickerAdapter()
    }
    // One Filter serves every query, so an older result never publishes after a newer one.
    private val pickerFilter by lazy { adapter.filter }
    private lateinit var recycler: RecyclerView
    /**
     * Every row built in onCreate, headers included. Nothing adds to or removes from it
     * afterwards, so the filter can always rebuild from it.
     */
    private val allItems: ArrayList<PickerItem> = ArrayList()
    /**
     * Rows the adapter binds and counts. It starts as a copy of allItems and is cleared and
     * refilled by publishResults.
     */
    private val filteredItems: ArrayList<PickerItem> = ArrayList()

    override fun onBackPressed() {
        // Sets the cancel result explicitly before the default back handling finishes the
        // activity.
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picker)

        val lang = AppSettings.getDefaultLanguage()
        // Used only for ability rows, which all get the color id pkmnType + 1; with the default of
        // 1 that is 2.
        val pkmnType = intent.getIntExtra("pkmnType", 1)
        // Ids offered in ability and move mode. When the extra is missing, those modes show only
        // their header.
        val currentData: IntArray = intent.getIntArrayExtra("data") ?: intArrayOf()
        pickerMode = intent.getIntExtra("pickerMode", -1)
        supportActionBar?.elevation = 0f

        when (pickerMode) {
            // Natures
            3 -> {
                val natures = Nature.query.getAll(this)
                val effects = Nature.query.getEffectDescriptions(this)
                val pairs = natures.mapIndexed { index, t -> Pair(t, effects[index]) }
                // Orders natures by effect text so the last five entries of that order can be
                // split off as the neutral group. Fewer than five natures makes subList throw.
                val byEffect = pairs.sortedWith(EffectComparator)
                val withEffect = byEffect.subList(0, byEffect.size - 5)
                val neutral = byEffect.subList(byEffect.size - 5, byEffect.size)
                // Each group is sorted by name on its own, so all effect natures still come before
                // the neutral ones.
                val withEffectByName = withEffect.sortedWith(NatureNameComparator)
                val neutralByName = neutral.sortedWith(NatureNameComparator)
                val sortedNatures = ArrayList<Pair<Nature, String>>()
                sortedNatures.addAll(withEffectByName)
                sortedNatures.addAll(neutralByName)

                val headerYesText = getString(R.string.nature_with_effect)
                allItems.add(PickerItem(headerYesText, highlighted = true))
                for (o in sortedNatures) {
                    val itemTitle = o.first.name
                    val itemSubtitle = o.second
                    allItems.add(PickerItem(itemTitle, itemSubtitle, value = o.first.id))
                }

                // The first header sits at index 0, so the neutral header goes after it and the
                // effect natures. With 25 natures it is inserted at 25 - 5 + 1 = 21: rows 1 to 20
                // are effect natures and rows 22 to 26 are neutral.
                val headerIndex = sortedNatures.size - 5 + 1
                val headerNoText = getString(R.string.nature_neutral_effect)
                allItems.add(headerIndex, PickerItem(headerNoText, highlighted = true))
            }
            // Moves
            1 -> {
                var otherMoves = false
                val titleRecommended = getString(R.string.pkmn_editor_moves_recommended)
                allItems.add(PickerItem(titleRecommended, highlighted = true))
                val ml = Move.query.findByIds(this, currentData, lang)
                // sortWith is stable, so competitive moves come first and each group keeps the
                // order findByIds returned.
                ml.sortWith(MoveFlagComparator)
                for (h in ml) {
                    val movePower = getString(R.string.pkmn_move_power_short)
                    // classId indexes the class_list string array directly.
                    val moveClass = resources.getStringArray(R.array.class_list)[h.classId]
                    val curPow = "$movePower ${h.power}"

                    // Header before the first non-recommended move
                    if (!otherMoves && !h.isCompetitive) {
                        val titleOther = getString(R.string.pkmn_editor_moves_other)
                        allItems.add(PickerItem(titleOther, highlighted = true))
                        otherMoves = true
                    }

                    // Moves with class 0 or power -1 show no power line; only their class appears,
                    // in the secondary field.
                    if (h.classId == 0 || h.power == -1) {
                        allItems.add(
                            PickerItem(h.name, secondary = moveClass, value = h.id, typeColorId = h.type + 1)
                        )
                    } else {
                        // Positional arguments: the power text goes to subtitle and the class name
                        // to secondary.
                        allItems.add(
                            PickerItem(h.name, curPow, moveClass, h.id, h.type + 1)
                        )
                    }
                }
            }
            // Abilities
            0 -> {
                val titleAbilities = getString(R.string.pkmn_stats_abilities)
                allItems.add(PickerItem(titleAbilities, highlighted = true))
                for (index in currentData.indices) {
                    val el = currentData[index]
                    // Each ability is loaded by its id in the default language. Every ability row
                    // is tinted with the same Pokémon type color.
                    val abilityData = Ability(this, el, lang)
                    allItems.add(
                        PickerItem(
                            abilityData.name,
                            abilityData.description,
                            value = el,
                            typeColorId = pkmnType + 1
                        )
                    )
                }
            }
            // Items
            2 -> {
                var oldCategoryId = -1
                val itemList = Item.Companion.listItemsInCategories(this, AppSettings.getDefaultLanguage())
                for (i in itemList) {
                    // A header with an empty title starts each run of a new categoryId, so
                    // consecutive items of one category share a header. An empty title never
                    // contains a non-empty search term, so these headers drop out while searching.
                    if (oldCategoryId != i.categoryId) {
                        allItems.add(PickerItem("", highlighted = true))
                        oldCategoryId = i.categoryId
                    }
                    allItems.add(PickerItem(i.name, value = i.itemId))
                }
            }
        }

        filteredItems.addAll(allItems)
        
        recycler = findViewById(R.id.picker_recycler)
        recycler.adapter = adapter
        recycler.itemAnimator = DefaultItemAnimator()
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.layoutAnimation = AnimationUtils.loadLayoutAnimation(
            this,
            R.anim.recycler_animation
        )
        // The bounds check makes NO_POSITION (-1) and positions past the filtered list count as
        // non-headers instead of throwing.
        val isHeader = { position: Int ->
            position >= 0 && position < adapter.itemCount && filteredItems[position].highlighted
        }
        // The decoration registers its data observer on recycler.adapter in its init, so it must
        // be created after the adapter is assigned above.
        recycler.addItemDecoration(
            StickyHeaderDecoration(
                recycler,
                isHeader = isHeader
            )
        )
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        val searchItem: MenuItem? = menu?.findItem(R.id.action_search)
        // Search is only offered for items and moves
        if (pickerMode != 2 && pickerMode != 1 && searchItem != null) {
            searchItem.isVisible = false
        }
        val searchView = searchItem?.actionView as SearchView
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // Returning true from onQueryTextChange consumes each change and filters on every
        // keystroke. Returning false on submit leaves the submit to SearchView's default handling.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                pickerFilter.filter(newText)
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * One row of the list. Header rows set highlighted and are not clickable. value is the id
     * returned to the caller, and typeColorId is passed to ThemeManager.getTypeColor.
     */
    private class PickerItem(
        val title: String,
        val subtitle: String = "",
        val secondary: String = "",
        val value: Int = 0,
        val typeColorId: Int = 0,
        val highlighted: Boolean = false
    )

    private inner class PickerAdapter : RecyclerView.Adapter<PickerAdapter.ViewHolder>(), Filterable {
        override fun getItemCount(): Int {
            return filteredItems.size
        }

        /**
         * Picks one of three looks. Ability and move rows get the type color as their tint.
         * Headers get a transparent tint on the action color. Item and nature rows get a
         * transparent tint on the normal background.
         */
        override fun onBindViewHolder(holder: ViewHolder, index: Int) {
            val f = filteredItems[index]

            val curLayout = holder.layout
            val curHeader = holder.header
            val curTitle = holder.title

            //Abilities and moves get their type color, headers are colored special
            if (!f.highlighted && pickerMode != 2 && pickerMode != 3) {
                //Select the type color as tintColor
                val typeColor = ThemeManager.getTypeColor(this@PickerActivity, f.typeColorId)
                curHeader.imageTintList = ColorStateList.valueOf(typeColor)
                curLayout.setBackgroundColor(ThemeManager.getBackgroundTint())
                curTitle.setTextColor(ThemeManager.getTextPrimaryColorValue())
            } else if (f.highlighted) {
                //View changes into a header
                curHeader.imageTintList = ColorStateList.valueOf(Color.TRANSPARENT)
                curLayout.setBackgroundColor(ThemeManager.getActionColor())
                curTitle.setTextColor(ThemeManager.getOverlayColor())
            } else {
                curHeader.imageTintList = ColorStateList.valueOf(Color.TRANSPARENT)
                curLayout.setBackgroundColor(ThemeManager.getBackgroundTint())
                curTitle.setTextColor(ThemeManager.getTextPrimaryColorValue())
            }

            //Add texts to the items
            curTitle.text = f.title
            holder.secondary.text = f.secondary
            holder.subtitle.text = f.subtitle

            //Return the picked value on click
            if (!f.highlighted) {
                // The result carries the mode under "info" and the picked id under "data", then
                // the activity finishes.
                curLayout.setOnClickListener {
                    val i = Intent()
                    i.putExtra("info", pickerMode)
                    i.putExtra("data", f.value)
                    setResult(Activity.RESULT_OK, i)
                    finish()
                }
            } else {
                // Views are recycled, so a header bound into a view that last held a row must lose
                // that row's listener. Otherwise tapping the header would return that row's id.
                curLayout.setOnClickListener(null)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v: View = layoutInflater
                .inflate(R.layout.item_picker_view, parent, false)
            return ViewHolder(v)
        }

        /**
         * Secondary and subtitle colors never vary per row, so they are set once when the holder
         * is created, not on every bind.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val layout: ConstraintLayout = itemView.findViewById(R.id.picker_layout)
            val header: ImageView = itemView.findViewById(R.id.picker_header)
            val title: TextView = itemView.findViewById(R.id.picker_title)
            val secondary: TextView = itemView.findViewById(R.id.picker_secondary)
            val subtitle: TextView = itemView.findViewById(R.id.picker_subtitle)

            init {
                secondary.setTextColor(ThemeManager.getTextPrimaryColorValue())
                subtitle.setTextColor(ThemeManager.getTextPrimaryColorValue())
            }
        }

        /**
         * Each call creates a new Filter; pickerFilter keeps one for all queries.
         */
        override fun getFilter(): Filter {
            return object : Filter() {
                override fun performFiltering(charSequence: CharSequence?): FilterResults {
                    val result = FilterResults()
                    // The term and each title are lowercased with the default locale, so matching
                    // ignores case. An empty term is contained in every title and keeps all rows.
                    val term = charSequence.toString().lowercase(Locale.getDefault())
                    val values = ArrayList<PickerItem>()
                    for (item in allItems) {
                        val fitBySearch = item.title.lowercase(Locale.getDefault()).contains(term)
                        // In move mode every header survives the search, even ones whose section
                        // has no remaining match.
                        val fitByMode = pickerMode == 1 && item.highlighted
                        if (!fitBySearch && !fitByMode)
                            continue
                        values.add(item)
                    }
                    result.count = values.size
                    result.values = values
                    return result
                }

                override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults) {
                    // An empty query restores the full list directly, without using the filtered
                    // copy.
                    if (charSequence == "") {
                        filteredItems.clear()
                        filteredItems.addAll(allItems)
                    } else if (filterResults.count == 0) {
                        filteredItems.clear()
                    } else {
                        val v = filterResults.values as ArrayList<*>
                        filteredItems.clear()
                        for (o in v) {
                            filteredItems.add(o as PickerItem)
                        }
                    }
                    // A full data-set change also clears the sticky header cache through the
                    // decoration's adapter observer.
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Orders competitive moves before the rest; two moves with the same flag compare equal.
     */
    private object MoveFlagComparator : Comparator<Move> {
        override fun compare(h1: Move, h2: Move): Int {
            return if (h1.isCompetitive && !h2.isCompetitive)
                -1
            else if (!h1.isCompetitive && h2.isCompetitive)
                1
            else 0
        }
    }

    private object EffectComparator : Comparator<Pair<Nature, String>> {
        override fun compare(k1: Pair<Nature, String>, k2: Pair<Nature, String>): Int {
            // Plain String compareTo, so the effect order is case-sensitive and by character code.
            return k1.second.compareTo(k2.second)
        }
    }

    private object NatureNameComparator : Comparator<Pair<Nature, String>> {
        override fun compare(k1: Pair<Nature, String>, k2: Pair<Nature, String>): Int {
            return k1.first.name.compareTo(k2.first.name)
        }
    }

    /**
     * Draws the header for the top visible row over the list and lets the next header push it up.
     * With sticky set, the old header fades out instead of being clipped.
     */
    private class StickyHeaderDecoration(
        parent: RecyclerView,
        private val sticky: Boolean = false,
        private val isHeader: (position: Int) -> Boolean
    ) : RecyclerView.ItemDecoration() {
        /**
         * Cached header as its adapter position plus a detached view holder. It is reused only
         * while the position and view type stay the same.
         */
        private var currentHeader: Pair<Int, RecyclerView.ViewHolder>? = null

        init {
            // Only full-change notifications clear the cache. The adapter here only ever calls
            // notifyDataSetChanged.
            parent.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    currentHeader = null
                }
            })

            // Any layout change of the list, such as a resize, drops the cache so the next draw
            // measures the header again.
            parent.addOnLayoutChangeListener { _: View, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int ->
                currentHeader = null
            }

            parent.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    return if (e.action == MotionEvent.ACTION_DOWN) {
                        // Swallows a touch that starts at or above the cached header's bottom, so
                        // taps on the drawn header do not reach rows beneath it. The header is
                        // laid out at 0, so its bottom equals its measured height. With nothing
                        // cached the limit is 0.
                        e.y <= (currentHeader?.second?.itemView?.bottom ?: 0)
                    } else false
                }
            })
        }

        /**
         * Draw padded header view
         */
        private fun drawHeader(c: Canvas, header: View, topOffset: Int = 0) {
            // The header was laid out at origin 0, so translating by topOffset draws it just below
            // the list's top padding.
            c.save()
            c.translate(0f, topOffset.toFloat())
            header.draw(c)
            c.restore()
        }

        /**
         * Measure header view layout so that is has it's bounds
         */
        private fun fixLayoutSize(parent: ViewGroup, view: View) {

            // Specs for parent (RecyclerView)
            val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
            // The header view is never attached to the RecyclerView, so no layout pass sizes it.
            // Its width is fixed to the list minus padding, and its height is left unspecified so
            // wrap_content gets its natural height. Without this it would have zero size and draw
            // nothing.
            val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)

            // Specs for children (Headers)
            val childWidthSpec = ViewGroup.getChildMeasureSpec(
                widthSpec,
                parent.paddingLeft + parent.paddingRight,
                view.layoutParams.width
            )
            val childHeightSpec = ViewGroup.getChildMeasureSpec(
                heightSpec,
                parent.paddingTop + parent.paddingBottom,
                view.layoutParams.height
            )

            view.measure(childWidthSpec, childHeightSpec)

            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }

        /**
         * Finds the child view whose decorated bounds contain the given Y position.
         *
         * @param topY The Y position to look for.
         * @return The child view at that position, or null if there is none.
         */
        private fun findChildAtY(recyclerview: RecyclerView, topY: Int): View? {

            val childCount = recyclerview.childCount

            for (index in 0 until childCount) {
                val child = recyclerview.getChildAt(index)
                val childRect = Rect()
                recyclerview.getDecoratedBoundsWithMargins(child, childRect)
                // Top is inclusive and bottom exclusive, so a Y on a border between two rows
                // selects the lower row. Bounds include decoration insets and margins.
                if (childRect.bottom > topY && childRect.top <= topY) {
                    return child
                }
            }
            return null
        }

        /**
         * Returns the position of the header that should be used as the sticky header.
         * This is determined by checking the child below the top of the RecyclerView. If
         * that child is a header, that child is used. Otherwise, the header above that
         * child is used.
         *
         * @param itemPosition The adapter position of the child immediately below
         * the top of the RecyclerView.
         */
        private fun findHeaderPositionFor(itemPosition: Int): Int {
            (itemPosition downTo 0).forEach { child ->
                when (isHeader(child)) {
                    // Walks from the given position up to 0 and returns the first header. For
                    // example, in [H, a, b, H2, c], position 2 yields 0 and position 4 yields 3.
                    // With no header, as in item search, nothing is drawn.
                    true -> return child
                    else -> {}
                }
            }
            return RecyclerView.NO_POSITION
        }

        private fun getHeader(parent: RecyclerView, position: Int): View? {
            val adapter = parent.adapter ?: return null

            val headerPosition = findHeaderPositionFor(position)
            if (headerPosition == RecyclerView.NO_POSITION) return null

            // This adapter does not override getItemViewType, so every position has the default
            // type. In practice only the position decides a cache hit.
            val headerType = parent.adapter?.getItemViewType(headerPosition)?: return null
            val cache = currentHeader
            // Reuse current view if already created
            if (cache != null && cache.first == headerPosition) {
                // AND if the viewType did not change!
                if (cache.second?.itemViewType == headerType) {
                    return cache.second?.itemView
                }
            }

            // _Or_ Create a new header if header position has changed or was not yet instantiated
            val header = parent.adapter?.createViewHolder(parent, headerType)
            header?.let {
                // Binding a header through the adapter gives the floating copy the same header
                // look and a null click listener.
                parent.adapter?.onBindViewHolder(it, headerPosition)
                // The header must be measured and laid out before its height and draw can be used.
                fixLayoutSize(parent, it.itemView)

                currentHeader = Pair(headerPosition, header)
            }

            return header?.itemView
        }

        private fun drawStickyHeader(c: Canvas, header: View, nextHeader: View, topOffset: Int) {
            c.save()
            if (!sticky) {
                // Clips to the header's slot under the padding, so a header pushed upward does not
                // paint above the list top.
                c.clipRect(0, topOffset, c.width, topOffset + header.height)
            } else {
                // Alpha follows how far the next header is from the top, relative to its height. A
                // next header 24 px below the top with height 48 gives 24 / 48 × 255 = 127.
                @Suppress("DEPRECATION")
                c.saveLayerAlpha(
                    // Next header height will be use as a base since it will push the existing.
                    RectF(0f, 0f, c.width.toFloat(), c.height.toFloat()),
                    ((nextHeader.top - topOffset).toFloat() / nextHeader.height * 255).toInt()
                )
            }
            // Puts the header's bottom edge on the next header's top. With no padding, a 48 px
            // header and the next header at 30 draw it from -18 to 30, so only its lower 30 px
            // show.
            c.translate(0f, (nextHeader.top - header.height).toFloat())
            header.draw(c)

            if (sticky) {
                // The sticky branch pushed a layer on top of the save, so it needs a second
                // restore to keep the canvas stack balanced.
                c.restore()
            }
            c.restore()
        }

        override fun onDrawOver(c: Canvas, recyclerview: RecyclerView, state: RecyclerView.State) {
            super.onDrawOver(c, recyclerview, state)
            // The row under the top-left inner corner decides the header. With no row there, as in
            // an empty list, nothing is drawn.
            val topChild = recyclerview.findChildViewUnder(
                recyclerview.paddingLeft.toFloat(),
                recyclerview.paddingTop.toFloat()
            ) ?: return

            val topChildPosition = recyclerview.getChildAdapterPosition(topChild)
            // A child without a valid adapter position, for example while an update is pending,
            // cannot be mapped to a header.
            if (topChildPosition == RecyclerView.NO_POSITION) {
                return
            }

            // When the top row is itself a header, it is the one drawn over itself.
            val header = getHeader(recyclerview, topChildPosition) ?: return

            // Draw the current header via c
            // Have the next header pass over the current header.
            val nextChild = findChildAtY(
                recyclerview, header.bottom + recyclerview.paddingTop
            ) ?: return

            // This is the row just under where the floating header ends. When no row lies there,
            // the header is not drawn at all.
            val nextChildPosition = recyclerview.getChildAdapterPosition(nextChild)

            // Only an incoming header pushes the floating one. Ordinary rows slide underneath it.
            if (isHeader(nextChildPosition)) {
                drawStickyHeader(c, header, nextChild, recyclerview.paddingTop)
                return
            }

            // There's no next header to deal with, header is up for a simple draw.
            drawHeader(c, header, recyclerview.paddingTop)
        }
    }
}
