/*
 * Orders moves by numeric type id, ascending, breaking ties by name; the fragment's type sort
 * applies its shared instance to the learnable-moves list.
 */
package app.pokemon.detail;

import app.pokemon.model.Move;

import java.util.Comparator;

final class TypeComparator<T> implements Comparator<Move> {
    public static final TypeComparator INSTANCE = new TypeComparator<>();

    @Override
    public final int compare(Move moveA, Move moveB) {
        return moveA.getType() == moveB.getType() ? moveA.getName().compareTo(moveB.getName()) : moveA.getType() - moveB.getType();
    }
}
