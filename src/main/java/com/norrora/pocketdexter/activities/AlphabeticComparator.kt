/*
 * Orders moves by name with String.compareTo, a case-sensitive comparison by character code.
 */
package com.norrora.pocketdexter.activities

import app.pokemon.model.Move
import java.util.Comparator

object AlphabeticComparator : Comparator<Move> {
    override fun compare(first: Move, second: Move): Int {
        return first.name.compareTo(second.name)
    }
}
