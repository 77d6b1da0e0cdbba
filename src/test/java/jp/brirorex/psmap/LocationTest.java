/*
 * Tests the map screen's location features: the fine-location permission and my-location layer,
 * circles drawn around GPS fixes, the lock and lost buttons with their timer, and a heading-up
 * camera driven by sensors. Fixes come from fix(), which advances the main looper and then
 * simulates a location. Sensor readings are pushed through the shadow SensorManager. Several tests
 * pause mapsController and start again to show that the layer, circles, timer and map mode are
 * restored.
 */
package jp.brirorex.psmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;

/** Jobs 19, 20, 21 and 22: location, circles, map mode and the location permission. */
public class LocationTest extends AppTestBase {
    @Test
    public void permissionIsAskedAndGrantTurnsOnMyLocationLayer() {
        MapsActivity maps = start();
        ShadowActivity.PermissionsRequest request = shadowOf(maps).getLastRequestedPermission();
        // Request code 100 must match the code the test hands back to onRequestPermissionsResult
        // below.
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        assertFalse(map(maps).myLocationEnabled);

        grantLocation();
        // The result is delivered by hand, and grantLocation beforehand makes later permission
        // checks agree with it.
        maps.onRequestPermissionsResult(100, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(map(maps).myLocationEnabled);
        mapsController.pause();
        assertTrue(map(start()).myLocationEnabled);
    }

    /**
     * All comparisons are exact: latitude and radius with zero delta, and colours compared as
     * ints.
     */
    static void assertCircle(CircleOptions circle, double latitude, double radius, int strokeColor, int fillColor) {
        assertEquals(latitude, circle.center.latitude, 0);
        assertEquals(radius, circle.radius, 0);
        assertEquals(strokeColor, circle.strokeColor);
        assertEquals(fillColor, circle.fillColor);
    }

    @Test
    public void fixesRedrawRedAndBlueCirclesAndHeadingUpFollows() {
        grantLocation();
        GoogleMap map = map(start());
        fix(35.0, 139.0);
        // Two fixes still leave only two circles, because each fix replaces the red 40 m and blue
        // 200 m pair. Both circles centre on the latest fix, 35.01.
        fix(35.01, 139.0);

        assertEquals(2, map.circles.size());
        assertCircle(map.circles.get(0).options, 35.01, 40, Color.RED, Color.TRANSPARENT);
        assertCircle(map.circles.get(1).options, 35.01, 200, Color.BLUE, Color.TRANSPARENT);
        // Heading-up is the starting mode, and in it the camera follows each fix.
        assertEquals(35.01, map.getCameraPosition().target.latitude, 0);
    }

    @Test
    public void aFixBeforeTheMapIsReadyLeavesTheCirclesToTheNextFix() {
        grantLocation();
        // Built without idle(), so tasks posted during creation have not yet run when the early
        // location arrives.
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).create().start().resume().get();
        Location early = new Location(LocationManager.GPS_PROVIDER);
        early.setLatitude(35.0);
        early.setLongitude(139.0);
        maps.onLocationChanged(early); // the location service may answer before the map does
        // fix() idles first, letting the pending work run, and then delivers a complete fix. The
        // early location must have left no extra circles, so exactly two exist.
        fix(35.0, 139.0);

        assertEquals(2, map(maps).circles.size());
    }

    @Test
    public void circleButtonsAddTheirCircleOnceClearUndoesThemAndRestartRestores() {
        grantLocation();
        MapsActivity maps = start();
        GoogleMap map = map(maps);
        // Pressed before any fix has arrived, the lock button adds no circle.
        maps.findViewById(R.id.lock_button).performClick();
        assertEquals("no fix, no circle", 0, map.circles.size());

        fix(35.0, 139.0);
        // Each button is disabled once pressed, so it cannot add its circle a second time.
        for (int id : new int[] {R.id.lock_button, R.id.lost1_button, R.id.lost2_button}) {
            maps.findViewById(id).performClick();
            assertFalse(maps.findViewById(id).isEnabled());
        }
        // Grey with alpha 76 out of 255.
        int grey = Color.argb(76, 128, 128, 128);
        assertCircle(map.circles.get(2).options, 35.0, 200, Color.GREEN, Color.TRANSPARENT);
        assertCircle(map.circles.get(3).options, 35.0, 200, Color.BLACK, grey);
        // The three button circles follow the two fix circles, making five, and the lock also
        // shows the timer label.
        assertEquals(5, map.circles.size());
        assertEquals(View.VISIBLE, maps.findViewById(R.id.timer_label).getVisibility());
        mapsController.pause();

        // After a restart with no fix, only the three button circles come back and lost2 stays
        // disabled.
        maps = start();
        map = map(maps);
        assertEquals(3, map.circles.size());
        assertFalse(maps.findViewById(R.id.lost2_button).isEnabled());
        // Clear removes every circle, re-enables the buttons and hides the timer, and the cleared
        // state survives a restart.
        click(maps, "Clear");
        assertEquals(0, map.circles.size());
        assertTrue(maps.findViewById(R.id.lock_button).isEnabled());
        assertEquals(View.INVISIBLE, maps.findViewById(R.id.timer_label).getVisibility());
        mapsController.pause();
        assertEquals(0, map(start()).circles.size());
    }

    TextView restartWithLockAgo(long millis) {
        // Writes a lock start time millis in the past, plus the lock place, straight into the
        // app's preferences before start() reads them. The short idle afterwards lets the timer
        // update the label.
        RuntimeEnvironment.getApplication().getSharedPreferences(Globals.kPREFNAME, 0).edit()
                .putLong("15TimerStartTime", System.currentTimeMillis() - millis)
                .putString("LockLatitude", "35.0").putString("LockLongitude", "139.0").apply();
        TextView label = start().findViewById(R.id.timer_label);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return label;
    }

    @Test
    public void lockTimerCountsFromTheLockTimeThenShowsOverFifteenMinutesInRed() {
        // 125 000 ms is 2 min 5 s, so the label reads 2: followed by seconds; the pattern allows
        // for ticks during the test.
        TextView label = restartWithLockAgo(125_000);
        assertTrue(label.getText().toString(), label.getText().toString().matches("2:[0-5][0-9]"));
        assertEquals(Color.BLACK, label.getCurrentTextColor());

        // Sixteen minutes is past fifteen, so the label shows fixed text in red.
        label = restartWithLockAgo(16 * 60_000);
        assertEquals(">15:00", label.getText().toString());
        assertEquals(Color.RED, label.getCurrentTextColor());
    }

    static void sense(SensorManager sensors, int type, float... values) {
        // The event goes to every listener registered for that type's default sensor. The sensor
        // must already be added, or getDefaultSensor returns null.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensors.getDefaultSensor(type), values).setTimestamp(1).build());
    }

    @Test
    public void headingUpTurnsCameraToCompassUntilAGestureAndModeIsKept() {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // Both sensors are added before start() so the activity can register for them in
        // heading-up mode.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        MapsActivity maps = start();
        GoogleMap map = map(maps);
        assertTrue(((RadioButton) maps.findViewById(R.id.heading_up)).isChecked());
        assertFalse(map.getUiSettings().myLocationButtonEnabled);

        // Lying flat with magnetic north to its left: the top of the device points east.
        sense(sensors, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        sense(sensors, Sensor.TYPE_MAGNETIC_FIELD, -30, 0, -40);
        // A bearing of 90 within half a degree means the camera turned to face east.
        assertEquals(90, map.getCameraPosition().bearing, 0.5);

        // A user gesture switches the mode to north-up, unregisters the activity from the sensors
        // and enables the my-location button. The mode is kept across a restart.
        map.onCameraMoveStartedListener.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
        assertTrue(((RadioButton) maps.findViewById(R.id.north_up)).isChecked());
        assertFalse(shadowOf(sensors).hasListener(maps));
        assertTrue(map.getUiSettings().myLocationButtonEnabled);
        mapsController.pause();
        assertTrue(((RadioButton) start().findViewById(R.id.north_up)).isChecked());
    }
}
