/*
 * Builds and drives an Android editor screen for the one BattlePokemon returned by
 * TeamEditorActivity.getEditedPokemon(). It inflates the layout and hides it behind a progress bar
 * while PkmnMovesLoader runs, then loads item, move and ability data, binds the rows and fades
 * them in. Tapping a row either opens a themed dialog that edits the BattlePokemon on the spot
 * (form choice, locked held item) or builds a PickerActivity intent tagged with a "pickerMode"
 * number and hands it to the host listener. The picked id is expected back through onPickerResult
 * with the same mode; each edit is written into the BattlePokemon, and refreshViews then redraws
 * every row from it.
 */
package app.pokemon.detail

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import app.pokemon.model.Ability
import app.pokemon.model.Item
import app.pokemon.model.Move
import app.pokemon.model.Nature
import app.pokemon.model.BattlePokemon
import app.pokemon.model.PokemonInfo

import com.norrora.pocketdexter.R
import com.norrora.pocketdexter.activities.PickerActivity
import com.norrora.pocketdexter.activities.TeamEditorActivity
import com.norrora.pocketdexter.tools.IconManager
import com.norrora.pocketdexter.tools.PkmnMovesLoader
import com.norrora.pocketdexter.tools.PokemonQuery
import com.norrora.pocketdexter.tools.ThemeManager
import com.norrora.pocketdexter.ui.PkmnItem
import com.norrora.pocketdexter.ui.AlertDialogsKt.createThemedDialog
import com.google.android.material.snackbar.Snackbar

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

/**
 *  @PkmnEditorView is the base graphical view for displaying a Pokemon.
 *
 * *Warning* There is no checking as to the order of moves or other such moves
 * It will take EVERYTHING as given
 */

class PkmnEditorView: ViewHost, View.OnClickListener {

    private val context:Context
    /**
     * The Pokemon being edited; every change made in this view is written into this object and
     * read back by refreshViews.
     */
    private val teamState:BattlePokemon
    /**
     * Passed to every localized lookup: abilities, items, forms and move versions.
     */
    private val language:Int
    // UI elements to refresh.
    private val layout:ConstraintLayout

    private val iconView:ImageView
    private val nicknameField:EditText
    private val sdNameView:TextView
    private val abilityItem:PkmnItem
    private val formItem:PkmnItem
    private val natureItem:PkmnItem
    private val heldItem:PkmnItem
    /**
     * The four move rows in slot order 0 to 3; refreshViews tags each row with its index so that
     * onClick knows which slot was tapped.
     */
    private val moveItems:Array<PkmnItem>

    // Move slot that the picked move goes into
    private var pendingMoveSlot = 0
    /**
     * Filled by rebuildAbilities. Its ids become the ability picker's "data", and onPickerResult
     * accepts a mode 0 result only if it matches one of these.
     */
    private val abilityOptions = ArrayList<Ability>() // Ability list to populate from.

    // Forms to populate from
    private val formOptions: ArrayList<PokemonInfo>

    /**
     * The order of assignments matters: rootView must be inflated before the findViewById calls,
     * and formOptions must be filled before loading starts, because the load callback leads to
     * setupViews and refreshViews, which both read it.
     */
    constructor(activity: Activity, group: ViewGroup, language: Int) {
        this.language = language
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_editor_essential, group,false)
        context = activity
        teamState = TeamEditorActivity.getEditedPokemon()

        //initialize the UI views
        val progress = rootView.findViewById<ProgressBar>(R.id.pkmn_editor_progress)
        layout = rootView.findViewById(R.id.pkmn_editor_layout)
        iconView = rootView.findViewById(R.id.pkmn_editor_icon)
        nicknameField = rootView.findViewById(R.id.pkmn_editor_nickname)
        sdNameView = rootView.findViewById(R.id.pkmn_editor_sd_name)
        abilityItem = rootView.findViewById(R.id.pkmn_editor_ability)
        formItem = rootView.findViewById(R.id.pkmn_editor_form)
        natureItem = rootView.findViewById(R.id.pkmn_editor_nature)
        heldItem = rootView.findViewById(R.id.pkmn_editor_item_held)
        val move1 = rootView.findViewById<PkmnItem>(R.id.pkmn_editor_move_1)
        val move2 = rootView.findViewById<PkmnItem>(R.id.pkmn_editor_move_2)
        val move3 = rootView.findViewById<PkmnItem>(R.id.pkmn_editor_move_3)
        val move4 = rootView.findViewById<PkmnItem>(R.id.pkmn_editor_move_4)
        moveItems = arrayOf(move1,move2,move3,move4)

        // Hide the normal view while loading
        layout.visibility = View.GONE
        // Querying the id range from pokemonId to itself returns the forms of this species alone;
        // setupViews hides the form row when there is exactly one.
        formOptions = PokemonQuery.INSTANCE.queryIdRange(activity, language, teamState.pokemonId,teamState.pokemonId)
        // When loading finishes, the loader calls loadAndShow; until then the progress bar stays
        // visible and the layout stays gone.
        val moveLoad = PkmnMovesLoader { loadAndShow(activity,progress) }
        moveLoad.load(activity,teamState,language)
    }

    /**
     * The listener is set after the primary constructor has started loading. Only onClick reads
     * it, and onClick cannot run before setupViews attaches the click listeners.
     */
    constructor(activity:Activity, group: ViewGroup, language: Int, listener: ViewHost.IntentCallback):this(activity,group,language) {
        super.listener = listener
    }

    private fun showSnackbar(msg:String) {
            Snackbar.make(layout,msg, Snackbar.LENGTH_LONG).show()
    }

    /**
     * Scans formOptions for the position whose formId matches. For example, formIds [0, 1, 3] and
     * form 3 give 2. With no match the result is 0, so the first form's name is shown; with
     * several matches the last one wins.
     */
    private fun indexOfForm(formIndex : Int):Int {
        var ret = 0
        for ((index,form) in formOptions.withIndex()) {
            if (form.formId == formIndex) {
                ret = index
            }
        }
        return ret
    }

    /**
     * Reads assets/data/mega_stones.txt, skipping its first line, and treats each later line as
     * pokemon id, form id and item id separated by commas. It stops at the first row matching both
     * ids. It returns 0 if no row matches or an IOException occurs, and handleItemResult treats 0
     * as no stone. A non-numeric field throws NumberFormatException, which is not caught here.
     */
    private fun lookupMegaStone(id: Int, form: Int): Int {
        var itemId = 0
        var reader: InputStreamReader?
        var buffer: BufferedReader?
        try {
            reader = InputStreamReader(context.resources.assets.open("data/mega_stones.txt"))
            buffer = BufferedReader(reader)
            buffer.readLine() // Ignore info line
            var line: String? = buffer.readLine()
            while (line != null && itemId == 0) {
                val split = line.split(",")
                val pokId = split[0].toInt()
                val formId = split[1].toInt()
                val mId = split[2].toInt()
                if (pokId == id && formId == form) {
                    itemId = mId
                }
                line = buffer.readLine()
            }
            reader.close()
            buffer.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return itemId
    }

    private fun setupViews() {

        //set colours
        val textColor = ThemeManager.getTextPrimaryColorValue()
        val rv = rootView
        rv.findViewById<EditText>(R.id.pkmn_editor_nickname).setTextColor(textColor)
        rv.findViewById<TextView>(R.id.pkmn_editor_form_title).setTextColor(textColor)
        rv.findViewById<TextView>(R.id.pkmn_editor_nature_title).setTextColor(textColor)
        rv.findViewById<TextView>(R.id.pkmn_editor_ability_title).setTextColor(textColor)
        rv.findViewById<TextView>(R.id.pkmn_editor_moves_title).setTextColor(textColor)
        rv.findViewById<TextView>(R.id.pkmn_editor_item_title).setTextColor(textColor)
        rv.findViewById<TextView>(R.id.pkmn_editor_sd_name).setTextColor(ThemeManager.getMaxAlpha())

        //set icon
        iconView.setImageDrawable(IconManager.spriteLoader.loadSprite(context, teamState.pokemonId, teamState.form))


        //set listeners
        for (item in moveItems) {
            // All rows share this object as their click listener, and onClick tells them apart by
            // view id.
            item.setOnClickListener(this)
        }

        abilityItem.setOnClickListener(this)
        formItem.setOnClickListener(this)
        natureItem.setOnClickListener(this)
        heldItem.setOnClickListener(this)


        //edit nickname watcher
        nicknameField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // At 12 or more characters the field shows an error, its background is tinted
                // app_color, and nickName keeps its previous value. Only shorter text is stored.
                // The setText call in refreshViews also triggers this watcher.
                if (s.toString().length >= 12) {
                    nicknameField.error = context.getString(R.string.pkmn_editor_long_name, 12)
                    val wrap = nicknameField.background
                    wrap.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(context, R.color.app_color), BlendModeCompat.SRC_IN))
                } else {
                    nicknameField.error = null
                    val mutatedDrawable = nicknameField.background
                    mutatedDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ThemeManager.getPrimaryColor(), BlendModeCompat.SRC_IN))
                    // Both branches produce the same string, so an empty field stores "".
                    teamState!!.nickName = if (s.toString().isEmpty()) "" else s.toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // With a single form there is nothing to choose, so the form row, its title and its
        // separator are hidden.
        if (formOptions.size == 1) {
            formItem.visibility = View.GONE
            rootView.findViewById<TextView>(R.id.pkmn_editor_form_title).visibility = View.GONE
            rootView.findViewById<ImageView>(R.id.pkmn_editor_separator_1).visibility = View.GONE
        }

        refreshViews()
    }

    /**
     * Runs on whichever thread the loader calls back on. The data steps come first, and only the
     * view work is posted through runOnUiThread. Sorting learnableMoves here fixes the order of
     * the ids later sent to the move picker.
     */
    private fun loadAndShow(activity: Activity, progress:ProgressBar) {
        // An itemId of 0 means no item is held, so there is nothing to load.
        if (teamState.heldItem.itemId!=0)
            teamState.loadHeldItem(context,language)
        // Sort moves.
        teamState.learnableMoves.sortWith(MoveComparator())
        // Get versions.
        teamState.updateMoveVersions(context,language)

        // Refresh abilities
        rebuildAbilities()

        // The layout fades in over 500 ms. Fill-before keeps alpha at 0 until the animation
        // starts, and fill-after holds it at 1 once it ends.
        activity.runOnUiThread {
            progress.visibility = View.GONE
            setupViews()
            layout.visibility = View.VISIBLE
            val fadeIn: AlphaAnimation = AlphaAnimation(0f,1f)
            fadeIn.setDuration(500L)
            fadeIn.setFillBefore(true)
            fadeIn.setFillAfter(true)
            fadeIn.setInterpolator(AccelerateDecelerateInterpolator())
            layout.startAnimation(fadeIn)
        }
    }

    /**
     * Rebuilds abilityOptions from teamState.abilities and is called after each changeForm in this
     * class, so the picker offers the abilities listed after the change. An ability whose
     * constructor throws is logged and left out. The current ability then reloads its text in the
     * chosen language and is assigned back.
     */
    private fun rebuildAbilities() {
        abilityOptions.clear()
        for (abilityId in teamState.abilities) {
            try {
                abilityOptions.add(Ability(context, abilityId.id, language))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val ability = teamState.ability
        ability.loadLocalizedText(context, language)
        teamState!!.ability = ability
    }

    // After a form change: a mega form gets its mega stone, leaving forms 256 to 259 drops the held item.
    private fun handleItemResult(prevForm: Int) {
        // Both branches skip pokemonId 384, so that Pokemon's held item is never changed here.
        val isArceus = teamState.pokemonId == 384
        val message: String
        // If teamState reports isMega after the change, the stone found by lookupMegaStone becomes
        // the held item. If none is found, the held item stays as it was, but the snackbar still
        // names whatever item is held.
        if (teamState.isMega && !isArceus) {
            val megaStone = lookupMegaStone(teamState.pokemonId, teamState.form)
            if (megaStone != 0) {
                teamState.heldItem = Item.Companion.getItemByIdInLanguage(context, megaStone, language)!!
            }
            message = context.resources.getString(R.string.pkmn_editor_item_switched, teamState!!.getDisplayName(), teamState!!.heldItem.name)
        } else if (prevForm in 256..259 &&
                !isArceus) {
            teamState.heldItem = Item()
            message = context.resources.getString(R.string.pkmn_editor_item_removed, teamState.getDisplayName())
        } else return

        // Reached only from the two branches that set message; every other case returned without a
        // snackbar.
        showSnackbar(message)
    }

    /**
     * Redraws every row from teamState and is called after each edit. Row colours come from
     * getTypeColor with type1 + 1; a move row uses its own move's type + 1, and an empty slot
     * passes 1.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshViews() {
        /* Set fields */
        val color = ThemeManager.getTypeColor(context, teamState.type1 + 1)
        iconView.setImageDrawable(IconManager.spriteLoader.loadSprite(context, teamState.pokemonId, teamState.form))
        nicknameField.setText(teamState.nickName)
        abilityItem.bind(teamState.ability.name, color, false)
        // The form name comes from the formOptions entry that indexOfForm picks, which falls back
        // to the first entry.
        formItem.bind(formOptions[indexOfForm(teamState.form)].getDisplayName(context),color, false)
        val natures = context.resources.getStringArray(R.array.natures)
        // nature.id indexes R.array.natures directly, so it must lie within that array.
        natureItem.bind(natures[teamState.nature.id], color, false)
        sdNameView.setText(teamState.names.getEnglishName() + teamState.formSuffix)

        //Set held item
        var heldItemName: String
        // The "no item" text is shown when itemId is 0, and also when an item is set but its name
        // is empty.
        heldItemName = if (teamState.heldItem.itemId != 0) {
            teamState.heldItem.name
        } else {
            context.getString(R.string.pkmn_editor_no_item)
        }
        if (heldItemName == "") {
            heldItemName = context.getString(R.string.pkmn_editor_no_item)
        }
        heldItem.bind(heldItemName, color, false)
        // Set moves
        for (index in moveItems.indices) {
            // The tag set here is the index that onClick stores as pendingMoveSlot.
            moveItems[index].tag = index
            var moveName: String
            var typeColor:Int
            // Slots past moves.size show the empty-move text; with two moves, slots 2 and 3 are
            // empty.
            if (index < teamState!!.moves.size) {
                typeColor = ThemeManager.getTypeColor(context,teamState!!.moves[index].type + 1)
                moveName = teamState!!.moves[index].name
            } else {
                moveName = context.getString(R.string.pkmn_editor_moves_empty)
                typeColor = ThemeManager.getTypeColor(context,1)
            }
            val move = moveItems[index]
            move.bind(moveName,typeColor, false)
        }
    }

    /**
     * The held-item, nature, ability and move rows send a PickerActivity intent with pickerMode 2,
     * 3, 0 and 1 respectively. The form row, and the held item of a mega Pokemon, use dialogs
     * instead. If listener is null, the safe call does nothing.
     */
    override fun onClick(v: View) {
        val editIntent = Intent(context, PickerActivity::class.java)
        when (v.id) {
            R.id.pkmn_editor_item_held -> {
                // A mega Pokemon other than 384 cannot pick an item. The dialog instead offers
                // switching to form 0, followed by the same steps as the form picker.
                if (teamState.isMega && teamState.pokemonId != 384) {
                    val dialog = createThemedDialog(context)
                            .setTitle(R.string.pkmn_editor_item_locked)
                            .setMessage(context.resources.getString(R.string.pkmn_editor_item_locked_message, teamState!!.heldItem.name, teamState!!.getDisplayName(context), teamState!!.name))
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(context.resources.getString(R.string.pkmn_editor_item_locked_button, teamState.name)) { dialog1, which ->
                                val prevForm = teamState.form
                                teamState.changeForm(context, 0)
                                rebuildAbilities()
                                handleItemResult(prevForm)
                                refreshViews()
                            }
                    dialog.show()
                } else {
                    editIntent.putExtra("pickerMode", 2)
                    listener?.handleIntent(editIntent)
                }
            }
            R.id.pkmn_editor_nature -> {
                editIntent.putExtra("pickerMode", 3)
                listener?.handleIntent(editIntent)
            }
            R.id.pkmn_editor_form -> {
                // The dialog queries the forms again instead of using formOptions. The preselected
                // index stays 0 if the current form is not listed.
                val forms = PokemonQuery.INSTANCE.queryById(context,language,teamState.pokemonId)
                val formNames = Array(forms.size){i->forms[i].getDisplayName(context)}
                var index = 0
                for ((idx,form) in forms.withIndex()) {
                    if (form.formId == teamState.form)
                        index = idx
                }
                createThemedDialog(context)
                    .setSingleChoiceItems(formNames, index) { dialog, which ->
                    val prevForm = teamState.form
                    // The order matters: changeForm comes first, so rebuildAbilities reads the new
                    // abilities; handleItemResult compares against prevForm; and refreshViews runs
                    // last, once every field is final.
                    teamState.changeForm(context, forms[which].formId)
                    rebuildAbilities()
                    handleItemResult(prevForm)
                    refreshViews()
                    dialog.dismiss()
                }
                    .setNegativeButton(R.string.cancel,null)
                    .show()
            }
            R.id.pkmn_editor_ability -> {
                // The ability picker receives the ids of abilityOptions along with type1.
                val abilityIds = IntArray(abilityOptions.size) { i->abilityOptions[i].id }
                editIntent.putExtra("pickerMode", 0)
                editIntent.putExtra("pkmnType",teamState.type1)
                editIntent.putExtra("data", abilityIds)
                listener?.handleIntent(editIntent)
            }
            R.id.pkmn_editor_move_1, R.id.pkmn_editor_move_2, R.id.pkmn_editor_move_3, R.id.pkmn_editor_move_4 -> {
                // The slot is remembered here because the picker's result reaches onPickerResult
                // later without any slot information. "data" holds every learnable move id in the
                // order sorted by MoveComparator.
                pendingMoveSlot = v.tag as Int
                val moveIds = IntArray(teamState.learnableMoves.size) { i->teamState.learnableMoves[i].id }
                editIntent.putExtra("pickerMode", 1)
                editIntent.putExtra("data", moveIds)
                listener?.handleIntent(editIntent)
            }
        }
    }

    /**
     * A result of -1 returns with nothing changed. In mode 0 the id must match an entry of
     * abilityOptions; in mode 1 an id not found in learnableMoves returns without a refresh; any
     * other mode is ignored.
     */
    fun onPickerResult(mode: Int, result: Int) {
        if (mode == 0 && result != -1) {
            for (ability in abilityOptions) {
                if (ability.id == result) {
                    teamState!!.ability = ability
                    refreshViews()
                }
            }
            return
        } else if (mode == 1 && result != -1) {
            val move = teamState.learnableMoves.firstOrNull(){m-> m.id == result}?:return
            // A slot past the current moves appends the move. For example, with two moves and slot
            // 3 tapped, the move lands at index 2 and is shown in row 2, so moves never has gaps.
            if (pendingMoveSlot < teamState.moves.size) {
                teamState.moves[pendingMoveSlot] = move
            } else {
                teamState.moves.add(move)
            }
        } else if (mode == 2 && result != -1) {
            // The item is looked up in the chosen language; the !! throws if the lookup returns
            // null.
            val mItem = Item.Companion.getItemByIdInLanguage(context, result, language)!!
            teamState.heldItem = mItem
        } else if (mode == 3) {
            if (result == -1) {
                return
            }
            // The Nature is built from the picked id, and refreshViews uses its id as an index
            // into the natures array.
            teamState!!.nature = Nature(context, result)
        } else return
        refreshViews()
    }

    // Orders moves by type, then by name.
    private class MoveComparator : Comparator<Move?> {
        /**
         * Sorts by type ascending, then by name. For example, types 2 and 5 give -3, so the type 2
         * move comes first; equal types fall back to String.compareTo on the names. A null move
         * throws at the !!.
         */
        override fun compare(o1: Move?, o2: Move?): Int {
            return if (o1!!.type == o2!!.type) {
                o1.name.compareTo(o2.name)
            } else o1.type - o2.type
        }
    }

}
