package jp.brirorex.psmap;

import java.io.Serializable;
import java.util.List;

/**
 * Data structure for the permanent file, mainly to store the PokeSourceData list.
 * This entity is mainly used to read from and write to a disk file.
 */

// a container of the list of PokeSourceData and the centre of the screen
class PSMapData implements Serializable {
    private static final long serialVersionUID = 1L;
    List<PokeSourceData> pokeSourceDatas;

    /**
     * Map camera position and zoom saved with the list so the view can be restored.
     */
    double lastLatitude; //screen center
    double lastLongitude;
    float lastZoom; //zoom level
}
