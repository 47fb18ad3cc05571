/*
 * Orders moves by contest id in descending order, which puts moves with contest -1 after all
 * others.
 */
package com.norrora.pocketdexter.activities

import app.pokemon.model.Move
import java.util.Comparator

object ContestComparator : Comparator<Move> {
    override fun compare(first: Move, second: Move): Int {
        return second.contest - first.contest
    }
}
