/*
 * Shows a tabbed reference screen in which each page lists one kind of game data (abilities,
 * items, natures, egg groups or text-only lists), built from the local database or string
 * resources. The activity sets shared state (the fragment manager and the `generation` value used
 * to pick database columns and language rows), then pairs a pager with tab headers. Each page is a
 * `DexListFragment` whose section number selects both the rows loaded by `EntryAdapter` and the
 * action taken on a tap. A tap opens a themed dialog, starts `PokedexActivity` with a filter
 * extra, or, for items, shows a `DetailBottomSheet`. The shared fields must be set in `onCreate`
 * before any page loads or is tapped.
 */
package com.norrora.pocketdexter.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.pokemon.model.Item
import app.pokemon.model.Nature
import com.norrora.pocketdexter.R
import com.norrora.pocketdexter.tools.AppSettings
import com.norrora.pocketdexter.tools.PkmnDatabaseHelper
import com.norrora.pocketdexter.tools.SqlTool
import com.norrora.pocketdexter.tools.ThemeManager
import com.norrora.pocketdexter.ui.AlertDialogsKt.createThemedDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout

class DexActivity : BaseActivity() {
    /**
     * Static state shared with the nested fragment classes, which read it directly instead of
     * receiving it through arguments; both values are written only by `onCreate`.
     */
    companion object {
        lateinit var fragmentMgr: FragmentManager
            private set

        /**
         * Passed to `PkmnDatabaseHelper` to choose the name and description columns, and used as
         * the preferred `language` value when item descriptions are queried.
         */
        var generation = 0
            private set
    }

    /**
     * Tab captions; the array's length also sets how many pages the pager adapter reports.
     */
    private lateinit var tabs: Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dex)

        // Set before the pager is created so every fragment and adapter built afterwards reads the
        // updated value.
        generation = AppSettings.getDefaultLanguage()

        setUpToolbar(null, R.id.dex_toolbar)

        findViewById<View>(R.id.dex_appbar).setBackgroundColor(ThemeManager.getActionColor())

        // Stored statically so a list fragment can show the item bottom sheet through it without
        // holding a reference to this activity.
        fragmentMgr = supportFragmentManager

        tabs = resources.getStringArray(R.array.dex_tab_list)

        val sectionsPagerAdapter = DexPagerAdapter(fragmentMgr)
        val viewPager = findViewById<ViewPager>(R.id.dex_container)
        viewPager.adapter = sectionsPagerAdapter
        viewPager.setBackgroundColor(ThemeManager.getBackgroundTint())

        val tabLayout = findViewById<TabLayout>(R.id.dex_tab_layout)
        tabLayout.setSelectedTabIndicatorColor(ThemeManager.getPrimaryColor())
        // One tab is added per caption, in array order, so tab position i matches pager page i and
        // therefore section number i + 1.
        for (tabName in tabs) {
            val tab = tabLayout.newTab()
            tab.text = tabName
            tabLayout.addTab(tab)
        }
        // The two listeners together keep the pager and the tab strip in step: swiping moves the
        // tab indicator, and tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
    }

    class DexListFragment : Fragment() {

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            // With no arguments (the fragment not built through `newInstance`) the page falls back
            // to section 1, the ability list.
            val sectionNumber = arguments?.getInt(ARG_SECTION_NUMBER) ?: 1
            val rootView = inflater.inflate(R.layout.fragment_dex, container, false)
            val moveList = rootView.findViewById<ListView>(R.id.move_list)

            // The adapter loads all of its rows once when constructed; nothing reloads them
            // afterwards.
            val adapter = EntryAdapter(inflater.context, sectionNumber)
            moveList.adapter = adapter
            // The tapped row's view is read back for its title, subtitle and tag, so the dialog
            // shows exactly what `getView` rendered for that row.
            moveList.setOnItemClickListener { _, view, index, _ ->
                val dialog = createThemedDialog(inflater.context)

                val title = view.findViewById<TextView>(R.id.item_title)
                val subtitle = view.findViewById<TextView>(R.id.item_subtitle)

                when (sectionNumber) {
                    1 -> {
                        // The tag holds the database `_id` that `getView` stored, and it becomes
                        // the `withAbility` filter for the Pokédex screen.
                        val id = view.tag as Int
                        dialog.setTitle(title.text)
                        dialog.setMessage(subtitle.text)
                        dialog.setPositiveButton(getString(R.string.pkmn_main_find_ability, title.text)) { _, _ ->
                            val intent = Intent(context, PokedexActivity::class.java)
                            intent.putExtra("withAbility", id)
                            startActivity(intent)
                        }
                    }

                    // Items show no dialog when tapped. Two queries build an `Item` instead: the
                    // first reads text rows and the second reads numeric columns. A bottom sheet
                    // appears only if the numeric row exists.
                    2 -> {
                        var success = false
                        val id = view.tag as Int

                        var desc = ""
                        var brief = ""
                        var cat = 0
                        var gen = 0
                        var cost = 0

                        // Both the preferred language and language 8 are accepted, and the rows
                        // come back sorted by language in ascending order. The lower-numbered row
                        // is therefore read first.
                        val whereClause = "_id=$id AND (language=$generation OR language=8)"
                        val sql = SqlTool(inflater.context, "items_desc")
                        sql.query(null, whereClause, "language", null) {
                            while (it.moveToNext()) {
                                // Only the first non-empty value is kept. With `generation` 3, the
                                // language-3 text wins and the language-8 row fills in only a
                                // field that language 3 left empty.
                                if (desc == "") {
                                    desc = sql.getString("description")
                                }

                                if (brief == "") {
                                    brief = sql.getString("effect_short")
                                }
                            }
                        }

                        val itemSql = SqlTool(inflater.context, "items")
                        itemSql.query(
                            arrayOf("_id", "generation", "pocket_id", "item_cost"),
                            "_id=$id", null, null) {
                            // `_id` is the key, so at most one row is read. If none exists,
                            // `success` stays false and the error dialog is shown instead.
                            if (it.moveToFirst()) {
                                gen = itemSql.getInt("generation")
                                cat = itemSql.getInt("pocket_id")
                                cost = itemSql.getInt("item_cost")
                                success = true
                            }
                        }

                        if (success) {
                            val itemName = title.text.toString()
                            val item = Item(id, itemName, gen, cat, cost, desc, brief)

                            val detail = DetailBottomSheet()
                            detail.setItem(item)
                            // The sheet is shown through the static manager saved in `onCreate`.
                            // `setItem` must run before this call, since the sheet reads the item
                            // while it builds its dialog.
                            detail.show(fragmentMgr, detail.tag)
                        } else {
                            val errorDialog = createThemedDialog(inflater.context)
                            errorDialog.setTitle("Failed to retrieve info")
                            errorDialog.setMessage("Failed to get data about this item")
                            errorDialog.setPositiveButton("OK", null)
                            errorDialog.show()
                        }
                    }

                    3 -> {
                        val allStats = inflater.context.resources.getStringArray(R.array.stats)
                        val allFlavors = inflater.context.resources.getStringArray(R.array.flavors)
                        // The row position doubles as the nature index, so the nature list must be
                        // in the same order that `Nature(index)` expects.
                        val nature = Nature(index)

                        var up = ""
                        var down = ""
                        var neutral = true
                        // Stat indices 1 to 5 are checked; a multiplier of 0.9 marks the lowered
                        // stat and 1.1 the raised one. If no stat matches either value, `neutral`
                        // stays true and the plain neutral text is used.
                        for (i in 1..5) {
                            val mult = nature.getStatMultiplier(i)
                            when (mult) {
                                0.9f -> {
                                    down = allStats[i]
                                    neutral = false
                                }

                                1.1f -> {
                                    up = allStats[i]
                                    neutral = false
                                }
                            }
                        }

                        dialog.setTitle(title.text)

                        if (!neutral) {
                            // The flavour array is indexed by the nature's own raised and lowered
                            // stat indices, not by the loop variable above.
                            val fUp = allFlavors[nature.increasedStatIndex]
                            val fDown = allFlavors[nature.decreasedStatIndex]

                            val desc = inflater.context.getString(R.string.nature_effect_chatty, up, down) + "\n" +
                            inflater.context.getString(R.string.nature_effect_flavor, fUp, fDown)

                            // Each name is found case-insensitively at its first occurrence in the
                            // composed text, and that range is made bold. Because only the first
                            // match is used, a name that appears twice gets bold at its first
                            // place only.
                            val iStatUp = desc.indexOf(up, 0, false)
                            val iStatDown = desc.indexOf(down, 0, false)
                            val iFlavorUp = desc.indexOf(fUp, 0, false)
                            val iFlavorDown = desc.indexOf(fDown, 0, false)

                            val message = SpannableString(desc)

                            message.setSpan(
                                StyleSpan(Typeface.BOLD),
                                iStatUp, iStatUp + up.length,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )

                            message.setSpan(
                                StyleSpan(Typeface.BOLD),
                                iStatDown, iStatDown + down.length,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )

                            message.setSpan(
                                StyleSpan(Typeface.BOLD),
                                iFlavorUp, iFlavorUp + fUp.length,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )

                            message.setSpan(
                                StyleSpan(Typeface.BOLD),
                                iFlavorDown, iFlavorDown + fDown.length,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )

                            dialog.setMessage(message)
                        } else {
                            dialog.setMessage(inflater.context.getString(R.string.nature_neutral_chatty))
                        }

                        dialog.setPositiveButton("OK", null)
                    }

                    // The tag is the 0-based egg-group position assigned by the adapter, passed on
                    // as the `inEggGroup` extra.
                    4 -> {
                        val eggGroup = view.tag as Int
                        dialog.setTitle(title.text)
                        dialog.setMessage(subtitle.text)
                        dialog.setPositiveButton(getString(R.string.pkmn_main_find_egg_group, title.text)) { _, _ ->
                            val intent = Intent(context, PokedexActivity::class.java)
                            intent.putExtra("inEggGroup", eggGroup)
                            startActivity(intent)
                        }
                    }

                    // Text-only rows: the dialog repeats the row's title and subtitle with a
                    // dismiss button.
                    105 -> {
                        dialog.setTitle(title.text)
                        dialog.setMessage(subtitle.text)
                        dialog.setPositiveButton("OK", null)
                    }
                }

                // Section 2 has already shown its own bottom sheet or error dialog. Any other
                // section number without a case above still reaches this point and shows a dialog
                // that has had nothing set on it.
                if (sectionNumber != 2) {
                    dialog.show()
                }
            }

            return rootView
        }

        companion object {
            private const val ARG_SECTION_NUMBER = "section_number"

            /**
             * Stores the section number in the argument bundle, where `onCreateView` reads it
             * back.
             */
            fun newInstance(sectionNumber: Int): DexListFragment {
                val fragment = DexListFragment()
                val args = Bundle()
                args.putInt(ARG_SECTION_NUMBER, sectionNumber)
                fragment.arguments = args
                return fragment
            }
        }

        /**
         * An `id` of -1 means the row has no key, and `getView` then leaves the row view untagged.
         */
        private class ListEntry(val title: String, val subtitle: String = "", val id: Int = -1)

        /**
         * The constructor fills `entries` according to the section number. The rendering methods
         * only read from that list.
         */
        private inner class EntryAdapter(context: Context, contentType: Int) : BaseAdapter() {
            private val entries = ArrayList<ListEntry>()

            init  {
                // Section numbers without a dedicated list fall back to abilities
                when (contentType) {
                    2 -> {
                        // Item names are read in the column for the current `generation` and
                        // sorted by that column. Each row keeps its `_id` for the detail queries
                        // made on tap.
                        val sql = SqlTool(layoutInflater.context, "items")
                        val colLang = PkmnDatabaseHelper.languageName(generation)
                        val columns = arrayOf("_id", colLang)

                        entries.clear()

                        sql.query(columns, null, colLang, null) {
                            while (it.moveToNext()) {
                                entries.add(ListEntry(
                                    title = sql.getString(colLang),
                                    id = sql.getInt("_id")
                                ))
                            }
                        }
                    }

                    3 -> {
                        // Names and effect descriptions are paired by position, so both lists must
                        // have the same order and the descriptions at least as many entries as the
                        // names.
                        val names = Nature.query.getAll(context).map { it.name }
                        val desc = ArrayList(listOf(*Nature.query.getEffectDescriptions(context)))

                        entries.clear()
                        for (i in names.indices) {
                            entries.add(ListEntry(
                                title = names[i],
                                subtitle = desc[i]
                            ))
                        }
                    }

                    4 -> {
                        // The first array entry is dropped, and the next 15 names are paired by
                        // position with the 15 description strings. Each row gets id 0 to 14,
                        // which becomes the `inEggGroup` value.
                        val list = ArrayList(listOf(*resources.getStringArray(R.array.egg_group_list)))
                        list.removeAt(0)
                        val desc = intArrayOf(
                            R.string.egg_group_monster,
                            R.string.egg_group_water1,
                            R.string.egg_group_bug,
                            R.string.egg_group_flying,
                            R.string.egg_group_field,
                            R.string.egg_group_fairy,
                            R.string.egg_group_grass,
                            R.string.egg_group_human_like,
                            R.string.egg_group_water3,
                            R.string.egg_group_mineral,
                            R.string.egg_group_amorphous,
                            R.string.egg_group_water2,
                            R.string.egg_group_ditto,
                            R.string.egg_group_dragon,
                            R.string.egg_group_undiscovered
                        )

                        entries.clear()
                        for (i in 0 until 15) {
                            entries.add(ListEntry(
                                title = list[i],
                                subtitle = getString(desc[i]),
                                id = i
                            ))
                        }
                    }

                    100 -> {
                        // Region rows have a title only, with no subtitle and no id.
                        val list = ArrayList(listOf(*resources.getStringArray(R.array.region_list)))
                        list.removeAt(0)

                        for (i in list.indices) {
                            entries.add(ListEntry(list[i]))
                        }
                    }

                    105 -> {
                        val list = ArrayList(listOf(*resources.getStringArray(R.array.tag_list)))
                        list.removeAt(0)

                        entries.clear()
                        for (i in list.indices) {
                            // Descriptions are looked up by name as `tier_0`, `tier_1`, and so on,
                            // one per remaining tag. `getString` throws if a name has no matching
                            // string resource.
                            val id = resources.getIdentifier("tier_$i", "string", "com.norrora.pocketdexter")
                            val desc = getString(id)
                            entries.add(ListEntry(
                                title = list[i],
                                subtitle = desc
                            ))
                        }
                    }

                    else -> {
                        // Abilities are the default list. Names and descriptions come from columns
                        // chosen by `generation`, only rows with `_id` below 10000 are read, and
                        // the rows are sorted by name.
                        val colLang = PkmnDatabaseHelper.languageName(generation)
                        val colGen = PkmnDatabaseHelper.descriptionColumn(generation)
                        val columns = arrayOf("_id", colLang, colGen)

                        entries.clear()

                        val sql = SqlTool(layoutInflater.context, "abilities")
                        sql.query(columns, "_id < 10000", colLang, null) {
                            while (it.moveToNext()) {
                                entries.add(
                                    ListEntry(
                                        title = sql.getString(colLang),
                                        subtitle = sql.getString(colGen),
                                        id = sql.getInt("_id")
                                    )
                                )
                            }
                        }
                    }
                }
            }

            override fun getCount(): Int {
                return entries.size
            }

            /**
             * Neither method is used by this code; clicks rely on the view's tag, not on the item
             * or its id.
             */
            override fun getItem(position: Int): Any? {
                return null
            }

            override fun getItemId(position: Int): Long {
                return 0
            }

            /**
             * A recycled view is reused, and the subtitle and icon visibility are reset on every
             * call so an earlier row's state does not carry over.
             */
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                var convertView = convertView
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.item_generic, parent, false)
                }

                val icon: ImageView = convertView!!.findViewById(R.id.item_icon)
                val title: TextView = convertView!!.findViewById(R.id.item_title)
                val subtitle: TextView = convertView!!.findViewById(R.id.item_subtitle)
                val entry = entries[position]

                title.text = entry.title
                title.setTextColor(ThemeManager.getTextPrimaryColorValue())

                // An empty subtitle hides the subtitle view completely instead of leaving a blank
                // line.
                if (entry.subtitle != "") {
                    subtitle.setTextColor(ThemeManager.getTextSecondaryColor())
                    subtitle.visibility = View.VISIBLE
                    subtitle.text = entry.subtitle
                } else {
                    subtitle.visibility = View.GONE
                }

                icon.visibility = View.GONE

                if (entry.id != -1) {
                    convertView.tag = entry.id
                }

                return convertView
            }
        }

        /**
         * Shows one item's details in a bottom sheet. It has no arguments bundle: the item comes
         * only through `setItem`.
         */
        class DetailBottomSheet : BottomSheetDialogFragment() {
            private var item: Item? = null

            /**
             * Maps 1 to 8 to a short generation label, and any other value to an empty string.
             */
            private fun generationName(gen: Int): String {
                return when (gen) {
                    1 -> "Gen I"
                    2 -> "Gen II"
                    3 -> "Gen III"
                    4 -> "Gen IV"
                    5 -> "Gen V"
                    6 -> "Gen VI"
                    7 -> "Gen VII"
                    8 -> "Gen VIII"
                    else -> ""
                }
            }

            /**
             * The sheet is built here instead of in `onCreateView`, so its layout is placed
             * directly into the dialog.
             */
            @SuppressLint("RestrictedApi")
            override fun setupDialog(dialog: Dialog, style: Int) {
                super.setupDialog(dialog, style)

                val context = context!!

                val contentView = View.inflate(context, R.layout.layout_bottom_sheet, null)
                dialog.setContentView(contentView)
                val window = dialog.window
                // The default sheet container is made transparent so the custom rounded background
                // set below shows through.
                window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(
                    android.R.color.transparent
                )

                // The behaviour belongs to the content view's parent in the coordinator layout, so
                // it is read from the parent's layout parameters.
                val params = (contentView.parent as View).layoutParams as CoordinatorLayout.LayoutParams
                val behavior: CoordinatorLayout.Behavior<View>? = params.behavior

                contentView.background = ContextCompat.getDrawable(context, R.drawable.bottom_sheet)
                contentView.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.light_background))

                val nameLabel = contentView.findViewById<TextView>(R.id.sheet_title)
                val generation = contentView.findViewById<TextView>(R.id.sheet_gen)
                val bag = contentView.findViewById<TextView>(R.id.sheet_bag)
                val price = contentView.findViewById<TextView>(R.id.sheet_price)
                val description = contentView.findViewById<TextView>(R.id.sheet_description)
                val effectTitle = contentView.findViewById<TextView>(R.id.sheet_effect_title)
                val effect = contentView.findViewById<TextView>(R.id.sheet_effect)

                // Fixed light-theme colours are used here, not `ThemeManager` values, so the sheet
                // looks the same under every app theme.
                nameLabel.setTextColor(ContextCompat.getColor(context, R.color.light_text_primary))
                generation.setTextColor(ContextCompat.getColor(context, R.color.light_text_secondary))
                bag.setTextColor(ContextCompat.getColor(context, R.color.light_text_secondary))
                price.setTextColor(ContextCompat.getColor(context, R.color.light_text_secondary))
                description.setTextColor(ContextCompat.getColor(context, R.color.light_text_primary))
                effectTitle.setTextColor(ContextCompat.getColor(context, R.color.light_text_primary))
                effect.setTextColor(ContextCompat.getColor(context, R.color.light_text_primary))

                // If `setItem` was never called, the labels keep whatever the layout defines and
                // only colours and tints are applied.
                if (item != null) {
                    nameLabel.text = item!!.name
                    description.text = item!!.description
                    effect.text = item!!.effect

                    generation.text = generationName(item!!.cost)
                    generation.visibility = if (item!!.cost == -1) View.GONE else View.VISIBLE

                    // `categoryId` is used directly as an index into the pocket-name array, so it
                    // must fall within that array's range.
                    bag.text = resources.getStringArray(R.array.item_pockets)[item!!.categoryId]

                    // A price of zero hides the price line; any other value is shown as a plain
                    // number.
                    price.visibility = if (item!!.sellPrice != 0) View.VISIBLE else View.GONE
                    price.text = item!!.sellPrice.toString()
                }

                val iconSecondaryTint = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.light_text_secondary))
                // The first relative compound drawable is the start icon. It must exist in the
                // layout, or indexing it fails.
                bag.compoundDrawablesRelative[0].setTintList(iconSecondaryTint)
                price.compoundDrawablesRelative[0].setTintList(iconSecondaryTint)

                // The callback is attached only when the parent really uses a
                // `BottomSheetBehavior`.
                if (behavior is BottomSheetBehavior<*>) {
                    behavior.setBottomSheetCallback(bottomSheetCallback)
                }
            }

            /**
             * Initialised when the fragment is constructed, so it already exists when
             * `setupDialog` attaches it. Dragging the sheet fully hidden dismisses the fragment.
             */
            private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_HIDDEN -> {
                            dismiss()
                        }
                    }
                }
            }

            fun setItem(item: Item) {
                this.item = item
            }
        }
    }

    /**
     * Creates a new list fragment for each page on request. Only the visible page is resumed.
     */
    private inner class DexPagerAdapter @SuppressLint("WrongConstant") constructor(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return tabs.size
        }

        override fun getItem(i: Int): Fragment {
            // Pager positions start at 0 and section numbers at 1, so the first tab shows section
            // 1.
            return DexListFragment.newInstance(i + 1)
        }
    }
}
