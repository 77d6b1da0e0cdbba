package jp.brirorex.psmap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Date;

/**
 * The PokeSource entity. It has a reference to Marker and other attributes.
 */

// pokeSource "entity"
// The position is held by the marker.
class PokeSource {
    String title;       // the title
    String short_name;  // default title
    String address;     // "unknown" until looked up
    int minutes;        // the arrival time
    String note;
    Marker marker;

    // other information to be shown in Table Row
    int remain;            //時刻の残り分数
    float distance;        //近距離へのソートのため
    String distance_text;  //距離の表示文字列

    private void init() {
        title = "";
        short_name = "PokeSource";
        address = "unknown";
        // A new source defaults to the current minute of the hour, 0 to 59.
        minutes = (new Date()).getMinutes();
        note = "";
        remain = -1;
        distance = -1f;
        distance_text = "unknown";
    }

    PokeSource(GoogleMap gmap, LatLng latlng) {
        init();

        //Add a Marker on the current position
        marker = gmap.addMarker(new MarkerOptions()
                .position(latlng)
                .title(""));

        marker.setDraggable(true);
    }

    /**
     * Fields for the table row keep Java defaults here (remain 0, distance 0, distance_text null)
     * until TableActivity fills them.
     */
    PokeSource(GoogleMap gmap, PokeSourceData psd) {
        title = psd.title;
        short_name = psd.short_name;
        address = psd.address;
        note = psd.note;
        minutes = psd.minutes;

        LatLng latlng = new LatLng(psd.latitude, psd.longitude);
        marker = gmap.addMarker(new MarkerOptions()
                .position(latlng)
                .title(""));
        //マーカーを移動可能にする
        marker.setDraggable(true);
    }
}
