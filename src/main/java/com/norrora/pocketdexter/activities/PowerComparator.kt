/*
 * Orders moves by power, highest first, so moves with power -1 sort after the rest.
 */
package com.norrora.pocketdexter.activities

import app.pokemon.model.Move
import java.util.Comparator

object PowerComparator : Comparator<Move> {
    override fun compare(first: Move, second: Move): Int {
        return second.power - first.power
    }
}
