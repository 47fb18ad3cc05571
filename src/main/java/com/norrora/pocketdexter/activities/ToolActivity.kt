/*
 * Hosts three tool tabs for one species, switches between them from a bottom navigation bar, and
 * lets the user pick another species or a value from a bottom sheet. onCreate builds the
 * PokemonData from the intent extras, fills the companion's fragment array and gives every
 * fragment the same pkmn plus an int listener that opens a BottomPickerSheet. The search menu
 * entry starts SearchActivity with request code 9795, and its result rebuilds pkmn and rebinds
 * every tab. The sheet reads fragments and pkmn from the companion and reports the chosen ball
 * index or status to fragments[0], so onCreate must have run first.
 */
package com.norrora.pocketdexter.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.FragmentTransaction
import com.norrora.pocketdexter.R
import com.norrora.pocketdexter.tools.IconManager
import com.norrora.pocketdexter.tools.ThemeManager
import com.norrora.pocketdexter.ui.AlertDialogsKt.createThemedDialog
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.pokemon.model.PokemonData
import app.pokemon.detail.BaseToolFragment
import app.pokemon.detail.CatchRateFragment
import app.pokemon.detail.EvIvFragment

/**
 * selectedTab stays -1 until the first showFragment call, and that value is what makes
 * showFragment take its replace branch.
 */
class ToolActivity : BaseActivity() {
    // L'indice della scheda selezionata nella barra di navigazione
    private var selectedTab = -1

    /**
     * BottomPickerSheet is a nested, not inner, class, so these companion fields are its only way
     * to reach the tabs and the species. Being lateinit, reading them before onCreate assigns them
     * throws, and each new ToolActivity overwrites the values of the previous one.
     */
    companion object {
        // Array delle schede disponibili in questa Activity
        private lateinit var fragments: Array<BaseToolFragment>
            private set

        // Il pokemon protagonista
        private lateinit var pkmn: PokemonData
    }

    // Gestisce la barra di navigazione
    private fun showFragment(fragment: BaseToolFragment) {
        // Both branches open a transaction, and the single commit at the end applies whichever one
        // was built.
        var transaction: FragmentTransaction
        // Only the first call replaces, which clears anything already in tool_container; later
        // calls keep every added tab in the container and just toggle visibility.
        if (selectedTab == -1) {
            // Prima apertura
            transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.tool_container, fragment)
        } else {
            // Cambio scheda
            transaction = supportFragmentManager.beginTransaction()
            // Hides the tab shown before this call, which selectedTab still points at.
            transaction.hide(fragments[selectedTab])
            // A tab whose view is ready is shown again as it stands; otherwise it is added next to
            // the hidden ones, so earlier tabs keep their views across switches.
            if (fragment.isViewReady()) {
                transaction.show(fragment)
            } else {
                transaction.add(R.id.tool_container, fragment)
            }
        }
        transaction.commit()
        // The next tab switch hides fragments[selectedTab], the fragment shown now. Its index is
        // taken from the array, as an EvIvFragment sets its layoutMode only once its view exists.
        selectedTab = fragments.indexOf(fragment)
    }

    // Risultato dopo la scelta della specie
    @SuppressWarnings("deprecation")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 9795 is the request code used by the search entry in onOptionsItemSelected; any other
        // result, or a cancelled or empty one, goes to super.
        if (requestCode == 9795 && resultCode == RESULT_OK && data != null) {
            // Missing extras arrive as -1 and are passed to PokemonData unchanged.
            val id = data.getIntExtra("id", -1)
            val form = data.getIntExtra("form", -1)
            // Replacing the companion field also changes what the picker sheet uses for its ball
            // texts the next time it builds rows.
            pkmn = PokemonData(this, id, form)
            if (supportActionBar != null) {
                supportActionBar!!.title = pkmn.name
            }
            // Modifica i dati nelle schede
            for (f in fragments) {
                // Every tab gets the new species, including the hidden ones, so switching tabs
                // afterwards shows consistent data.
                f.bindPokemon(this, pkmn)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tool)
        setUpToolbar(null, R.id.tool_toolbar)
        // Dati sulla specie
        val pokemonSpecie = intent.getIntExtra("pkmnId", 1)
        val pokemonForm = intent.getIntExtra("formId", 0)
        // Rendering dell'interfaccia
        findViewById<AppBarLayout>(R.id.tool_appbar).setBackgroundColor(ThemeManager.getActionColor())
        findViewById<Toolbar>(R.id.tool_toolbar).setTitleTextColor(ThemeManager.getOverlayColor())
        findViewById<ConstraintLayout>(R.id.tool_root).setBackgroundColor(ThemeManager.getBackgroundTint())
        // pkmn must exist before the fragment loop below, which hands it to each tab, and before
        // the title is set.
        pkmn = PokemonData(this, pokemonSpecie, pokemonForm)
        if (supportActionBar != null) {
            supportActionBar!!.title = pkmn.name
        }
        // Creazione delle schede
        fragments =
            arrayOf<BaseToolFragment>(
                CatchRateFragment(),
                EvIvFragment().apply {
                    // Array order is a contract: index 0 receives the sheet's choices through
                    // onOptionChanged, and the navigation ids map to indexes 0, 1 and 2 further
                    // down.
                    setIvMode(true)
                },
                EvIvFragment()
            )
        // Connessione logica ai dati
        for (f in fragments) {
            f.setPokemon(pkmn)
            // The listener's mode picks the sheet content: 0 shows the status cards, 1 the ball
            // list.
            f.setIntListener { mode ->
                // Richiesta sul valore da assegnare
                val sheet =
                    BottomPickerSheet(mode)
                sheet.show(supportFragmentManager, sheet.getTag())
            }
        }
        // With selectedTab still -1 this call replaces the container content with the first tab.
        showFragment(fragments[0])
        // Listener della barra di navigazione
        findViewById<BottomNavigationView>(R.id.tool_navigator).setBackgroundColor(ThemeManager.getActionColor())
        findViewById<BottomNavigationView>(R.id.tool_navigator).setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                val f: BaseToolFragment
                when (item.itemId) {
                    // Any item id other than the first two maps to fragments[2].
                    R.id.tool_nav_catch -> f = fragments[0]
                    R.id.tool_nav_ev -> f = fragments[1]
                    else -> f = fragments[2]
                }
                showFragment(f)
                // Returning true lets the navigation bar mark the tapped item as selected.
                return true
            }
        })
    }
    // Barra dei menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_tool, menu)
        // Rende le icone dei tasti del colore della scritta
        val size = menu.size()
        for (i in 0..<size) {
            val item = menu.getItem(i)
            val icon = item.icon
            if (icon != null) {
                icon.mutate()
                // SRC_IN keeps each icon's shape and alpha but paints it in the overlay color.
                icon.colorFilter =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ThemeManager.getOverlayColor(), BlendModeCompat.SRC_IN)
            }
        }
        // Returning true makes the inflated menu visible.
        return true
    }

    // Click sul menu
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.tool_info -> {
                // Popola la finestra di info
                val rate = pkmn.catchRate
                val info = StringBuilder(getString(R.string.tool_catch_hidden, rate)).append('\n')
                if (rate >= 90) {
                    info.append(getString(R.string.tool_catch_easy))
                } else if (rate >= 45) {
                    info.append(getString(R.string.tool_catch_medium))
                } else if (rate >= 6) {
                    info.append(getString(R.string.tool_catch_hard))
                } else {
                    info.append(getString(R.string.tool_catch_super_hard))
                }
                info.append("\n\n")
                info.append(getString(R.string.tool_catch_explained))
                val dialog = createThemedDialog(this)
                dialog.setTitle(pkmn.name)
                dialog.setMessage(info.toString())
                // The OK button has no listener, so pressing it only closes the dialog.
                dialog.setPositiveButton("OK", null)
                dialog.show()
                return true
            }

            R.id.tool_search -> {
                // Esegue la ricerca sulle forme valide
                val choose = Intent(this, SearchActivity::class.java)
                // These values are handed to SearchActivity under the "ban" key.
                val ban = intArrayOf(256, 768)
                choose.putExtra("ban", ban)
                // The chosen species comes back through onActivityResult with this same request
                // code.
                startActivityForResult(choose, 9795)
                return true
            }
        }
        // Items not handled above fall through to the default handling.
        return super.onOptionsItemSelected(item)
    }

    // Finestra per impostare valori nel dettaglio tool
    class BottomPickerSheet() : BottomSheetDialogFragment() {
        // Kept in the arguments, so the sheet that the fragment manager rebuilds after a
        // recreation (with no arguments to its constructor) shows the same list.
        private val mode: Int
            get() = requireArguments().getInt("mode")

        /**
         * The mode lives in the arguments; the mode getter throws if a sheet is shown without
         * them.
         */
        constructor(mode: Int) : this() {
            arguments = Bundle().apply { putInt("mode", mode) }
        }

        /**
         * setupDialog is a restricted API of the dialog fragment, hence the suppression.
         */
        @SuppressLint("RestrictedApi")
        override fun setupDialog(dialog: Dialog, style: Int) {
            super.setupDialog(dialog, style)
            // Layout da mostrare
            val id = if (mode != 0) R.layout.layout_bottom_ball else R.layout.layout_bottom_status
            val context = context!!
            val root = View.inflate(context, id, null)
            dialog.setContentView(root)
            val window = dialog.getWindow()
            if (window != null) {
                // The material sheet container is made transparent so only the drawable set on
                // root below is visible.
                val wrapper = window.findViewById<View>(R.id.design_bottom_sheet)
                if (wrapper != null) {
                    // Rende trasparente lo sfondo
                    wrapper.setBackgroundResource(android.R.color.transparent)
                }
            }
            val parent = root.getParent() as View
            val params = parent.getLayoutParams() as CoordinatorLayout.LayoutParams
            // The drawable is tinted next with the theme background, so one resource serves every
            // theme.
            root.background = ContextCompat.getDrawable(context, R.drawable.bottom_sheet)
            // Colore diverso in base al tema scelto
            root.backgroundTintList = ColorStateList.valueOf(ThemeManager.getBackgroundTint())
            // Mostra la lista della scelta richiesta
            if (mode == 0) {
                (root.findViewById<View>(R.id.bottom_status_title) as TextView)
                    .setTextColor(ThemeManager.getTextPrimaryColorValue())
                // The second argument is the status code sent to fragments[0] when the card is
                // tapped: 0 to 5 in this card order.
                bindStatusCard(root.findViewById<CardView>(R.id.card_status_normal), 0)
                bindStatusCard(root.findViewById<CardView>(R.id.card_status_para), 1)
                bindStatusCard(root.findViewById<CardView>(R.id.card_status_psn), 2)
                bindStatusCard(root.findViewById<CardView>(R.id.card_status_burned), 3)
                bindStatusCard(root.findViewById<CardView>(R.id.card_status_asleep), 4)
                bindStatusCard(root.findViewById<CardView>(R.id.card_status_frz), 5)
            } else if (mode == 1) {
                (root.findViewById<View>(R.id.bottom_ball_title) as TextView)
                    .setTextColor(ThemeManager.getTextPrimaryColorValue())
                // Usa un adapter personalizzato per le pokéball
                val list = root.findViewById<ListView>(R.id.bottom_ball_list)
                // Each string here is one row; getView also indexes ballIds by row, so the array
                // must not have more entries than ballIds has ids.
                val ballNames = context.getResources().getStringArray(R.array.ball_list)
                val adapter = BallAdapter(context, ballNames)
                list.adapter = adapter
                list.setDivider(null)
                list.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                    override fun onItemClick(
                        parent: AdapterView<*>,
                        view: View,
                        position: Int,
                        id: Long
                    ) {
                        // The row position is the value sent as "ball", the same index that
                        // selects the icon id and the info text in getView.
                        fragments[0].onOptionChanged("ball", position)
                        dismiss()
                    }
                })
                (root.findViewById<View>(R.id.bottom_ball_title) as TextView)
                    .setTextColor(ThemeManager.getTextPrimaryColorValue())
            }
        }

        /**
         * Being an inner class, the adapter calls getString on the enclosing sheet.
         */
        inner class BallAdapter(
            private val context: Context,
            private val balls: Array<String>
        ) : BaseAdapter() {
            /**
             * Null icons are cached too; the indexOfKey check below tells a cached null from a
             * missing key, so a failed load is not repeated.
             */
            private val iconCache = SparseArray<Drawable?>()
            private val ballIds: IntArray =
                intArrayOf(5, 4, 3, 2, 6, 499, 496, 493, 500, 7, 852)

            override fun getCount(): Int {
                return balls.size
            }

            /**
             * Rows carry no item objects or ids; the click listener works from the position alone.
             */
            override fun getItem(index: Int): Void? {
                return null
            }

            override fun getItemId(index: Int): Long {
                return 0L
            }

            override fun getView(index: Int, convert: View?, parent: ViewGroup): View {
                var convert = convert
                // Oggetto grafico della lista
                if (convert == null) {
                    // A recycled row is reused as is, so every field below is set again for each
                    // position.
                    convert =
                        LayoutInflater.from(context).inflate(R.layout.item_pokeball, parent, false)
                }
                val head = convert.findViewById<ImageView>(R.id.item_icon)
                val title = convert.findViewById<TextView>(R.id.item_title)
                val info = convert.findViewById<TextView>(R.id.item_effect)
                // Carica l'icona solo se non è già in cache
                val ballId = ballIds[index]
                val ballIcon: Drawable?
                if (iconCache.indexOfKey(ballId) >= 0) {
                    ballIcon = iconCache.get(ballId)
                } else {
                    ballIcon = IconManager.spriteLoader.loadItemIcon(
                        context, ballId
                    )
                    iconCache.put(ballId, ballIcon)
                }
                head.setImageDrawable(ballIcon)
                // Nome in base all'indice
                title.text = balls[index]
                title.setTextColor(ThemeManager.getTextPrimaryColorValue())
                info.setTextColor(ThemeManager.getTextPrimaryColorValue())
                // Testo con l'info aggiuntiva
                when (index) {
                    // Rows 1, 4 and 8 share the status bonus text.
                    1, 4, 8 ->
                        info.text = getString(R.string.tool_status_bonus)

                    2 ->
                        info.text = getString(R.string.tool_status_bonus_large)

                    3 -> info.text = getString(R.string.tool_ball_master)
                    // Row 5 shows the bonus only for the listed species ids; every other id is
                    // neutral.
                    5 -> {
                        val pkmnId = pkmn.getPokemonId()
                        if (pkmnId >= 29 && pkmnId <= 34 || pkmnId == 173 || pkmnId == 35 || pkmnId == 36 || pkmnId == 174 || pkmnId == 39 || pkmnId == 40 || pkmnId == 300 || pkmnId == 301) {
                            info.text = getString(R.string.tool_ball_bonus)
                        } else {
                            info.text = getString(R.string.tool_ball_neutral)
                        }
                    }

                    // Weights (stored in tenths of a kg) above 204.8 kg get the bonus text and
                    // below 102.4 kg the malus text. For example, 150.0 kg is neutral.
                    6 -> if (pkmn.getWeight() / 10f > 204.8) {
                        info.text = getString(R.string.tool_ball_bonus)
                    } else if (pkmn.getWeight() / 10f < 102.4) {
                        info.text = getString(R.string.tool_ball_malus)
                    } else {
                        info.text = getString(R.string.tool_ball_neutral)
                    }

                    // Row 7 compares the base speed: 100 gives the bonus, 99 stays neutral.
                    7 -> if (pkmn.getStats()
                            .getSpeed() >= 100
                    ) {
                        info.text = getString(R.string.tool_ball_bonus)
                    } else {
                        info.text = getString(R.string.tool_ball_neutral)
                    }

                    // The type ids 10 and 6 count in either type slot.
                    9 -> if (pkmn.getType1() == 10 ||
                        pkmn.getType1() == 6 ||
                        pkmn.getType2() == 10 ||
                        pkmn.getType2() == 6
                    ) {
                        info.text = getString(R.string.tool_ball_bonus)
                    } else {
                        info.text = getString(R.string.tool_ball_neutral)
                    }

                    // Row 10 gives the bonus for ids 793 to 799 inclusive and the malus text for
                    // all others.
                    10 -> {
                        val pkmnId = pkmn.getPokemonId()
                        if (pkmnId >= 793 && pkmnId <= 799) {
                            info.text = getString(R.string.tool_ball_bonus)
                        } else {
                            info.text = getString(R.string.tool_ball_malus)
                        }
                    }

                    else ->             // Caso pokéball classica
                        info.text = getString(R.string.tool_ball_neutral)
                }
                // Risultato della lista
                return convert
            }
        }

        // Rende un elemento della lista di stati
        private fun bindStatusCard(view: CardView, status: Int) {
            // The card must hold a ConstraintLayout whose first three children are the name, icon
            // and info views in that order; any other structure makes these casts throw.
            view.setCardBackgroundColor(ThemeManager.getDividerColor())
            val item = view.getChildAt(0) as ConstraintLayout
            val name = item.getChildAt(0) as TextView
            val icon = item.getChildAt(1) as ImageView
            val info = item.getChildAt(2) as TextView
            name.setTextColor(ThemeManager.getTextPrimaryColorValue())
            icon.setColorFilter(ThemeManager.getTextSecondaryColor())
            info.setTextColor(ThemeManager.getTextSecondaryColor())
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Choosing a card sends its status code to the first tab and closes the sheet.
                    fragments[0].onOptionChanged("status", status)
                    dismiss()
                }
            })
        }
    }
}
