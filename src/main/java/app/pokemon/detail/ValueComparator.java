/*
 * Orders int pairs ascending by their second element, which is the effect value in matchup lists.
 */
package app.pokemon.detail;

import java.util.Comparator;

final class ValueComparator<T> implements Comparator<int[]> {
    public static final ValueComparator INSTANCE = new ValueComparator();

    @Override
    public final int compare(int[] o1, int[] o2) {
        return o1[1] - o2[1];
    }
}
