/*
 * Manages the list of named data files. It shows the names passed in the "FileNames" intent extra
 * and records the tapped row as the current choice. It lets the user add, rename or delete
 * entries. Each change edits mFileNames in place, refreshes the adapter and serializes the whole
 * list to filenames.txt. The chosen index is kept under "FileNamesIndex" in the shared
 * preferences. Leaving the screen in onStop schedules a fresh start of MapsActivity and exits the
 * process.
 */
package jp.brirorex.psmap;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The fileNamesList Activity.
 */

public class FileActivity extends AppCompatActivity {
    /**
     * Names are stored without the ".psm" extension, which rename and remove append to build file
     * paths. The same list object backs the adapter, so in-place edits show after
     * notifyDataSetChanged.
     */
    ArrayList<String> mFileNames;
    /**
     * Stays -1 until a row is tapped, and rename and remove refuse to act while it is negative. It
     * is not read back from the preferences here, so each visit starts with no selection.
     */
    int mSelection = -1;  // index of the selection

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file);

        // The caller must supply this list; getStringArrayListExtra returns null when the extra is
        // absent.
        mFileNames = getIntent().getStringArrayListExtra("FileNames");

        ListView listView = (ListView) findViewById(R.id.file_list);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_list_item_1,
                mFileNames);

        // Assign adapter to ListView
        listView.setAdapter(arrayAdapter);

        arrayAdapter.notifyDataSetChanged();

        // ListView Item Click Listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // selection
                mSelection = position;

                // Update the SharedPreferences
                SharedPreferences pref = getSharedPreferences(Globals.kPREFNAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // The tapped position is stored right away, not when the screen is left.
                editor.putInt("FileNamesIndex", mSelection);
                editor.apply();
            }
        });
    }

    /**
     * Writes the entire ArrayList as one serialized object, replacing the file's previous
     * contents. Any exception is ignored, and try-with-resources closes both streams.
     */
    void saveFileNameList() {
        try (FileOutputStream fos = openFileOutput("filenames.txt", MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(mFileNames);
        }
        catch(Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((Globals) getApplication()).restartApp();
    }

    // New file
    public void onNew(View view) {
        // Create EditText
        final EditText editView = new EditText(this);
        editView.setSingleLine(true);
        new AlertDialog.Builder(this)
                .setTitle("New File Name")
                .setView(editView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The duplicate test ignores case: with "Home" listed, "home" or "HOME"
                        // brings up the error dialog and nothing is added.
                        String fileName = editView.getText().toString();
                        // if the name is already in use, fail...
                        for (String s : mFileNames)
                            if (s.compareToIgnoreCase(fileName) == 0) {
                                new AlertDialog.Builder(FileActivity.this)
                                        .setTitle("ERROR")
                                        .setMessage("The name is in use.")
                                        .setPositiveButton("OK", null)
                                        .show();
                                // Leaves onClick, so the validity test and the save below are
                                // skipped.
                                return;
                            }
                        // Valid file name: not empty and no path separator
                        if (!fileName.isEmpty() && fileName.indexOf(File.separatorChar) < 0) {
                            //Add the new fileName
                            mFileNames.add(mFileNames.size(), fileName);
                            // Reached only for a non-empty name without a separator. Otherwise the
                            // input is dropped with no dialog. The name has just been appended at
                            // the end, and only the list entry is made, no .psm file.
                            ListView listView = (ListView) findViewById(R.id.file_list);
                            ArrayAdapter<String> as = (ArrayAdapter<String>) listView.getAdapter();
                            as.notifyDataSetChanged();
                            // The list file is rewritten in full after every change.
                            saveFileNameList(); //save the fileName
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do Nothing.
                    }
                })
                .show();
    }

    // Rename the file
    public void onRename(View view) {
        // With no tapped row there is no name to replace, so only an error dialog appears.
        if (mSelection < 0) { //No selection
            new AlertDialog.Builder(this)
                    .setTitle("ERROR: NO SELECTION")
                    .setMessage("Select the item first.")
                    .setPositiveButton("OK", null)
                    .show();
        } else {
            // Create EditText
            final EditText editView = new EditText(this);
            editView.setSingleLine(true);
            new AlertDialog.Builder(this)
                    .setTitle("New File Name")
                    .setView(editView)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Same checks as onNew. The selected name is included in the
                            // comparison, so changing only the case, e.g. "home" to "Home", is
                            // refused as in use.
                            String fileName = editView.getText().toString();
                            // if the name is already in use, fail...
                            for (String s : mFileNames)
                                if (s.compareToIgnoreCase(fileName) == 0) {
                                    new AlertDialog.Builder(FileActivity.this)
                                            .setTitle("ERROR")
                                            .setMessage("The name is in use.")
                                            .setPositiveButton("OK", null)
                                            .show();
                                    return;
                                }
                            // Valid file name: not empty and no path separator
                            if (!fileName.isEmpty() && fileName.indexOf(File.separatorChar) < 0) {
                                // Rename the file
                                ListView listView = (ListView) findViewById(R.id.file_list);
                                // The old name is read before the entry is overwritten, since it
                                // is needed to locate the existing file.
                                String oldFName = mFileNames.get(mSelection);
                                File oldFile = getFileStreamPath(oldFName + ".psm");
                                File newFile = getFileStreamPath(fileName + ".psm");
                                // The list entry below is updated whatever renameTo returns; if no
                                // old .psm file exists, only the name changes.
                                oldFile.renameTo(newFile);
                                //Change the corresponding fileNameList entry
                                mFileNames.set(mSelection, fileName);
                                //Force update the listView
                                ArrayAdapter<String> as = (ArrayAdapter<String>) listView.getAdapter();
                                as.notifyDataSetChanged();
                                saveFileNameList(); //save the fileName
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Do Nothing.
                        }
                    })
                    .show();
        }
    }

    // Remove the file
    public void onRemove(View view) {
        // Removal needs a tapped row.
        if (mSelection < 0) { //No selection
            new AlertDialog.Builder(this)
                    .setTitle("ERROR: NO SELECTION")
                    .setMessage("Select the item first.")
                    .setPositiveButton("OK", null)
                    .show();
        }
        else if (mFileNames.size() < 2) { //You must keep at least one file.
            // With a single name left the request is refused, so this screen never empties the
            // list.
            new AlertDialog.Builder(this)
                    .setTitle("ERROR")
                    .setMessage("You can not remove all files. At least one file is acquired.")
                    .setPositiveButton("OK", null)
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Remove File")
                    .setMessage("Are you sure to remove selected file?")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // remove the file
                            File fileToBeDeleted = getFileStreamPath(mFileNames.get(mSelection) + ".psm");
                            // The file is deleted before its name leaves the list, because the
                            // path is built from the name at mSelection.
                            fileToBeDeleted.delete();
                            // Removal shifts later entries down, so mSelection may now point to a
                            // different name or, if it was last, past the end (reset below).
                            mFileNames.remove(mSelection);
                            ListView listView = (ListView) findViewById(R.id.file_list);
                            // Scrolls back to the first row.
                            listView.setSelection(0);
                            ArrayAdapter<String> as = (ArrayAdapter<String>) listView.getAdapter();
                            as.notifyDataSetChanged();
                            // A selection past the end of the list is reset to 0, both the
                            // selection and the stored index.
                            if (mSelection >= mFileNames.size()) {
                                // Example with names [a, b, c]: removing c (index 2) leaves size
                                // 2, so the selection and the stored index both become 0. Removing
                                // b (index 1) leaves mSelection at 1, now naming c, and the stored
                                // index stays 1.
                                mSelection = 0;
                                // Update the SharedPreferences
                                SharedPreferences pref = getSharedPreferences(Globals.kPREFNAME, MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putInt("FileNamesIndex", mSelection);
                                editor.apply();
                            }
                            // Saved last, after the file and the stored index have been updated.
                            saveFileNameList(); //save the fileName
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Do Nothing.
                        }
                    })
                    .show();
        }
    }
}
