/*
 * Orders moves by classId in ascending order, so moves of one class form a contiguous run.
 */
package com.norrora.pocketdexter.activities

import app.pokemon.model.Move
import java.util.Comparator

object ClassComparator : Comparator<Move> {
    override fun compare(first: Move, second: Move): Int {
        return first.classId - second.classId
    }
}
