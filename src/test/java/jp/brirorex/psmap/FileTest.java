/*
 * Tests FileActivity, opened from the map menu's file item, which creates, renames, selects and
 * removes map files stored as name.psm in app storage. Name prompts are answered by typing into
 * the latest dialog's view and pressing its positive button, and rows are picked with item clicks
 * on the list. Restarts of the map screen check what it reads back afterwards: the list of names
 * and which file's markers it loads.
 */
package jp.brirorex.psmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.Arrays;

/** Job 15: the map files, opened from the map's menu. */
public class FileTest extends AppTestBase {
    FileActivity openFiles(MapsActivity maps) throws Exception {
        shadowOf(maps).clickMenuItem(R.id.action_file);
        return AppTestBase.<FileActivity>next(maps).get();
    }

    static void select(FileActivity files, int row) {
        ListView list = files.findViewById(R.id.file_list);
        // row serves as both the position and the id. getChildAt returns null when that row has no
        // view.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    static void answer(String name) {
        ((EditText) shadowOf(dialog()).getView()).setText(name);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void newRenameAndRemoveChangeTheListAndTheFiles() throws Exception {
        MapsActivity maps = start();
        map(maps).onMapLongClickListener.onMapLongClick(new LatLng(35.0, 139.0));
        FileActivity files = openFiles(maps);

        click(files, "New");
        // After Trip is added, row 0 is still Home, so the rename turns Home.psm into Base.psm.
        answer("Trip");
        select(files, 0);
        click(files, "Rename");
        answer("Base");
        assertTrue(files.getFileStreamPath("Base.psm").exists());
        assertFalse(files.getFileStreamPath("Home.psm").exists());

        // Row 1 is Trip. Removing it leaves only Base, and a restart reads the same list.
        select(files, 1);
        click(files, "Remove");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Base"), files.mFileNames);
        assertEquals(Arrays.asList("Base"), start().mFileNames);
    }

    @Test
    public void namesInUseOrWithPathSeparatorMissingSelectionAndLastFileAreRefused() throws Exception {
        FileActivity files = openFiles(start());
        // Rename and Remove with no row selected each show the no-selection error.
        click(files, "Rename");
        assertEquals("ERROR: NO SELECTION", dialogTitle());
        click(files, "Remove");
        assertEquals("ERROR: NO SELECTION", dialogTitle());

        click(files, "New");
        // home clashes with Home, so the name check ignores case. The empty name and a name
        // containing a slash are refused too, and the list stays unchanged.
        answer("home");
        assertEquals("The name is in use.", dialogMessage());
        click(files, "New");
        answer("");
        click(files, "New");
        answer("a/b");
        assertEquals(Arrays.asList("Home"), files.mFileNames);

        select(files, 0);
        click(files, "Rename");
        answer("a/b");
        assertEquals(Arrays.asList("Home"), files.mFileNames);
        click(files, "Remove");
        // With a single file left, Remove is refused with this message and the file stays on disk.
        assertEquals("You can not remove all files. At least one file is acquired.", dialogMessage());
        assertTrue(files.getFileStreamPath("Home.psm").exists());
    }

    @Test
    public void nextStartLoadsTheChosenFileEvenAfterTheLastRowIsRemoved() throws Exception {
        MapsActivity maps = start();
        map(maps).onMapLongClickListener.onMapLongClick(new LatLng(35.0, 139.0));
        FileActivity files = openFiles(maps);
        click(files, "New");
        answer("Trip");
        click(files, "New");
        answer("Camp");
        // Choosing row 1, Trip, makes the next start load that file, which holds none of Home's
        // markers.
        select(files, 1);

        maps = start();
        assertEquals(0, map(maps).markers.size());
        map(maps).onMapLongClickListener.onMapLongClick(new LatLng(36.0, 140.0));
        map(maps).onMapLongClickListener.onMapLongClick(new LatLng(36.1, 140.1));
        // Pausing saves both new markers into the chosen file, and the restart shows both.
        mapsController.pause();
        assertEquals(2, map(start()).markers.size());

        files = openFiles(mapsController.get());
        // Row 2 is Camp. After it is removed, the next start loads a file with one marker, not
        // Trip with its two.
        select(files, 2);
        click(files, "Remove");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, map(start()).markers.size());
    }
}
