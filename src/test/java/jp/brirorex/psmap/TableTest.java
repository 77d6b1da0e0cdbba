/*
 * Robolectric tests of the marker table: each drives MapsActivity through its menu and through the
 * long-click listener kept by the stub GoogleMap, then reads rows of the TableActivity's ListView
 * or the shared mPokeSources list from globals(). openTable, cell and addMarker are the shared
 * steps, and each needs maps set by start() first. The tests rely on mPokeSources keeping the
 * order of the addMarker calls, since they pick rows and sources by that index.
 */
package jp.brirorex.psmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.Date;

/** Jobs 11, 12, 13 and 14: the table of markers, opened from the map's menu. */
public class TableTest extends AppTestBase {
    MapsActivity maps;

    TableActivity openTable() throws Exception {
        shadowOf(maps).clickMenuItem(R.id.action_table);
        // Clicks the Table menu item, then returns the TableActivity that AppTestBase.next builds
        // from the intent maps started.
        return AppTestBase.<TableActivity>next(maps).get();
    }

    static String cell(TableActivity table, int row, int id) {
        ListView list = table.findViewById(R.id.list_view);
        // getChildAt counts only the list's laid-out child views, so row must be one that is on
        // screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    void addMarker(double latitude, double longitude) {
        // Plays a user's long press through the listener the app gave the stub map, so the app
        // makes the marker itself.
        map(maps).onMapLongClickListener.onMapLongClick(new LatLng(latitude, longitude));
    }

    @Test
    public void rowsShowMinutesLeftDistanceAndTitleOrNoMarker() throws Exception {
        grantLocation();
        maps = start();
        shadowOf(maps).clickMenuItem(R.id.action_table);
        // With no markers the menu shows a dialog titled NO MARKER and starts no activity.
        assertEquals("NO MARKER", dialogTitle());
        assertNull(shadowOf(maps).getNextStartedActivity());

        fix(35.0, 139.0);
        addMarker(35.0077, 139.0);
        // Sets the source seven minutes ahead on the clock; % 60 wraps the hour, so at minute 55
        // it becomes 2. The rest column may read 06 or 07, depending on rounding and on the clock
        // passing a minute mark.
        globals().mPokeSources.get(0).minutes = (new Date().getMinutes() + 7) % 60;
        TableActivity table = openTable();

        assertTrue(cell(table, 0, R.id.table_row_rest).matches("0[67]"));
        // Taking fix(35.0, 139.0) as the user's place, 0.0077° of latitude is about 0.0077 × 111.2
        // km ≈ 856 m, so the text is three digits starting with 8.
        assertTrue(cell(table, 0, R.id.table_row_distance).matches("8[0-9][0-9]m"));
        assertEquals("PokeSource", cell(table, 0, R.id.table_row_title));
    }

    @Test
    public void distanceShowsMetresThenKilometresThenOverTen() throws Exception {
        grantLocation();
        maps = start();
        fix(35.0, 139.0);
        addMarker(35.0077, 139.0);
        addMarker(35.021, 139.0);
        addMarker(36.0, 139.0);
        openTable();

        assertTrue(globals().mPokeSources.get(0).distance_text.matches("8[0-9][0-9]m"));
        // 0.021° × 111.2 km ≈ 2.34 km is shown to one decimal as 2.3km, and one full degree (about
        // 111 km) only as >10km.
        assertEquals("2.3km", globals().mPokeSources.get(1).distance_text);
        assertEquals(">10km", globals().mPokeSources.get(2).distance_text);
    }

    @Test
    public void radiosSortByTimeOrDistanceAndTheChoiceIsKept() throws Exception {
        grantLocation();
        maps = start();
        fix(35.0, 139.0);
        int now = new Date().getMinutes();
        addMarker(35.0077, 139.0);
        globals().mPokeSources.get(0).title = "near, later";
        globals().mPokeSources.get(0).minutes = (now + 30) % 60;
        addMarker(35.021, 139.0);
        globals().mPokeSources.get(1).title = "far, sooner";
        globals().mPokeSources.get(1).minutes = (now + 10) % 60;

        TableActivity table = openTable();
        // The default sort is by time, so the source due in 10 minutes leads the one due in 30,
        // though it lies farther away.
        assertEquals("far, sooner", cell(table, 0, R.id.table_row_title));
        ((RadioButton) table.findViewById(R.id.radio_distance)).setChecked(true);
        idle();
        // Sorted by distance, the source about 856 m away now leads the one about 2.3 km away.
        assertEquals("near, later", cell(table, 0, R.id.table_row_title));

        // A fresh table must open with the distance radio still checked and the list already in
        // that order.
        table = openTable();
        assertTrue(((RadioButton) table.findViewById(R.id.radio_distance)).isChecked());
        assertEquals("near, later", cell(table, 0, R.id.table_row_title));
    }

    @Test
    public void rowClickOpensDetailsOfThatRow() throws Exception {
        maps = start();
        addMarker(35.0, 139.0);
        addMarker(36.0, 139.0);
        TableActivity table = openTable();
        ListView list = table.findViewById(R.id.list_view);
        // A focusable child in a ListView row takes the row's item clicks, so the map button must
        // stay unfocusable for the row click below to reach the list.
        assertFalse(list.getChildAt(1).findViewById(R.id.table_row_map_button).isFocusable());

        list.performItemClick(list.getChildAt(1), 1, 1);
        DetailActivity detail = AppTestBase.<DetailActivity>next(table).get();
        // assertSame checks that the details screen holds the very same PokeSource object, not a
        // copy.
        assertSame(globals().mPokeSources.get(1), detail.mPokeSource);
    }

    @Test
    public void rowMapButtonClosesTableAndMapMovesToThatMarker() throws Exception {
        maps = start();
        addMarker(35.0, 139.0);
        addMarker(36.0, 140.0);
        TableActivity table = openTable();
        // Pausing maps mirrors its state while the table covers it; resuming after the button is
        // clicked is when the camera move can show.
        mapsController.pause();
        LatLng place = globals().mPokeSources.get(1).marker.getPosition();

        table.<ListView>findViewById(R.id.list_view).getChildAt(1).findViewById(R.id.table_row_map_button).performClick();
        assertTrue(table.isFinishing());
        mapsController.resume();

        // A delta of 0 asks for the exact marker position as the camera target.
        assertEquals(place.latitude, map(maps).getCameraPosition().target.latitude, 0);
        assertEquals(place.longitude, map(maps).getCameraPosition().target.longitude, 0);
    }

    @Test
    public void mapButtonMovesAMapRecreatedBeforeItIsReady() throws Exception {
        maps = start();
        addMarker(36.0, 140.0);
        TableActivity table = openTable();
        // maps is destroyed before the button is clicked, so the move has to reach a newly started
        // MapsActivity, whose stub map is handed over only after the main looper runs again.
        mapsController.pause().stop().destroy();

        table.<ListView>findViewById(R.id.list_view).getChildAt(0).findViewById(R.id.table_row_map_button).performClick();
        maps = start();

        assertEquals(36.0, map(maps).getCameraPosition().target.latitude, 0);
        assertEquals(140.0, map(maps).getCameraPosition().target.longitude, 0);
    }
}
