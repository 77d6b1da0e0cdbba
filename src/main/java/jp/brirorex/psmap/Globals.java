package jp.brirorex.psmap;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import java.util.List;

/***
 * Global variables and functions.
 */

public class Globals extends Application {
    /**
     * Name of the shared preferences file used by every activity.
     */
    static final String kPREFNAME = "PSMapPref";
    List<PokeSource> mPokeSources; // PokeSources on screen
    PokeSource mCurrentPokeSource; // PokeSource displayed in DetailActivity
    MapsActivity mMapsActivity;
    /**
     * Read by MapsActivity on return; the table's "map" button sets it with the coordinates below.
     */
    Boolean mDoMoveTo = false; // Set when returning to MapsActivity by clicking "MAP" button,
    double mMoveToLatitude;    // together with the position the center of the display
    double mMoveToLongitude;   // should move to (mMoveToLatitude, mMoveToLongitude)

    public static Globals globalContext;

    @Override protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Schedules MapsActivity to start 100 ms from now, then ends the process so every static and
     * global field starts over.
     */
    void restartApp() {
        // Schedule a restart of the application shortly after exiting
        Intent mStartActivity = new Intent(getApplicationContext(), MapsActivity.class);
        // A fixed request code combined with FLAG_CANCEL_CURRENT replaces any restart still
        // pending.
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId,    mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }
}
