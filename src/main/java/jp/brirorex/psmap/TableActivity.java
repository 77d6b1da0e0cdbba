/*
 * Lists every PokeSource in the shared Globals list with its remaining minutes and its distance
 * from a position given in the starting intent. onCreate computes both values once per entry with
 * setInfos and binds the list to a PokeSourceAdaptor. It then sorts the list in place by time or
 * distance, following the saved "ListSortByTime" preference, which the radio group also updates.
 * Tapping a row opens DetailActivity for that entry. A row's map button stores the marker position
 * in Globals, sets mDoMoveTo and closes this screen. Since the shared list itself is reordered,
 * row positions match list indices in the current order.
 */
package jp.brirorex.psmap;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * A table consisting of rows of PokeSources.
 */

public class TableActivity extends AppCompatActivity {
    ListView mListView;
    /**
     * Minute of the hour (0 to 59), taken once in onCreate; remaining times are not recomputed on
     * resume.
     */
    int mCurrentMinutes;
    double mCurrentLatitude; // これは、PokeSorce毎の距離を計算するため
    double mCurrentLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_table);

        mListView = (ListView) findViewById(R.id.list_view);

        // Obtain current time in Minuits.
        mCurrentMinutes = (new Date()).getMinutes();

        // Obtain the current position
        Intent intent = getIntent();
        // A missing extra gives 0, so distances are then measured from latitude 0, longitude 0.
        mCurrentLatitude = intent.getDoubleExtra("latitude", 0);
        mCurrentLongitude = intent.getDoubleExtra("longitude", 0);

        // Obtain the list of all PokeSources
        Globals globals = (Globals) getApplication();
        //Detail info of PokeSources
        for (PokeSource pokeSource : globals.mPokeSources)
            setInfos(pokeSource); //remain, distance.

        // The cast requires the shared list to be an ArrayList; the adapter works on that list
        // itself.
        PokeSourceAdaptor arrayAdapter = new PokeSourceAdaptor(this, R.layout.table_row, (ArrayList<PokeSource>) globals.mPokeSources);
        mListView.setAdapter(arrayAdapter);
        arrayAdapter.notifyDataSetChanged();

        // ListView Item Click Listener
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                Globals globals = (Globals) getApplication();
                //マーカーが消された事に対処、有効な項目だけ反応
                if (position < globals.mPokeSources.size()) {
                    // select PokeSource to be displayed.
                    globals.mCurrentPokeSource = globals.mPokeSources.get(position);
                    // The chosen entry travels through Globals rather than the intent;
                    // DetailActivity reads mCurrentPokeSource.
                    Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Ad Stuff
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        mAdView.loadAd(adRequest);

        // --- CREATE A CHECK HANDLER FOR RADIO GROUP ---
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group_sort);
        radioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Update the SharedPreferences
                        SharedPreferences pref = getSharedPreferences(Globals.kPREFNAME, MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // true only for the time button, so any other checked id stores false,
                        // which is later read as distance order.
                        editor.putBoolean("ListSortByTime", checkedId == R.id.radio_time)
                                .apply();

                        // Any other id leaves the current order unchanged.
                        switch (checkedId) {
                            case R.id.radio_time:
                                sortByTime();
                                break;
                            case R.id.radio_distance:
                                sortByDistance();
                                break;
                        }
                    }
                });

        SharedPreferences pref = getSharedPreferences(Globals.kPREFNAME, MODE_PRIVATE);
        // Defaults to time order. For distance, checking the radio button fires the listener
        // above, which stores the preference and calls sortByDistance.
        if (pref.getBoolean("ListSortByTime", true)) sortByTime();
        else {
            RadioButton radio_distance = (RadioButton) findViewById(R.id.radio_distance);
            radio_distance.setChecked(true);
        }
    }

    /**
     * Ascending by remain, soonest first, e.g. remains 3, 45, 0 become 0, 3, 45.
     */
    void sortByTime() {
        //ソートを指定
        Collections.sort(
                ((Globals) getApplication()).mPokeSources,
                new PokeSourceComparator_RemainTime());
        ((PokeSourceAdaptor) mListView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Ascending by distance in metres, nearest first.
     */
    void sortByDistance() {
        //ソートを指定
        Collections.sort(
                ((Globals) getApplication()).mPokeSources,
                new PokeSourceComparator_Distance());
        ((PokeSourceAdaptor) mListView.getAdapter()).notifyDataSetChanged();
    }


    //Compute time, distance to the PokeSource, and set correspond values
    void setInfos(PokeSource pokeSource) {
        //残時間
        int checkMinutes = pokeSource.minutes;
        // Times are minutes within an hour, so an earlier minute counts as the next hour. At
        // minute 50, a source at minute 10 gets 10 + 60 - 50 = 20, and one at minute 50 gets 0.
        if (checkMinutes < mCurrentMinutes) checkMinutes += 60;
        pokeSource.remain = checkMinutes - mCurrentMinutes;

        double plat = pokeSource.marker.getPosition().latitude;
        double plng = pokeSource.marker.getPosition().longitude;

        //距離
        float[] results = new float[1]; //これは、distanceBetweenの仕様らしい・・・
        // distanceBetween writes the distance in metres into results[0], so one element is enough.
        Location.distanceBetween(mCurrentLatitude, mCurrentLongitude, plat, plng, results);
        pokeSource.distance = results[0];
        // Under 1000 m shows whole metres, e.g. 742.6 gives "742m". Under 10000 m shows kilometres
        // to one decimal, e.g. 2345 gives "2.3km". Anything farther shows ">10km".
        if (pokeSource.distance < 1000f)
            pokeSource.distance_text = String.format(Locale.getDefault(), "%dm", (int) pokeSource.distance);
        else if (pokeSource.distance < 10000f)
            pokeSource.distance_text = String.format(Locale.getDefault(), "%.1fkm", pokeSource.distance / 1000f);
        else pokeSource.distance_text = ">10km";
    }

    @Override
    protected void onPause() {
        super.onPause();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.pause();
    }

    @Override
    protected void onResume() {
        // The rows are refreshed on return, e.g. after DetailActivity has edited or removed an
        // entry.
        super.onResume();

        ((PokeSourceAdaptor) mListView.getAdapter()).notifyDataSetChanged();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.resume();
    }

    /**
     * index is a position in the sorted shared list, as set by the row's listener. The target
     * position reaches the map screen through Globals, and finish closes this screen.
     */
    void mapButtonClicked(int index) {
        // index is the index of mPokeSources.
        PokeSource ps = ((Globals) getApplication()).mPokeSources.get(index);

        Globals globals = (Globals) getApplication();
        globals.mDoMoveTo = true;
        globals.mMoveToLatitude = ps.marker.getPosition().latitude;
        globals.mMoveToLongitude = ps.marker.getPosition().longitude;
        finish();
    }
}
