package jp.brirorex.psmap;

import java.io.Serializable;

/**
 * Data structure for saving to and loading from disk files.
 *
 * The difference from the entity "PokeSource" is that the position is
 * stored as plain latitude/longitude values instead of a Marker.
 */

// a serializable structure containing manually registerd attributes of a PokeSource,
// to save it as a permanent file.
class PokeSourceData implements Serializable {
    private static final long serialVersionUID = 1L;
    String title;
    String short_name;
    String address;

    /**
     * Stored boxed; PokeSource unboxes it, so a null here would throw on load.
     */
    Integer minutes;
    String note;

    double latitude;
    double longitude;

    PokeSourceData(PokeSource ps) {
        title = ps.title;
        short_name = ps.short_name;
        address = ps.address;
        note = ps.note;
        minutes = ps.minutes;
        // Needs a live marker; the position is copied as plain numbers so it can be serialized.
        latitude = ps.marker.getPosition().latitude;
        longitude = ps.marker.getPosition().longitude;
    }
}
