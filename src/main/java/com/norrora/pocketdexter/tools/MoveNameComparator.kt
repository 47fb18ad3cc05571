/*
 * Orders moves by the natural ordering of their names; BY_NAME is one reusable instance, shareable
 * because the comparator keeps no state.
 */
package com.norrora.pocketdexter.tools

import app.pokemon.model.Move

internal class MoveNameComparator: Comparator<Move> {

    override fun compare(a: Move, b: Move): Int {
        return a.name.compareTo(b.name)
    }

    companion object {
        val BY_NAME = MoveNameComparator()
    }
}
