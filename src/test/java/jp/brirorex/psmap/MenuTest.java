/*
 * Tests the map screen's menu: the popup behind the menu button, export of all markers to the
 * clipboard, import from it, and removal of every marker. Items are chosen either through the
 * popup's own listener or with the shadow's clickMenuItem. Results are read from the latest
 * dialog's title or message, the clipboard text and the map's markers. Several cases restart the
 * screen to show that the action also reached the saved file.
 */
package jp.brirorex.psmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.PopupMenu;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

/** Jobs 10, 16, 17 and 18: the menu's clipboard and remove-all actions. */
public class MenuTest extends AppTestBase {
    @Test
    public void menuButtonPopupOffersTheFiveActionsAndSavesFirst() {
        MapsActivity maps = start();
        map(maps).onMapLongClickListener.onMapLongClick(new LatLng(35.0, 139.0));

        // The popup holds five items. Export chosen from it also saves, so a restart shows the
        // marker without any pause.
        maps.findViewById(R.id.menu_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(5, popup.getMenu().size());
        // Fires the item through the popup's own click listener, the same path a real tap takes.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_export_all));

        assertEquals("Data is copied to Clipboard: 1 item(s)", dialogMessage());
        assertEquals(1, map(start()).markers.size());
    }

    @Test
    public void importMakesMarkersAndUpdatesOneAtTheSamePlace() {
        MapsActivity maps = start();
        GoogleMap map = map(maps);
        map.onMapLongClickListener.onMapLongClick(new LatLng(35.1, 139.2));
        // The first block sits exactly at the existing marker, so import updates that marker
        // instead of adding another. The second block adds a new marker and keeps its two-line
        // note.
        clipboard().setPrimaryClip(ClipData.newPlainText("TEXT",
                block("Park", 35.1, 139.2, 15, "gym") + block("Shop", 35.3, 139.4, 40, "two\nlines")));

        shadowOf(maps).clickMenuItem(R.id.action_import);

        // Both blocks count as imported even though only one of them adds a marker.
        assertEquals("Data is imported from Clipboard: 2 item(s)", dialogMessage());
        assertEquals(2, map.markers.size());
        assertEquals("Park", globals().mPokeSources.get(0).title);
        assertEquals("two\nlines", globals().mPokeSources.get(1).note);
        assertEquals(40, globals().mPokeSources.get(1).minutes);
        assertEquals(2, map(start()).markers.size());
    }

    @Test
    public void importTellsOfEmptyAndNonTextClipboardAndSkipsABlockWithBadNumbers() {
        MapsActivity maps = start();
        // An empty clipboard gives NO DATA, and a URI clip gives NOT TEXT DATA and adds nothing.
        shadowOf(maps).clickMenuItem(R.id.action_import);
        assertEquals("NO DATA", dialogTitle());

        clipboard().setPrimaryClip(ClipData.newRawUri("URI", Uri.parse("content://psmap/1")));
        shadowOf(maps).clickMenuItem(R.id.action_import);
        assertEquals("NOT TEXT DATA", dialogTitle());
        assertEquals(0, map(maps).markers.size());

        clipboard().setPrimaryClip(ClipData.newPlainText("TEXT",
                block("Bad", 35.5, 139.5, 5, "").replace("minutes:5", "minutes:soon") + block("Park", 35.1, 139.2, 15, "")));
        shadowOf(maps).clickMenuItem(R.id.action_import);
        assertEquals("Data is imported from Clipboard: 1 item(s)", dialogMessage());
        assertEquals(1, map(maps).markers.size());
    }

    @Test
    public void exportThenImportKeepsTheNote() {
        MapsActivity maps = start();
        map(maps).onMapLongClickListener.onMapLongClick(new LatLng(35.0, 139.0));
        globals().mPokeSources.get(0).note = "gym";

        // Export then import brings back a block at the same place, so the marker is updated
        // rather than doubled, and its note survives.
        shadowOf(maps).clickMenuItem(R.id.action_export_all);
        shadowOf(maps).clickMenuItem(R.id.action_import);

        assertEquals(1, map(maps).markers.size());
        assertEquals("gym", globals().mPokeSources.get(0).note);
    }

    @Test
    public void exportAllCopiesEveryBlockOrTellsOfNoMarker() {
        MapsActivity maps = start();
        // With no markers, export shows NO MARKER and puts nothing on the clipboard.
        shadowOf(maps).clickMenuItem(R.id.action_export_all);
        assertEquals("NO MARKER", dialogTitle());
        assertFalse(clipboard().hasPrimaryClip());

        map(maps).onMapLongClickListener.onMapLongClick(new LatLng(35.0, 139.0));
        map(maps).onMapLongClickListener.onMapLongClick(new LatLng(36.0, 140.0));
        PokeSource first = globals().mPokeSources.get(0);
        PokeSource second = globals().mPokeSources.get(1);
        shadowOf(maps).clickMenuItem(R.id.action_export_all);

        assertEquals("Data is copied to Clipboard: 2 item(s)", dialogMessage());
        // Untitled markers export with an empty title and note, in list order.
        assertEquals(block("", 35.0, 139.0, first.minutes, "") + block("", 36.0, 140.0, second.minutes, ""), clipText());
    }

    @Test
    public void removeAllClearsTheMapAndTheSharedList() {
        MapsActivity maps = start();
        GoogleMap map = map(maps);
        map.onMapLongClickListener.onMapLongClick(new LatLng(35.0, 139.0));
        map.onMapLongClickListener.onMapLongClick(new LatLng(36.0, 140.0));

        shadowOf(maps).clickMenuItem(R.id.action_remove_all);
        assertEquals("Remove All Markers", dialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, map.markers.size());

        map.onMapLongClickListener.onMapLongClick(new LatLng(37.0, 141.0));
        // After remove-all, the activity and Globals still share one list, so a new marker lands
        // in both and is saved.
        assertSame(maps.mPokeSources, globals().mPokeSources);
        assertEquals(1, globals().mPokeSources.size());
        mapsController.pause();
        assertEquals(1, map(start()).markers.size());
    }
}
