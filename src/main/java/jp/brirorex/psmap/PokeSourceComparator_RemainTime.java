package jp.brirorex.psmap;

import java.util.Comparator;

/**
 * This is to do the comparison in Time-sort.
 */

class PokeSourceComparator_RemainTime implements Comparator<PokeSource> {
    @Override
    public int compare(PokeSource p1, PokeSource p2) {
        // Ascending by minutes remaining; soonest first.
        return Integer.compare(p1.remain, p2.remain);
    }
}
