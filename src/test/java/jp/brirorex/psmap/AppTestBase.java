/*
 * Shared helpers for Robolectric tests of the map app. Each test calls start() to launch
 * MapsActivity, then fires listeners, menu items, buttons and dialogs. It reads results back from
 * the Globals application object, the clipboard and the latest alert dialog. Most helpers that
 * trigger work end with idle(), so tasks posted to the main looper run before the test asserts.
 * mapsController holds the controller of the latest start(), and tests pause it so that activity
 * saves before they start again.
 */
package jp.brirorex.psmap;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Starts the app as Android does, from the launcher intent of its package, and reaches what the
 * user sees: the map stand-in, the activities the app starts and its dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.GeocoderService.class)
public abstract class AppTestBase {
    /**
     * Replaced on each start(). Tests call pause() on it to make the current activity save its
     * state before starting a fresh one.
     */
    ActivityController<MapsActivity> mapsController;

    MapsActivity start() {
        // getLaunchIntentForPackage returns null if the package declares no launcher activity, and
        // the activity would then be built without an intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("jp.brirorex.psmap");
        // setup() drives create, start, post-create, resume and visible in order. idle() then runs
        // tasks posted during those callbacks, so the test sees a settled screen.
        mapsController = Robolectric.buildActivity(MapsActivity.class, launch).setup();
        idle();
        return mapsController.get();
    }

    static GoogleMap map(Activity maps) {
        // Reads the map field of the fragment registered under R.id.map. The cast fails if that id
        // holds another fragment type.
        return ((SupportMapFragment) maps.getFragmentManager().findFragmentById(R.id.map)).map;
    }

    static Globals globals() {
        // The application object is the Globals instance the app shares between its activities, so
        // tests read the marker list in mPokeSources directly.
        return (Globals) RuntimeEnvironment.getApplication();
    }

    /** Builds and shows the activity that {@code from} started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> next(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // returns the following intent, or null if there is none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class name comes from the intent's explicit component. An intent with no component
        // throws NullPointerException here.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Clicks the button that shows {@code text}. */
    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // TextView matching is case-insensitive and by substring, so found.get(0) takes the first
        // view in tree order whose text contains the given text. With no match, get(0) throws
        // IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    static ClipboardManager clipboard() {
        return RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
    }

    static String clipText() {
        // Assumes a primary clip whose first item carries text. A missing clip, or an item without
        // text, throws NullPointerException.
        return clipboard().getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Builds one block in the clipboard format the app exports and imports, with the doubles
     * printed by Java's default conversion. For example, block("Park", 35.1, 139.2, 15, "gym")
     * gives the header, then title:Park, latitude:35.1, longitude:139.2, minutes:15 and note:gym,
     * then the footer and a blank line.
     */
    static String block(String title, double latitude, double longitude, int minutes, String note) {
        return "==== PSMap ====\ntitle:" + title + "\nlatitude:" + latitude + "\nlongitude:" + longitude
                + "\nminutes:" + minutes + "\nnote:" + note + "\n==== End of PSMap ====\n\n";
    }

    static AlertDialog dialog() {
        // Each dialog helper works on the most recently shown AlertDialog, so once a second dialog
        // appears the first can no longer be reached.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogTitle() {
        return shadowOf(dialog()).getTitle().toString();
    }

    static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /**
     * button is one of the DialogInterface BUTTON_ constants. Idling after the click lets the
     * dialog listener's posted work finish before assertions run.
     */
    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static void grantLocation() {
        // Grants the permission for the whole application so later permission checks pass. It does
        // not deliver a request result; tests send that themselves.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Plays the device: a second on, the platform's LocationManager delivers a fix at that place. */
    static void fix(double latitude, double longitude) {
        // Advancing a second runs any delayed work the app scheduled and moves the clocks forward,
        // so each fix carries a later time than the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Location.isComplete requires both an elapsed-realtime stamp and a wall-clock time, so
        // both are set from the advanced clocks.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // The shadow LocationManager passes this location to the listeners the app registered for
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    static void idle() {
        // Runs every task already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the geocoding service: every place has a two-line address made from its coordinates. */
    @Implements(Geocoder.class)
    public static class GeocoderService {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.JAPAN);
            // Locale.US keeps the decimal separator a period whatever the default locale is.
            address.setAddressLine(0, String.format(Locale.US, "%.3f,%.3f", latitude, longitude));
            address.setAddressLine(1, "Japan");
            return Collections.singletonList(address);
        }
    }

    static String addressOf(double latitude, double longitude) {
        // Joins the shadow's two address lines with a newline; for example, addressOf(35.0, 139.0)
        // is 35.000,139.000 then Japan. The tests expect the app to store each address in this
        // joined form.
        return String.format(Locale.US, "%.3f,%.3f\nJapan", latitude, longitude);
    }
}
