/*
 * Orders moves by power multiplied by accuracy, with the largest product first, for the
 * power-average sort.
 */
package com.norrora.pocketdexter.activities

import app.pokemon.model.Move
import java.util.Comparator

object PowerAverageComparator : Comparator<Move> {
    override fun compare(first: Move, second: Move): Int {
        return second.power*second.accuracy - first.power*first.accuracy
    }
}
