/*
 * Shows user-placed PokeSource markers on a map, saves them per named file, and colors each one by
 * the minutes left until its minute mark; the map can also turn with the compass in heading-up
 * mode. onCreate sets up the location client, the sensors and the file list. onMapReady then loads
 * the current file, restores saved circles and installs the map listeners; only after that can the
 * minute timer run, since most methods need mMap and mPokeSources. Markers pass between the map,
 * the serialized .psm file (save/load), a clipboard text format (export/importPokeSource) and
 * other activities through the shared Globals object. Circle buttons and their 15-minute count are
 * kept in SharedPreferences so they survive restarts.
 */
package jp.brirorex.psmap;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own map, connection, location and sensor callback, so every callback below runs on
 * this activity and shares its fields.
 */
public class MapsActivity extends FragmentActivity
        implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, SensorEventListener {

    /**
     * Null until onMapReady; save, onLocationChanged and onSensorChanged check it and do nothing
     * before then.
     */
    private GoogleMap mMap;
    final String TAG = "LOG_DEBUG";
    /**
     * Markers of the current file. load and remove-all replace the list rather than clearing it,
     * and each stores the new list in mGlobals.mPokeSources as well.
     */
    ArrayList<PokeSource> mPokeSources;
    /**
     * Drives the once-a-second marker recolor in startTimer. Null means no loop is running, which
     * is how startTimer avoids starting a second one.
     */
    Handler mTimer;
    Globals mGlobals;
    /**
     * Block delimiters written by export. The regex in importPokeSource spells the same text out,
     * so changing one means changing the other.
     */
    static final String kPSMapExportHeader = "==== PSMap ====\n";
    static final String kPSMapExportFooter = "==== End of PSMap ====\n";
    /**
     * Names of the saved maps without the .psm suffix; mFileNamesIndex picks the current one for
     * fileName().
     */
    ArrayList<String> mFileNames;
    int mFileNamesIndex;
    boolean mFileUnreadable; // set when the current file exists but can not be read

    /**
     * Last distinct location seen by onLocationChanged, null until the first update arrives. The
     * circle buttons do nothing while it is null, and the table screen then gets no coordinates.
     */
    Location mCurrentLocation;
    /**
     * Built once in onCreate and reused each time startLocationUpdates registers for updates.
     */
    LocationRequest mLocationRequest;

    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // Points the shared Globals fields at the running application and this activity before
        // anything else runs.
        mGlobals = (Globals)getApplication();
        mGlobals.mMapsActivity = this;
        Globals.globalContext = (Globals)getApplication();

        // On devices with a hardware menu key the on-screen menu button is hidden, and the same
        // menu is reached through onCreateOptionsMenu instead.
        if(ViewConfiguration.get(this).hasPermanentMenuKey()){
            View menu = findViewById(R.id.menu_button);
            menu.setVisibility(View.INVISIBLE);
        }

        // The 15-minute label stays hidden until a lock circle calls start15Timer.
        View timer = findViewById(R.id.timer_label);
        timer.setVisibility(View.INVISIBLE);

        // The name list must exist before the map is ready, because load() in onMapReady calls
        // fileName().
        loadFileNameList();

        // The client reports back through onConnected, which starts location updates once
        // permission is granted. It is connected here and again in onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();

        // 1 秒間隔
        mLocationRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setFastestInterval(500)
                .setInterval(1000);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives asynchronously in onMapReady; until then mMap stays null.
        mapFragment.getMapAsync(this);

        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template")
                .build();
        adView.loadAd(adRequest);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The sensors are only looked up here. startHeadingUp registers them and stopHeadingUp
        // unregisters them.
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group_map_mode);
        // Each radio change persists and applies the mode through changeMapMode; any checked id
        // other than heading_up means north-up.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                changeMapMode(checkedId == R.id.heading_up);
            }
        });
    }

    /**
     * Reads the selected index from preferences and the name list from a serialized file. Any read
     * or cast failure, including a missing file, falls back to a single entry named Home.
     */
    public void loadFileNameList() {
        SharedPreferences pref = getSharedPreferences(Globals.kPREFNAME, Context.MODE_PRIVATE);
        mFileNamesIndex = pref.getInt("FileNamesIndex", 0);

        try (FileInputStream fis = openFileInput("filenames.txt");
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            mFileNames = (ArrayList<String>)ois.readObject();
        } catch (Exception e) {
            mFileNames = new ArrayList<String>();
            mFileNames.add("Home");
        }

    }

    String fileName() {
        // Maps the selected entry to its storage name; for example, index 0 of [Home, Park] gives
        // Home.psm.
        return mFileNames.get(mFileNamesIndex) + ".psm";
    }

    /**
     * Saves only after the map is ready, since the camera position comes from mMap, and never over a
     * file that load() could not read. Write errors are ignored.
     */
    void save() {
        if (mMap != null && !mFileUnreadable) {
            PSMapData data = new PSMapData();
            // Stores the camera target and zoom so that load() can put the view back where it was.
            data.lastLatitude = mMap.getCameraPosition().target.latitude;
            data.lastLongitude = mMap.getCameraPosition().target.longitude;
            data.lastZoom = mMap.getCameraPosition().zoom;
            data.pokeSourceDatas = new ArrayList<PokeSourceData>();
            for (PokeSource pokeSource : mPokeSources) {
                PokeSourceData psd = new PokeSourceData(pokeSource);
                data.pokeSourceDatas.add(psd);
            }

            // Opening with MODE_PRIVATE replaces any previous content of the file with the new
            // object.
            try (FileOutputStream fos = openFileOutput(fileName(), MODE_PRIVATE);
                 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                oos.writeObject(data);
            } catch (Exception e) {}
        }
    }

    /**
     * Old markers are removed from the map before the list is replaced, so reloading never leaves
     * orphan markers. The new list is also shared through mGlobals. A file that exists but can not be
     * read is reported and kept from being overwritten.
     */
    void load() {
        // 現在のマーカーを削除
        if (mPokeSources != null) {
            for (PokeSource pokeSource : mPokeSources) {
                pokeSource.marker.remove();
            }
        }
        mPokeSources = new ArrayList<PokeSource>();
        mGlobals.mPokeSources = mPokeSources;

        // 保存ファイルを読み込み
        try (FileInputStream fis = openFileInput(fileName());
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            // The file holds the single PSMapData object written by save().
            PSMapData data = (PSMapData)ois.readObject();

            for (PokeSourceData psd : data.pokeSourceDatas) {
                // Each saved entry is rebuilt against the current map.
                PokeSource pokeSource = new PokeSource(mMap, psd);
                mPokeSources.add(pokeSource);
            }
            // 地図表示も変更
            mMap.moveCamera(CameraUpdateFactory.zoomTo(data.lastZoom));
            // Zoom and target both come from the file. A missing file takes the
            // FileNotFoundException branch and leaves the camera as it was.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(data.lastLatitude,
                    data.lastLongitude)));
        } catch (FileNotFoundException e) {
            // A new file has nothing to load yet.
        } catch (Exception e) {
            // Set before the dialog is shown, so the next save() refuses to overwrite the
            // unreadable file.
            mFileUnreadable = true;
            new AlertDialog.Builder(this)
                    .setTitle("ERROR")
                    .setMessage("The file can not be read. It is kept as it is, and changes are not saved.")
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

    @Override
    protected void onStart() {
        // Reconnects each time the activity becomes visible. onStop disconnects, so location
        // updates depend on onConnected firing again.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();

        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saving here keeps the file current whenever the activity leaves the foreground,
        // including when it starts one of the other activities.
        save();

        if (mTimer != null) {
            // Dropping the pending runnable ends the recolor loop. Nulling the field then lets
            // startTimer in onResume create a fresh loop.
            mTimer.removeCallbacksAndMessages(null);
            mTimer = null;
        }

        // 接続中なら位置情報の更新を停止する
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }

        // Ads
        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.pause();

        // Unregisters the sensors whatever the mode. onResume registers them again only when
        // mIsHeadingUp is set.
        stopHeadingUp();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the client is not connected yet, onConnected starts the updates instead.
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }

        // Before the first onMapReady, mPokeSources is null, so this call does nothing and
        // onMapReady starts the timer instead.
        startTimer();

        // A position requested through mGlobals is applied once and then cleared. Until the map is
        // ready it waits for onMapReady.
        if (mGlobals.mDoMoveTo && mMap != null) {
            mGlobals.mDoMoveTo = false;
            mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mGlobals.mMoveToLatitude, mGlobals.mMoveToLongitude)));
        }

        // Ads
        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.resume();
        // mIsHeadingUp is kept across a pause, so the compass sensors are registered again only in
        // heading-up mode.
        if (mIsHeadingUp)
        {
            startHeadingUp();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Shows a dialog and returns false when the current map has no markers; callers use it to skip
     * actions that need at least one marker.
     */
    Boolean assertMarkerExist() {
        if (mPokeSources.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle("NO MARKER")
                    .setMessage("There is no marker on this map.")
                    .setPositiveButton("OK", null)
                    .show();
            return false;
        } else {
            return true;
        }
    }

    void doMenuItemClick(MenuItem item) {
        // Every menu choice first writes the file and then clears the circle buttons through
        // onClearButtonClick, before the chosen item is handled.
        save();

        onClearButtonClick(findViewById(R.id.clear_button));

        int id = item.getItemId();
        switch (id) {
            case R.id.action_table: {
                if (!assertMarkerExist()) { break; }
                save();
                Intent intent = new Intent(getApplicationContext(), TableActivity.class);
                Bundle bundle = new Bundle();
                // TableActivity receives the current position only when one is known; otherwise
                // its bundle has no coordinates.
                if (mCurrentLocation != null) {
                    bundle.putDouble("latitude", mCurrentLocation.getLatitude());
                    bundle.putDouble("longitude", mCurrentLocation.getLongitude());
                }
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }

            case R.id.action_file: {
                save();
                Intent intent = new Intent(getApplicationContext(), FileActivity.class);
                Bundle bundle = new Bundle();
                // FileActivity receives the current index and the whole name list.
                bundle.putInt("FileNamesIndex", mFileNamesIndex);
                bundle.putStringArrayList("FileNames", mFileNames);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }

            case R.id.action_import: {
                importPokeSource();
                break;
            }

            case R.id.action_export_all: {
                if (!assertMarkerExist()) { break; }
                export(mPokeSources);
                // The count is the number of markers passed to export; for example, 3 markers give
                // "Data is copied to Clipboard: 3 item(s)".
                String message = "Data is copied to Clipboard: " + String.valueOf(mPokeSources.size()) + " item(s)";
                new AlertDialog.Builder(this)
                        .setTitle("Export Done")
                        .setMessage(message)
                        .setPositiveButton("OK", null)
                        .show();
                break;
            }

            case R.id.action_remove_all: {
                if (!assertMarkerExist()) { break; }
                new AlertDialog.Builder(this)
                        .setTitle("Remove All Markers")
                        .setMessage("Are you sure to remove all markers?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The markers are taken off the map before the list is swapped, so
                                // none stay visible.
                                for (PokeSource pokeSource : mPokeSources) {
                                    pokeSource.marker.remove();
                                }
                                // The new list is shared through mGlobals, as in load().
                                mPokeSources = new ArrayList<PokeSource>();
                                mGlobals.mPokeSources = mPokeSources;
                                // Saving right away writes an empty marker list to the current
                                // file.
                                save();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .show();
                break;
            }
        }
    }

    void importPokeSource() {
        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        int count = 0;

        // クリップボードが空の場合
        if (!clipboard.hasPrimaryClip()) {
            new AlertDialog.Builder(this)
                    .setTitle("NO DATA")
                    .setMessage("Clipboard has no data")
                    .setPositiveButton("OK", null)
                    .show();
            return;
        }

        // クリップボードのデータがテキストでない場合
        if (!(clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) ||
                clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML))) {
            new AlertDialog.Builder(this)
                    .setTitle("NOT TEXT DATA")
                    .setMessage("Clipboard has not TEXT data")
                    .setPositiveButton("OK", null)
                    .show();
            return;
        }

        // テキストを取得
        ClipData clipData = clipboard.getPrimaryClip();
        // Only the first item of the clip is read, and only if it has text; otherwise the method
        // ends without showing a dialog.
        if (clipData != null) {
            ClipData.Item item = clipData.getItemAt(0);
            if (item != null && item.getText() != null) {
                String text = item.getText().toString();

                // Group 1 is the title, 2 the latitude, 3 the longitude, 4 the minutes and 5 the
                // note, which may span several lines. The non-greedy note group stops at the line end
                // before the first footer, so several blocks in one text each become a separate match.
                // This layout must stay in step with what export() writes.
                Pattern p = Pattern.compile("==== PSMap ====\ntitle:(.*?)\\nlatitude:(.+?)\\nlongitude:(.+?)\\nminutes:(.+?)\\nnote:((.|\\n)*?)\\n==== End of PSMap ====\n");
                Matcher m = p.matcher(text);
                while (m.find()) {
                    // A block whose latitude, longitude or minutes cannot be parsed is skipped and
                    // not counted.
                    double latitude, longitude;
                    int minutes;
                    try {
                        latitude = Double.parseDouble(m.group(2));
                        longitude = Double.parseDouble(m.group(3));
                        minutes = Integer.parseInt(m.group(4));
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    count++;

                    // 既に同じ場所にマーカーがあるなら更新だけする
                    PokeSource pokeSource = findPokeSourceByLocation(latitude, longitude);
                    // A new marker is created only when no existing marker has exactly these
                    // coordinates. Either way, the block's title, minutes and note overwrite the
                    // marker's fields.
                    if (pokeSource == null) {
                        pokeSource = new PokeSource(mMap, new LatLng(latitude, longitude));
                        mPokeSources.add(pokeSource);
                    }
                    // Imported markers get no updateAddress call, unlike markers made by a long
                    // press, so an updated marker keeps its old address.
                    pokeSource.title = m.group(1);
                    pokeSource.minutes = minutes;
                    pokeSource.note = m.group(5);
                }
                // Saves only when at least one block was taken. The result dialog is still shown
                // with a count of 0.
                if (count != 0) save();
                String message = "Data is imported from Clipboard: " + String.valueOf(count) + " item(s)";
                new AlertDialog.Builder(this)
                        .setTitle("Import Done")
                        .setMessage(message)
                        .setPositiveButton("OK", null)
                        .show();
            }
        }
    }

    /**
     * Writes each marker as a header, then title, latitude, longitude, minutes and note lines,
     * then the footer and an empty line. All blocks go into the clipboard as one plain-text clip.
     * For example, a marker at 35.0, 139.0 with minutes 7 gives the lines latitude:35.0,
     * longitude:139.0 and minutes:7.
     */
    void export(List<PokeSource> pokeSources) {
        String textData = new String();
        for (PokeSource pokeSource : pokeSources) {
            String data = kPSMapExportHeader;
            data += "title:" + pokeSource.title + "\n";
            // Coordinates are read from the marker, so a dragged marker exports its new position.
            data += "latitude:" + String.valueOf(pokeSource.marker.getPosition().latitude) + "\n";
            data += "longitude:" + String.valueOf(pokeSource.marker.getPosition().longitude) + "\n";
            data += "minutes:" + String.valueOf(pokeSource.minutes) + "\n";
            data += "note:" + pokeSource.note + "\n";
            // The extra newline after the footer lies outside the import regex, so blocks joined
            // together still match one by one.
            data += kPSMapExportFooter + "\n";
            textData += data;
        }
        ClipData clip = ClipData.newPlainText("TEXT", textData);
        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clip);
    }

    public void onMenuButtonClick(View view) {
        // Shows the same menu as the options menu, from the on-screen button that stays visible
        // when there is no hardware menu key.
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.menu_main, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                doMenuItemClick(item);
                return true;
            }
        });
        popup.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        doMenuItemClick(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                     String[] permissions, int[] grantResults) {
        // Enables the my-location layer only when request 100 from setMyLocationEnabled returns
        // with fine location granted, and the permission is confirmed again with
        // checkSelfPermission.
        if (requestCode == 100 &&
                permissions.length == 1 &&
                Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0]) &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
            // The request is made only from setMyLocationEnabled, which onMapReady calls after
            // mMap is set.
            mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * With permission already granted, the layer is enabled at once; otherwise the answer arrives
     * in onRequestPermissionsResult with request code 100.
     */
    void setMyLocationEnabled() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        } else {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
            ActivityCompat.requestPermissions(this, permissions, 100);
        }
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * This is where we can add markers or lines, add listeners or move the camera.
     * If Google Play services is not installed on the device, the user will be prompted to install
     * it inside the SupportMapFragment. This method will only be triggered once the user has
     * installed Google Play services and returned to the app.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Everything below uses mMap, so it is assigned first.
        mMap = googleMap;

        // Tilt gestures and the map toolbar are turned off, while the compass stays on.
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setCompassEnabled(true);

        // load() creates mPokeSources, which startTimer and the listeners below use, so it runs
        // before them.
        load();
        // A move requested before the map was ready goes over the file's saved position.
        if (mGlobals.mDoMoveTo) {
            mGlobals.mDoMoveTo = false;
            mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mGlobals.mMoveToLatitude, mGlobals.mMoveToLongitude)));
        }
        // On the first launch, this is the first call where startTimer finds a marker list, so the
        // recolor loop starts here.
        startTimer();
        restoreCircles(); // 表示している Circle を SharedPreferences から復帰

        // 位置の使用を有効化
        setMyLocationEnabled();

        // 長押しイベントをセット
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // マーカーのドラッグ中なら、何もしない
                if (mMarkerDragging) return;

                // ロングタッチした場所にマーカーを立てる
                PokeSource pokeSource = new PokeSource(mMap, latLng);
                // The address is looked up once when the marker is placed and again after each
                // drag ends.
                updateAddress(pokeSource);
                mPokeSources.add(pokeSource);
            }
        });

        // ドラッグイベントをセット
        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                // ここより、ドラッグ中は长押しで新しいマーカーを作らないようにする
                mMarkerDragging = true;
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                // 何もしない
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // 上記より、ドラッグ中は長押しで新しいマーカーを作らない状態を解除
                mMarkerDragging = false;
                // 該当する PokeSource の住所を更新する
                PokeSource pokeSource = findPokeSourceByMarker(marker);
                if (pokeSource != null) {
                    updateAddress(pokeSource);
                }
            }
        });

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The title is rebuilt on each click from the current minutes and title; for
                // example, minutes 7 and title Park give "07 - Park". An empty title falls back to
                // short_name.
                PokeSource pokeSource = findPokeSourceByMarker(marker);
                if (pokeSource != null) {
                    String title = pokeSource.title;
                    if (title.equals("")) {
                        title = pokeSource.short_name;
                    }
                    marker.setTitle(String.format(Locale.getDefault(), "%02d - %s" , pokeSource.minutes, title));
                }
                // Returning false keeps the map's default click handling, which shows the info
                // window with this title.
                return false;
            }
        });

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Saves, then hands the clicked PokeSource to DetailActivity through
                // mGlobals.mCurrentPokeSource rather than through the intent.
                save();
                mGlobals.mCurrentPokeSource = findPokeSourceByMarker(marker);
                Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
                startActivity(intent);
            }
        });

        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                // Camera moves made by this class itself while following in heading-up mode are
                // not gestures, so they do not trigger the switch to north-up.
                if (mIsHeadingUp && i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    // マップ追従モードで ユーザの操作で移動された場合は、 North up に変更する
                    ((RadioButton) findViewById(R.id.north_up)).setChecked(true);
                    changeMapMode(false);
                }
            }
        });

        // The saved mode defaults to heading-up. Checking a radio button can fire its change
        // listener, and changeMapMode is also called directly, so the mode is applied even when
        // the button was already checked.
        SharedPreferences pref = getSharedPreferences(Globals.kPREFNAME, Context.MODE_PRIVATE);
        mIsHeadingUp = pref.getBoolean("HeadingUp", true);
        if (mIsHeadingUp) {
            ((RadioButton) findViewById(R.id.heading_up)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.north_up)).setChecked(true);
        }
        changeMapMode(mIsHeadingUp);

    }

    /**
     * Compares with Marker.equals and returns the first PokeSource that holds the marker, or null
     * when none does.
     */
    PokeSource findPokeSourceByMarker(Marker marker) {
        for (PokeSource pokeSource : mPokeSources) {
            if (pokeSource.marker.equals(marker)) {
                return pokeSource;
            }
        }
        return null;
    }

    /**
     * Compares coordinates with ==, so only a marker at exactly the same position matches.
     * importPokeSource relies on this to update an existing marker instead of adding a duplicate.
     */
    PokeSource findPokeSourceByLocation(double latitude, double longitude) {
        for (PokeSource pokeSource : mPokeSources) {
            if (pokeSource.marker.getPosition().latitude == latitude &&
                    pokeSource.marker.getPosition().longitude == longitude) {
                return pokeSource;
            }
        }
        return null;
    }

    /**
     * Starts at most one recolor loop, and does nothing while a loop runs or before the marker
     * list exists. The first run comes after 10 ms, and each run then reposts itself every second.
     */
    void startTimer() {
        if (mTimer == null && mPokeSources != null) {
            mTimer = new Handler();
            mTimer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only the minute of the hour is used, from 0 to 59.
                    int currentMinutes = new Date().getMinutes();
                    for (PokeSource pokeSource : mPokeSources) {
                        int checkMinutes = pokeSource.minutes;
                        // Minute marks already passed this hour move into the next hour, so
                        // restMinutes ranges from 0 to 59. For example, at minute 50 a mark of 10
                        // becomes 70, which leaves 20.
                        if (checkMinutes < currentMinutes) {
                            checkMinutes += 60;
                        }
                        int restMinutes = checkMinutes - currentMinutes;
                        // From 1 to 5 minutes the marker is hue 60 (yellow) and opaque. From 6 to
                        // 45 minutes it is hue 240 (blue) at half alpha. At 0 or 46 to 59 minutes
                        // it is hue 0 (red) and opaque. For example, at minute 50 the marks 52, 10
                        // and 50 give yellow, blue and red.
                        if (0 < restMinutes && restMinutes <= 5) {
                            pokeSource.marker.setIcon(BitmapDescriptorFactory.defaultMarker(60));
                            pokeSource.marker.setAlpha(1.0f);
                        } else if (0 != restMinutes && restMinutes <= 45){
                            pokeSource.marker.setIcon(BitmapDescriptorFactory.defaultMarker(240));
                            pokeSource.marker.setAlpha(0.5f);
                        } else {
                            pokeSource.marker.setIcon(BitmapDescriptorFactory.defaultMarker(0));
                            pokeSource.marker.setAlpha(1.0f);
                        }
                    }
                    mTimer.postDelayed(this, 1000);
                }
            }, 10);
        }
    }

    /**
     * ConnectionCallbacks
     */

    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        // Runs after each connect; without fine location permission, no updates are requested
        // here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * OnConnectionFailedListener
     */

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * LocationListener
     */
    Circle m40Circle;
    /**
     * m40Circle above and m200Circle mark 40 m and 200 m around the last distinct location.
     * onLocationChanged removes and redraws both whenever the position changes.
     */
    Circle m200Circle;
    @Override
    public void onLocationChanged(Location location) {
        // A fix that comes before the map is ready is left to the next one.
        if (mMap == null) return;

        // Circles are redrawn only when latitude or longitude differs from the stored location;
        // the first update always draws them.
        if (mCurrentLocation == null ||
                mCurrentLocation.getLatitude() != location.getLatitude() ||
                mCurrentLocation.getLongitude() != location.getLongitude()) {

            mCurrentLocation = location;

            // Circle をいったん消す
            if (m40Circle != null) {
                m40Circle.remove();
            }
            if (m200Circle != null) {
                m200Circle.remove();
            }

            // 新しい Circle を追加
            LatLng center = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            CircleOptions opt40 = new CircleOptions()
                    .center(center).radius(40).strokeColor(Color.RED).strokeWidth(kCircleStrokeWidth);
            m40Circle = mMap.addCircle(opt40);
            CircleOptions opt200 = new CircleOptions()
                    .center(center).radius(200).strokeColor(Color.BLUE).strokeWidth(kCircleStrokeWidth);
            m200Circle = mMap.addCircle(opt200);
        }

        // In heading-up mode the camera follows every update, even an unchanged one. It keeps the
        // current zoom and uses the bearing from onSensorChanged.
        if (mIsHeadingUp) {
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .bearing(mBearing)
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))
                    .zoom(mMap.getCameraPosition().zoom)
                    .build()));
        }
    }


    /**
     * Location.
     */

    protected void startLocationUpdates() {
        // 権限が許可されてないなら何もしない
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) return;

        // Updates arrive in onLocationChanged at the intervals set in mLocationRequest.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    protected void stopLocationUpdates() {
        // Called from onPause, and only while the client is connected.
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

    /**
     * Map mode.
     */
    Boolean mMarkerDragging = false;

    /**
     * Stroke width shared by the two location circles and the lock circle.
     */
    final float kCircleStrokeWidth = 2.5f;

    /**
     * Replaced by the saved preference in onMapReady; changeMapMode keeps the field and the
     * preference in step.
     */
    Boolean mIsHeadingUp = true;

    /**
     * Persists the mode under HeadingUp, then registers or unregisters the compass sensors.
     * apply() writes the preference asynchronously.
     */
    void changeMapMode(Boolean isHeadingUp) {
        mIsHeadingUp = isHeadingUp;
        SharedPreferences pref = getSharedPreferences(Globals.kPREFNAME, Context.MODE_PRIVATE);
        pref.edit().putBoolean("HeadingUp", mIsHeadingUp).apply();

        if (mIsHeadingUp)
        {
            startHeadingUp();
        } else {
            stopHeadingUp();
        }
    }

    /**
     * SensorEventListener
     */
    private static final float ALPHA = 0.1f;
    /**
     * Smooths sensor readings with ALPHA 0.1: each call moves the stored value a tenth of the way
     * toward the new reading. For example, stored 0 and input 10 give 1.0, then 1.9. The stored
     * array is updated in place and returned.
     */
    private float[] applyLowPassFilter(float[] input, float[] output) {
        if (output != null) {
            for (int i = 0; i < input.length; i++) {
                output[i] = output[i] + ALPHA * (input[i] - output[i]);
            }
        } else {
            // On the first call there is no stored array yet, so the input itself is kept. Callers
            // pass a clone, so the kept array is their own copy.
            output = input;
        }
        return output;
    }

    /**
     * Last bearing given to the camera, in degrees, taken from the azimuth returned by
     * getOrientation.
     */
    float mBearing = 0;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Readings that arrive before the map exists are dropped, filtering included.
        if (mMap == null) {
            return;
        }

        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mGravity = applyLowPassFilter(sensorEvent.values.clone(), mGravity);
        }
        if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mGeomagnetic = applyLowPassFilter(sensorEvent.values.clone(), mGeomagnetic);
        }
        // A heading needs both a gravity reading and a magnetic reading; until each sensor has
        // reported once, nothing is computed.
        if (mGravity != null && mGeomagnetic != null) {
            float r[] = new float[9];
            float i[] = new float[9];
            // When getRotationMatrix returns false, this reading is skipped.
            boolean success = SensorManager.getRotationMatrix(r, i, mGravity, mGeomagnetic);
            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(r, orientation);
                // orientation[0] is the azimuth in radians; converted to degrees, it becomes the
                // camera bearing.
                float newBearing = (float) Math.toDegrees(orientation[0]);
                float diff = Math.abs(mBearing - newBearing);
                // Changes of 1 degree or less are ignored to avoid constant small camera moves.
                // For example, going from 30.5 to 31.2 is ignored, while going from 30.5 to 32.0
                // moves the camera.
                if (diff > 1) {
                    mBearing = newBearing;
                    // The camera keeps its current target and zoom; only the bearing changes.
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .bearing(mBearing)
                            .target(mMap.getCameraPosition().target)
                            .zoom(mMap.getCameraPosition().zoom)
                            .build()));
                }
            }
        }
    }

    /**
     * Sensor.
     */
    Sensor mAccelerometer;
    /**
     * m15Timer and m15TimerStartTime drive the elapsed-time label of the lock circle. mGravity and
     * mGeomagnetic hold the filtered readings and stay null until each sensor first reports.
     */
    Sensor mMagnetometer;
    SensorManager mSensorManager;
    Handler m15Timer;
    long m15TimerStartTime;
    float[] mGravity;
    float[] mGeomagnetic;

    void startHeadingUp() {
        // Both sensors report at SENSOR_DELAY_UI. The my-location button is hidden because the
        // camera already follows the location in this mode.
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_UI);

        if (mMap != null) {
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    void stopHeadingUp() {
        // Unregisters this listener from all sensors, which covers both compass sensors.
        mSensorManager.unregisterListener(this);

        if (mMap != null) {
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
    }

    /**
     * Circle buttons.
     */
    Circle mLockCircle;
    /**
     * Lock, first lost and second lost circles, each drawn by addCircles from its own button; each
     * is null until first drawn.
     */
    Circle mLost1Circle;
    Circle mLost2Circle;

    /**
     * Undoes every circle button: removes the circles, re-enables the buttons, stops the 15-minute
     * count and deletes the stored keys, so restoreCircles brings nothing back.
     */
    public void onClearButtonClick(View view) {
        if (mLockCircle != null) {
            mLockCircle.remove();
        }
        if (mLost1Circle != null) {
            mLost1Circle.remove();
        }
        if (mLost2Circle != null) {
            mLost2Circle.remove();
        }
        findViewById(R.id.lock_button).setEnabled(true);
        findViewById(R.id.lost1_button).setEnabled(true);
        findViewById(R.id.lost2_button).setEnabled(true);

        findViewById(R.id.timer_label).setVisibility(View.INVISIBLE);
        if (m15Timer != null) {
            m15Timer.removeCallbacksAndMessages(null);
            m15Timer = null;
        }

        // Circle を未表示の状態にもどしておく
        SharedPreferences.Editor edit = getSharedPreferences(Globals.kPREFNAME, Context.MODE_PRIVATE).edit();
        edit.remove("15TimerStartTime");
        edit.remove("LockLatitude");
        edit.remove("LockLongitude");
        edit.remove("Lost1Latitude");
        edit.remove("Lost1Longitude");
        edit.remove("Lost2Latitude");
        edit.remove("Lost2Longitude");
        edit.apply();
    }

    /**
     * Shows the label and counts up from m15TimerStartTime. The field is read on each run rather
     * than captured, so restoreCircles can set it just after the count starts.
     */
    void start15Timer() {
        final TextView timerLabel = (TextView) findViewById(R.id.timer_label);
        timerLabel.setVisibility(View.VISIBLE);
        timerLabel.setText("");
        timerLabel.setTextColor(Color.BLACK);

        m15Timer = new Handler();
        m15Timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                long now = new Date().getTime();
                // For example, 125 seconds after the start, the label shows 2:05.
                long elapsedSeconds = (now - m15TimerStartTime) / 1000;
                // After more than 900 seconds the label shows >15:00 in red and the loop stops
                // reposting; at exactly 15:00 it still shows the time and keeps running.
                if (elapsedSeconds > 15 * 60) {
                    timerLabel.setText(">15:00");
                    timerLabel.setTextColor(Color.RED);
                } else {
                    String s = String.format(Locale.getDefault(), "%d:%02d",
                            elapsedSeconds / 60, elapsedSeconds % 60);
                    timerLabel.setText(s);
                    m15Timer.postDelayed(this, 500);
                }
            }
        }, 10);
    }

    /**
     * Redraws each circle whose longitude key is stored, passing save as false so the stored
     * values are not written again.
     */
    void restoreCircles() {
        SharedPreferences pref = getSharedPreferences(Globals.kPREFNAME, Context.MODE_PRIVATE);

        if (pref.contains("LockLongitude")) {
            double latitude = Double.parseDouble(pref.getString("LockLatitude", "0"));
            double longitude = Double.parseDouble(pref.getString("LockLongitude", "0"));
            addCircles(findViewById(R.id.lock_button), new LatLng(latitude, longitude), false);
            // This must come after addCircles, which sets the start time to now. The timer's first
            // run is 10 ms later, so it counts from the stored start instead.
            m15TimerStartTime = pref.getLong("15TimerStartTime", 0);
        }
        if (pref.contains("Lost1Longitude")) {
            double latitude = Double.parseDouble(pref.getString("Lost1Latitude", "0"));
            double longitude = Double.parseDouble(pref.getString("Lost1Longitude", "0"));
            addCircles(findViewById(R.id.lost1_button), new LatLng(latitude, longitude), false);
        }
        if (pref.contains("Lost2Longitude")) {
            double latitude = Double.parseDouble(pref.getString("Lost2Latitude", "0"));
            double longitude = Double.parseDouble(pref.getString("Lost2Longitude", "0"));
            addCircles(findViewById(R.id.lost2_button), new LatLng(latitude, longitude), false);
        }
    }

    /**
     * Draws the circle for the pressed button and disables that button until onClearButtonClick
     * enables it again. The save flag decides whether the center, plus the start time for the lock
     * circle, is written to preferences.
     */
    void addCircles(View view, LatLng center, Boolean save) {
        SharedPreferences.Editor edit = getSharedPreferences(Globals.kPREFNAME, Context.MODE_PRIVATE).edit();

        switch (view.getId()) {
            case R.id.lock_button: {
                // The lock circle is a 200 m green ring, and it starts the 15-minute count from
                // now.
                CircleOptions opt = new CircleOptions()
                        .center(center).radius(200).strokeColor(Color.GREEN).strokeWidth(kCircleStrokeWidth);
                mLockCircle = mMap.addCircle(opt);
                view.setEnabled(false);
                m15TimerStartTime = new Date().getTime();
                start15Timer();
                if (save) {
                    edit.putLong("15TimerStartTime", m15TimerStartTime);
                    edit.putString("LockLatitude", String.valueOf(center.latitude));
                    edit.putString("LockLongitude", String.valueOf(center.longitude));
                }
                break;
            }
            case R.id.lost1_button: {
                // Lost circles are 200 m filled grey discs with no outline, at alpha 76 of 255.
                CircleOptions opt = new CircleOptions()
                        .center(center).radius(200).strokeWidth(0).fillColor(Color.argb(76, 128, 128, 128));
                mLost1Circle = mMap.addCircle(opt);
                view.setEnabled(false);
                if (save) {
                    edit.putString("Lost1Latitude", String.valueOf(center.latitude));
                    edit.putString("Lost1Longitude", String.valueOf(center.longitude));
                }
                break;
            }
            case R.id.lost2_button: {
                CircleOptions opt = new CircleOptions()
                        .center(center).radius(200).strokeWidth(0).fillColor(Color.argb(76, 128, 128, 128));
                mLost2Circle = mMap.addCircle(opt);
                view.setEnabled(false);
                if (save) {
                    edit.putString("Lost2Latitude", String.valueOf(center.latitude));
                    edit.putString("Lost2Longitude", String.valueOf(center.longitude));
                }
                break;
            }
        }
        // All keys from one call are written in a single apply, and only when save is true.
        if (save) {
            edit.apply();
        }
    }

    public void onCircleButtonClick(View view) {
        // Without a known location, the button press is ignored.
        if (mCurrentLocation != null) {
            LatLng center = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            addCircles(view, center, true);
        }
    }

    /**
     * Others
     */

    void updateAddress(PokeSource pokeSource) {
        // Looks up at most one address for the marker's position and joins its lines with
        // newlines, so two lines become line0\nline1. No match, or an IOException, leaves the
        // previous address in place.
        Geocoder geoCoder = new Geocoder(this, Locale.getDefault());
        LatLng latlng = pokeSource.marker.getPosition();
        try {
            List<Address> matches = geoCoder.getFromLocation(latlng.latitude, latlng.longitude, 1);
            if (!matches.isEmpty()) {
                Address address = matches.get(0);
                String addressText = "";
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addressText += address.getAddressLine(i);
                    if (i < address.getMaxAddressLineIndex()) {
                        addressText += "\n";
                    }
                }
                pokeSource.address = addressText;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
