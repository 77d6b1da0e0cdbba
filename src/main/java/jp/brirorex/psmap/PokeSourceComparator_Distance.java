package jp.brirorex.psmap;

import java.util.Comparator;

/**
 * This is to do the comparison in Distance-sort.
 */

class PokeSourceComparator_Distance implements Comparator<PokeSource> {
    @Override
    public int compare(PokeSource p1, PokeSource p2) {
        // Ascending by metres; nearest first.
        return Float.compare(p1.distance, p2.distance);
    }
}
