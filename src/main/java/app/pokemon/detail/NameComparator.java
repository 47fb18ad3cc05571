/*
 * Orders moves by name with String.compareTo, which compares char values and so is case-sensitive;
 * the fragment's alphabetical sort uses its shared instance.
 */
package app.pokemon.detail;

import app.pokemon.model.Move;

import java.util.Comparator;

final class NameComparator<T> implements Comparator<Move> {
    public static final NameComparator INSTANCE = new NameComparator<>();

    @Override
    public final int compare(Move moveA, Move moveB) {
        String nameA = moveA.getName();
        String nameB = moveB.getName();
        return nameA.compareTo(nameB);
    }
}
