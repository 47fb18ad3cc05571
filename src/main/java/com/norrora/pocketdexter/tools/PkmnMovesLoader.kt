package com.norrora.pocketdexter.tools

import android.content.Context
import app.pokemon.model.Move
import app.pokemon.model.PokemonData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Pokemon Moveset loader
 */
class PkmnMovesLoader(action: ()->Unit) {

    /** Is it loading ? */
    private var isLoading = false

    /** Callback when loading is finished */
    private val callback = LoadCallback(action)

    /**
     * Rebuilds the learnset (pkmn.learnableMoves) from scratch. Mega and Gigantamax forms query form 0; a form above 0
     * with fewer than 10 moves gets the base form's moves appended, then the whole list is sorted
     * by name.
     */
    private fun loadAllMoves(context: Context, pkmn: PokemonData, generation: Int) {
        var formId = 0
        // Mega and Gigantamax forms are queried with form 0
        if(!pkmn.isMega && !pkmn.isGigantamax )
            formId = pkmn.form
        // queryMoves only appends, so the list has to be emptied first.
        pkmn.learnableMoves.clear()
        queryMoves(context, pkmn, formId, generation)
        // Too few moves for this form: add the moves of the base form
        if (pkmn.learnableMoves.size < 10 && pkmn.form > 0) {
            queryMoves(context, pkmn, 0, generation)
        }
        pkmn.learnableMoves.sortWith(comparator = MoveNameComparator.BY_NAME)
    }

    /**
     * Rows come ordered by move_id, so all rows of one move are adjacent. Each id change finishes
     * the current Move and starts a new one, and every row adds one learn detail. Rows with ids
     * 33, 33, 45 give two moves, the first with two details.
     */
    private fun queryMoves(
        context: Context,
        pkmn: PokemonData,
        formId: Int,
        generation: Int
    ) {
        val db = SqlTool(context, "pkmn_moves")
        val selection = "_id=${pkmn.pokemonId} AND form_id=${formId}"
        var curr: Move? = null
        var currId = -1
        db.query(null, selection, "move_id, move_generation", null) { cursor ->
            val moveId: Int = cursor.getColumnIndex("move_id")
            val moveGeneration: Int = cursor.getColumnIndex("move_generation")
            val moveMethod: Int = cursor.getColumnIndex("move_method")
            val moveLevel: Int = cursor.getColumnIndex("move_level")
            while (cursor.moveToNext()) {
                val id = cursor.getInt(moveId)
                val gen = cursor.getInt(moveGeneration)
                val method = cursor.getInt(moveMethod)
                val level = cursor.getInt(moveLevel)
                if (id != currId) {
                    if (currId != -1) {
                        pkmn.learnableMoves.add(curr!!)
                    }
                    curr = Move.query.findById(context, id, generation)
                    curr!!.addLearnDetail(gen, method, level)
                    currId = id
                } else {
                    curr?.addLearnDetail(gen, method, level)
                }
            }
        }
        // The last group has no following id change, so it is added here; with no matching rows
        // curr stays null and nothing is added.
        if (curr != null) pkmn.learnableMoves.add(curr!!)
    }

    /**
     * Loads on the IO dispatcher and runs the callback on the main thread; pkmn.learnableMoves is being
     * changed off the main thread until the callback runs.
     */
    fun load(ctx: Context, pkmn: PokemonData, generation: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            loadAllMoves(ctx, pkmn, generation)
            withContext(Dispatchers.Main) {
                callback.run()
                isLoading = false
            }
        }
    }
}
