/*
 * Shows one PokeSource taken from the shared Globals state and writes the user's edits back into
 * that same object. onCreate fills the title, address, minutes and note views from
 * mCurrentPokeSource, and save copies the editable views back. onPause saves and then calls the
 * map activity's save. The export handler sends a one-item list to the map activity. The remove
 * handler deletes the marker and the list entry, then saves and reloads through the map activity.
 */
package jp.brirorex.psmap;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A detailed display/edit page.
 */

public class DetailActivity extends AppCompatActivity {
    PokeSource mPokeSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);

        // The object is shared, not copied. mCurrentPokeSource must be set before this screen
        // starts; TableActivity does this on a row click, so there it is the very list entry.
        mPokeSource = ((Globals) getApplication()).mCurrentPokeSource;

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(mPokeSource.title);

        // if the address is not known, ask the MapsActivity to look it up.
        if (mPokeSource.address.equals("unknown")) {
            ((Globals) getApplication()).mMapsActivity.updateAddress(mPokeSource);
        }

        // This view is filled after the lookup call, so it shows the field as it stands once
        // updateAddress has returned.
        TextView address = (TextView) findViewById(R.id.detail_address);
        address.setText(mPokeSource.address);

        TextView minutes = (TextView) findViewById(R.id.minutes);
        minutes.setText(String.valueOf(mPokeSource.minutes));

        TextView note = (TextView) findViewById(R.id.note);
        note.setText(mPokeSource.note);
    }

    /**
     * Writes back title, minutes and note only; the address field is not copied from its view.
     */
    void save() {
        TextView title = (TextView) findViewById(R.id.title);
        mPokeSource.title = title.getText().toString();
        TextView minutes = (TextView) findViewById(R.id.minutes);
        // min starts at 0. Empty or non-numeric text throws NumberFormatException, which is
        // swallowed, so min stays 0.
        int min = 0;
        try {
            min = Integer.parseInt(minutes.getText().toString());
        } catch(NumberFormatException e) {
        }
        // Clamped to the last minute of the hour, e.g. 75 is stored as 59.
        if (min > 59) min = 59;
        mPokeSource.minutes = min;
        TextView note = (TextView) findViewById(R.id.note);
        mPokeSource.note = note.getText().toString();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The views are saved first so that the map activity's save sees the edited values.
        save();
        ((Globals) getApplication()).mMapsActivity.save();
    }

    public void onExport(View view) {
        save();

        // export takes a list, so the single source is wrapped; save above makes the exported copy
        // include edits not yet saved.
        List<PokeSource> toExport = new ArrayList<PokeSource>();
        toExport.add(mPokeSource);
        ((Globals) getApplication()).mMapsActivity.export(toExport);

        new AlertDialog.Builder(this)
                .setTitle("Export Done")
                .setMessage("Data is copied to Clipboard.")
                .setPositiveButton("OK", null)
                .show();
    }

    // Remove the PokeSource
    public void onRemove(View view) {
        new AlertDialog.Builder(this)
                .setTitle("Remove PokeSource")
                .setMessage("Are you sure to remove this PokeSource?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Order matters: the marker leaves the map, the entry leaves the shared
                        // list, then the map activity saves and reloads before this screen
                        // finishes.
                        Globals globals = (Globals) getApplication();

                        mPokeSource.marker.remove(); //Remove a marker
                        globals.mPokeSources.remove(mPokeSource);
                        globals.mMapsActivity.save();
                        globals.mMapsActivity.load();
                        finish();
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
