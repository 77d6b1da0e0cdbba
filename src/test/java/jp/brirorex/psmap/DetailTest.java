/*
 * Tests DetailActivity, which is opened by firing the map's info-window listener with a marker
 * taken from Globals and then building the started activity with next. The tests type into the
 * title, minutes and note fields, then call pause() or save() to have the values written back into
 * the PokeSource. Restarting the map screen then shows whether the edits reached the saved file.
 * Other cases cover clamping of minutes, export of a single block and the remove confirmation
 * dialog.
 */
package jp.brirorex.psmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Jobs 6, 7 and 8: the detail screen, reached from a marker's info window. */
public class DetailTest extends AppTestBase {
    /**
     * Each test sets this before calling openDetail, which needs it both to read the map and to
     * collect the started intent.
     */
    MapsActivity maps;

    ActivityController<DetailActivity> openDetail(int index) throws Exception {
        // index must exist in the Globals list. The listener is fired the same way the map fires
        // it when that marker's info window is tapped.
        map(maps).onInfoWindowClickListener.onInfoWindowClick(globals().mPokeSources.get(index).marker);
        return next(maps);
    }

    /**
     * Only changes the field's text. Tests then pause the activity or call save() so it reads the
     * value.
     */
    static void type(DetailActivity detail, int id, String text) {
        ((TextView) detail.findViewById(id)).setText(text);
    }

    @Test
    public void editsAreSavedAndUnknownAddressIsLookedUp() throws Exception {
        maps = start();
        // An imported block gets the address unknown. Opening the detail screen then replaces it
        // with the geocoded address, as the next two assertions check.
        clipboard().setPrimaryClip(ClipData.newPlainText("TEXT", block("Park", 35.1, 139.2, 15, "gym")));
        shadowOf(maps).clickMenuItem(R.id.action_import);
        assertEquals("unknown", globals().mPokeSources.get(0).address);

        ActivityController<DetailActivity> detail = openDetail(0);
        assertEquals(addressOf(35.1, 139.2), globals().mPokeSources.get(0).address);
        type(detail.get(), R.id.title, "Bench");
        type(detail.get(), R.id.minutes, "20");
        type(detail.get(), R.id.note, "rare");
        // Pausing is the step that stores the typed values. start() afterwards reloads them from
        // the file into a fresh map screen.
        detail.pause();

        start();
        PokeSource reloaded = globals().mPokeSources.get(0);
        assertEquals("Bench", reloaded.title);
        assertEquals(20, reloaded.minutes);
        assertEquals("rare", reloaded.note);
    }

    @Test
    public void minutesOverFiftyNineAreClampedAndNonNumbersBecomeZero() throws Exception {
        maps = start();
        map(maps).onMapLongClickListener.onMapLongClick(new LatLng(35.0, 139.0));
        DetailActivity detail = openDetail(0).get();
        // Each typed value is paired with the number kept: 75 becomes 59, while an empty field and
        // abc both become 0. The typed text doubles as the assertion message.
        String[] typed = {"75", "", "abc"};
        int[] kept = {59, 0, 0};
        for (int i = 0; i < typed.length; i++) {
            type(detail, R.id.minutes, typed[i]);
            detail.save();
            assertEquals(typed[i], kept[i], detail.mPokeSource.minutes);
        }
    }

    @Test
    public void exportPutsThisMarkersBlockOnClipboard() throws Exception {
        maps = start();
        // Two markers are added so that opening index 1 proves export takes this marker's
        // coordinates, 36.0 and 140.0, and not the first marker's.
        map(maps).onMapLongClickListener.onMapLongClick(new LatLng(35.0, 139.0));
        map(maps).onMapLongClickListener.onMapLongClick(new LatLng(36.0, 140.0));
        DetailActivity detail = openDetail(1).get();
        type(detail, R.id.title, "Park");
        type(detail, R.id.minutes, "15");
        type(detail, R.id.note, "gym");

        click(detail, "Export");

        assertEquals(block("Park", 36.0, 140.0, 15, "gym"), clipText());
        assertEquals("Export Done", dialogTitle());
    }

    @Test
    public void removeTakesMarkerOffAfterOkAndCancelKeepsIt() throws Exception {
        maps = start();
        GoogleMap map = map(maps);
        map.onMapLongClickListener.onMapLongClick(new LatLng(35.0, 139.0));
        map.onMapLongClickListener.onMapLongClick(new LatLng(36.0, 140.0));
        DetailActivity detail = openDetail(0).get();

        click(detail, "Remove");
        assertEquals("Remove PokeSource", dialogTitle());
        // The negative button keeps both markers and leaves the detail screen open.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, map.markers.size());
        assertFalse(detail.isFinishing());

        click(detail, "Remove");
        // The positive button removes the first marker. The 36.0 marker moves to index 0 and the
        // detail screen finishes.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, map.markers.size());
        assertEquals(36.0, globals().mPokeSources.get(0).marker.getPosition().latitude, 0);
        assertEquals(1, globals().mPokeSources.size());
        assertTrue(detail.isFinishing());
        // A restart confirms the removal was saved to the file as well.
        assertEquals(1, map(start()).markers.size());
    }
}
