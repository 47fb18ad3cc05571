/*
 * Orders moves by last learn method, then last learn level, then name, all ascending, through one
 * shared stateless instance that the fragment's method sort uses.
 */
package app.pokemon.detail;

import app.pokemon.model.Move;

import java.util.Comparator;

final class MethodComparator<T> implements Comparator<Move> {
    public static final MethodComparator INSTANCE = new MethodComparator<>();

    @Override
    public final int compare(Move moveA, Move moveB) {
        // The sign comes from int differences, e.g. methods 1 and 4 give -3, so method 1 sorts
        // first.
        return moveA.getLastLearnMethod() == moveB.getLastLearnMethod() && moveA.getLastLearnLevel() == moveB.getLastLearnLevel() ? moveA.getName().compareTo(moveB.getName()) : (moveA.getLastLearnMethod() == moveB.getLastLearnMethod() ? moveA.getLastLearnLevel() - moveB.getLastLearnLevel() : moveA.getLastLearnMethod() - moveB.getLastLearnMethod());
    }
}
