/*
 * Orders moves by type id in ascending order, so moves of one type form one run for the type
 * sections.
 */
package com.norrora.pocketdexter.activities

import app.pokemon.model.Move
import java.util.Comparator

object TypeComparator : Comparator<Move> {
    override fun compare(first: Move, second: Move): Int {
        return first.type - second.type
    }
}
