/*
 * Tests markers on the map screen. A long press adds a marker with a geocoded address, a drag
 * looks up the new place, a click gives the marker a title, and an info-window click opens the
 * detail screen. A timer also recolours markers by their minutes. Listeners are fired directly on
 * the object returned by map(), and the Globals list is checked to hold the very Marker objects
 * the map created. Restart cases pause mapsController and start again to read back what the file
 * held.
 */
package jp.brirorex.psmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;

/** Jobs 2, 3, 4, 5 and 9: markers on the map screen. */
public class MapScreenTest extends AppTestBase {
    @Test
    public void longPressAddsMarkerWithAddressButNotWhileDragging() {
        GoogleMap map = map(start());
        map.onMapLongClickListener.onMapLongClick(new LatLng(35.0, 139.0));

        PokeSource added = globals().mPokeSources.get(0);
        // The Globals entry holds the same marker instance the map created.
        assertSame(map.markers.get(0), added.marker);
        assertEquals(addressOf(35.0, 139.0), added.address);

        // While a drag is in progress, long presses are ignored, so the count stays at one.
        map.onMarkerDragListener.onMarkerDragStart(added.marker);
        map.onMapLongClickListener.onMapLongClick(new LatLng(36.0, 140.0));
        assertEquals(1, map.markers.size());
    }

    @Test
    public void fileKeepsMarkersAndCameraAcrossRestart() {
        GoogleMap map = map(start());
        map.onMapLongClickListener.onMapLongClick(new LatLng(35.5, 139.5));
        // The camera, targeted at 35.4, 139.4 with zoom 15, is saved on pause and restored when
        // the screen restarts.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(35.4, 139.4), 15, 0, 0)));
        mapsController.pause();

        GoogleMap restarted = map(start());
        assertEquals(1, restarted.markers.size());
        assertEquals(139.5, restarted.markers.get(0).getPosition().longitude, 0);
        assertEquals(35.4, restarted.getCameraPosition().target.latitude, 0);
        assertEquals(15, restarted.getCameraPosition().zoom, 0);
    }

    @Test
    public void unreadableFileIsToldOfAndNotOverwritten() throws Exception {
        File home = RuntimeEnvironment.getApplication().getFileStreamPath("Home.psm");
        // Home.psm holds text that cannot be parsed, so starting shows the ERROR dialog.
        Files.write(home.toPath(), "not a map".getBytes());
        MapsActivity maps = start();
        assertEquals("ERROR", dialogTitle());

        map(maps).onMapLongClickListener.onMapLongClick(new LatLng(35.0, 139.0));
        // Pausing after a marker is added must leave the unreadable file byte for byte as it was.
        mapsController.pause();
        assertEquals("not a map", new String(Files.readAllBytes(home.toPath())));
    }

    @Test
    public void dragEndLooksUpAddressOfNewPlace() {
        GoogleMap map = map(start());
        map.onMapLongClickListener.onMapLongClick(new LatLng(35.0, 139.0));
        Marker marker = map.markers.get(0);

        map.onMarkerDragListener.onMarkerDragStart(marker);
        // The position field is written before dragEnd, so the listener sees the marker at its new
        // place.
        marker.position = new LatLng(35.2, 139.3);
        map.onMarkerDragListener.onMarkerDragEnd(marker);

        assertEquals(addressOf(35.2, 139.3), globals().mPokeSources.get(0).address);
        // Drag end clears the dragging state, so a long press adds a marker again.
        map.onMapLongClickListener.onMapLongClick(new LatLng(36.0, 140.0));
        assertEquals(2, map.markers.size());
    }

    @Test
    public void markerClickTitlesItWithMinutesAndTitleOrShortName() {
        GoogleMap map = map(start());
        map.onMapLongClickListener.onMapLongClick(new LatLng(35.0, 139.0));
        PokeSource source = globals().mPokeSources.get(0);
        source.minutes = 7;

        // Returning false lets the map carry out its default handling of the click.
        assertFalse(map.onMarkerClickListener.onMarkerClick(source.marker));
        // Minutes are padded to two digits. With no title the fixed short name is used, and once a
        // title is set it replaces that name.
        assertEquals("07 - PokeSource", source.marker.title);
        source.title = "Park";
        map.onMarkerClickListener.onMarkerClick(source.marker);
        assertEquals("07 - Park", source.marker.title);
    }

    @Test
    public void infoWindowClickOpensDetailsOfThatMarker() throws Exception {
        MapsActivity maps = start();
        GoogleMap map = map(maps);
        map.onMapLongClickListener.onMapLongClick(new LatLng(35.0, 139.0));
        map.onMapLongClickListener.onMapLongClick(new LatLng(35.1, 139.1));
        PokeSource second = globals().mPokeSources.get(1);

        map.onInfoWindowClickListener.onInfoWindowClick(second.marker);
        DetailActivity detail = AppTestBase.<DetailActivity>next(maps).get();

        assertSame(second, detail.mPokeSource);
        assertEquals(addressOf(35.1, 139.1), ((TextView) detail.findViewById(R.id.detail_address)).getText().toString());
        // The minutes field shows the plain number, without padding.
        assertEquals(String.valueOf(second.minutes), ((TextView) detail.findViewById(R.id.minutes)).getText().toString());
    }

    @Test
    public void timerColoursMarkersByMinutesLeft() {
        GoogleMap map = map(start());
        for (int i = 0; i < 3; i++) map.onMapLongClickListener.onMapLongClick(new LatLng(35.0 + i, 139.0));
        // Date.getMinutes gives the minute of the current hour, 0 to 59, in the default time zone.
        int now = new Date().getMinutes();
        // A minute ticking over during the test moves each one within its own band.
        globals().mPokeSources.get(0).minutes = (now + 3) % 60;
        globals().mPokeSources.get(1).minutes = (now + 30) % 60;
        globals().mPokeSources.get(2).minutes = now;

        // A second of looper time lets the repeating timer run and recolour the markers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Expected results per marker: three minutes ahead is hue 60 and fully opaque, thirty
        // ahead is hue 240 at half alpha, and due now is hue 0 and opaque.
        float[][] hueAndAlpha = {{60, 1}, {240, 0.5f}, {0, 1}};
        for (int i = 0; i < 3; i++) {
            Marker marker = globals().mPokeSources.get(i).marker;
            assertEquals(hueAndAlpha[i][0], marker.icon.hue, 0);
            assertEquals(hueAndAlpha[i][1], marker.alpha, 0);
        }
    }
}
