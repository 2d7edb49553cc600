/*
 * Shows training centres as clustered map markers and narrows them to the state the device is in.
 * Screens pass data through DataService's temporary map: "filterTCs" holds a JSON array of centres
 * to draw, "tcClicked" a JSON centre whose dialog should open, "tcList" the items of a tapped
 * cluster, and "lat", "long" and "filtered" the camera position. Setup runs in order: onCreate
 * asks for the map, onMapReady checks permission and starts location, then handleCMEvents builds
 * the cluster manager, loads all centres unless a filter is pending, and places the camera. Each
 * location fix is reverse-geocoded to a state, whose centres then replace those on the map.
 */
package com.zalratec.disha.locator.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.zalratec.disha.locator.R;
import com.zalratec.disha.locator.model.Area;
import com.zalratec.disha.locator.model.TCInfo;
import com.zalratec.disha.locator.service.DataService;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MapsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Set in onMapReady; permission callbacks and the cluster handlers use it afterwards.
     */
    private GoogleMap mMap;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final Integer MY_LOCATION_PERMISSION_CODE = 1234;
    /**
     * Built at most once by buildGoogleApiClient, with this activity as its connection listener.
     */
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * Stays null until handleCMEvents runs, and reShowMap does nothing while it is null.
     */
    private ClusterManager<TCInfo> cm;
    /**
     * Stays null until getLocationBackup assigns it, so onResume and onPause skip it before the
     * first permission grant.
     */
    private LocationManager lm = null;


    /**
     * Each bringToFront raises its view to the top of its parent's drawing order, keeping the
     * toolbar, filter bar, drawer and navigation view above the map. The map loads asynchronously,
     * and the rest of the setup continues in onMapReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);

        final AppBarLayout filterLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        filterLayout.bringToFront();

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.bringToFront();

        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.bringToFront();
        // The toggle ties the drawer to the toolbar's menu icon, and syncState makes the icon
        // match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onLocationChanged(final Location location) {
        if (location != null) {
            DataService.setMyLocation(
                    location.getLatitude(), location.getLongitude()
            );
            // Only a missing key lets the fix move the stored camera position at once. An empty
            // string left by another screen blocks this write, although the else branch below
            // still writes the position later.
            if (DataService.getTempData().get("filterTCs") == null) {
                DataService.getTempData().put("lat", location.getLatitude());
                DataService.getTempData().put("long", location.getLongitude());
            }
            // The filter pending when the fix arrives is the one that takes priority below.
            final Object filter = DataService.getTempData().get("filterTCs");
            final Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
            // Created on the main thread, so the matching below is posted back there.
            final Handler handler = new Handler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Address> addresses = null;

                    try {
                        // A blocking lookup, so it runs on this thread. On IOException addresses
                        // stays null and nothing below runs.
                        addresses = geocoder.getFromLocation(
                                location.getLatitude(),
                                location.getLongitude(),
                                // Get just a single address.
                                1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    final List<Address> found = addresses;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The state name is matched case-insensitively against DataService's
                            // areas, and the first match wins, so an admin area of "goa" matches
                            // an area named "Goa". No match, or a null admin area, leaves stateId
                            // null.
                            if (found != null && found.size() > 0) {
                                Address address = found.get(0);
                                String state = address.getAdminArea();
                                Integer stateId = null;
                                for (Area area : DataService.getStates(MapsActivity.this)) {
                                    if(area.getName().equalsIgnoreCase(state)){
                                        stateId = area.getId();
                                        break;
                                    }
                                }
                                // A pending non-blank filter wins over the state, so a list chosen
                                // on another screen is not replaced by the centres near the
                                // device. Whitespace alone counts as no filter.
                                if (filter != null && !TextUtils.isEmpty(filter.toString().trim())) {
                                    List<TCInfo> tcs;
                                    TCInfo[] tcInfos;
                                    try {
                                        // Malformed JSON is logged and nothing is drawn, so the
                                        // map keeps whatever it already shows.
                                        tcInfos = new Gson().fromJson(String.valueOf(filter), TCInfo[].class);
                                    } catch (Exception e) {
                                        Fabric.getLogger().e("error", "", e);
                                        return;
                                    }
                                    tcs = Arrays.asList(tcInfos);
                                    reShowMap(tcs);
                                } else {
                                    // Without a filter, the fix becomes the camera position, and
                                    // removing "filtered" makes the next handleCMEvents use zoom
                                    // 10 instead of 7.
                                    DataService.getTempData().put("lat", location.getLatitude());
                                    DataService.getTempData().put("long", location.getLongitude());
                                    DataService.getTempData().remove("filtered");
                                    if (stateId == null) {
                                        // The returned list is not drawn here. The map keeps what
                                        // handleCMEvents loaded.
                                        DataService.getTcs(getApplicationContext());
                                    } else {
                                        List<TCInfo> tcs = DataService.getTCByState(getApplicationContext(), stateId);
                                        // A state with no centres leaves the map as it is and
                                        // leaves "filterTCs" unset.
                                        if (tcs.size() == 0) {
                                            return;
                                        }
                                        // Storing the state's centres as the filter makes later
                                        // fixes take the filter branch and redraw the same set. It
                                        // also makes checkAndUpdateIfTaskDone skip drawing all
                                        // centres.
                                        DataService.getTempData().put("filterTCs", new Gson().toJson(tcs.toArray(new TCInfo[0])));
                                        reShowMap(tcs);
                                    }
                                }
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Provider status and connection callbacks below need no action, because only
     * onLocationChanged acts on location.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The && makes this return only when both fine and coarse permission are missing, so
        // either one is enough to continue.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (lm != null && lm.getBestProvider(new Criteria(), true) != null) {
            // Asks for updates at least 30000 ms and 500 m apart. Before the first permission
            // grant lm is null, and with location switched off there is no provider, so nothing
            // is requested.
            lm.requestLocationUpdates(lm.getBestProvider(new Criteria(), true), 30000, 500, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (lm != null) {
            // onResume asks for the updates again.
            lm.removeUpdates(this);
        }
    }

    /**
     * Applies the hand-offs that other screens leave pending. Both keys are read before either is
     * changed. A clicked centre is decoded, its key is reset to "" so the dialog opens only once,
     * and its dialog is shown. A decode failure returns early, which skips the filter as well and
     * leaves "tcClicked" set.
     */
    private void handleSpecialResumeActivities() {
        String filterTCs = (String) DataService.getTempData().get("filterTCs");
        String tcClicked = (String) DataService.getTempData().get("tcClicked");
        if(tcClicked != null && !tcClicked.isEmpty()) {
            TCInfo tc;
            try {
                tc = new Gson().fromJson(tcClicked, TCInfo.class);
            } catch (Exception e) {
                Fabric.getLogger().e("error while resume", tcClicked, e);
                return;
            }
            if (tc != null) {
                DataService.getTempData().put("tcClicked", "");
                showTcData(tc);
            }
        }
        if (filterTCs != null && !filterTCs.isEmpty()) {
            // Cleared before decoding, so a filter is used up even when its JSON fails to parse,
            // and a later resume does not apply it again.
            DataService.getTempData().put("filterTCs", "");
            TCInfo[] tcInfos;
            try {
                tcInfos = new Gson().fromJson(filterTCs, TCInfo[].class);
            } catch (Exception e) {
                Fabric.getLogger().e("error while resume", "error in reading gson", e);
                return;
            }
            reShowMap(Arrays.asList(tcInfos));
        }
    }

    /**
     * Replaces the markers with the given centres and records the drawn list in DataService.
     */
    private void reShowMap(List<TCInfo> tcs) {
        if(cm == null){
            return;
        }
        List<TCInfo> tcInfos = new ArrayList<>();
        if (!cm.getAlgorithm().getItems().isEmpty()) {
            // Skipped when no centres are held, whether drawn alone, in clusters or not yet drawn.
            cm.clearItems();
        }
        for (int i = 0; i < tcs.size(); i++) {

            TCInfo tcInfo = tcs.get(i);
            LatLng latLng;

            // A centre whose LatLng cannot be built is logged by name and left out, so one bad row
            // does not stop the rest. For example, five centres with one failure give four markers
            // and a stored list of four.
            try {
                latLng = new LatLng(tcInfo.getLatitude(), tcInfo.getLongitude());
            } catch (Exception e) {
                Fabric.getLogger().e("error while rendering map", tcInfo.getName(), e);
                continue;
            }

            tcInfos.add(tcInfo);
        }
        cm.addItems(tcInfos);
        // Clusters are rebuilt for the new items where the camera stands.
        cm.cluster();
        // DataService gets only the centres actually drawn, so its list matches the map.
        DataService.setTrainingCenters(tcInfos);
    }

    private void showTcData(final TCInfo tcInfo) {
        // The dialog shows the centre's name and address. Context.getDrawable exists only from API
        // 21, so older versions load the same background through Resources.
        final Dialog d = new Dialog(MapsActivity.this);
        d.setContentView(R.layout.tc_data);
        ((TextView) d.findViewById(R.id.tcName)).setText(tcInfo.getName());
        ((TextView) d.findViewById(R.id.tcAddress)).setText(tcInfo.getAddress());
        if(Build.VERSION.SDK_INT >= 21){
            d.getWindow().setBackgroundDrawable(
                    getApplicationContext().getDrawable(R.drawable.dialog_rounded));
        }
        else{
            d.getWindow().setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.dialog_rounded));
        }
        d.show();
        // The centre's id is set as the id of the second child view, and the click handler reads
        // it back from there to find which centre to route to.
        LinearLayout directions = (LinearLayout) d.findViewById(R.id.directions);
        ((TextView) directions.getChildAt(1)).setId(tcInfo.getId());
        directions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final LinearLayout directions = (LinearLayout) view;
                // The lookup runs on a worker thread, while the toast is posted through a Handler
                // created here on the main thread.
                ExecutorService executor = Executors.newFixedThreadPool(50);
                final Handler handler = new Handler();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MapsActivity.this, "Opening Google Maps", Toast.LENGTH_LONG).show();
                            }
                        });
                        // The centre is looked up again in the full list from getTcs instead of
                        // using the dialog's object. The id goes through its string form, then
                        // double, then int, so 17 becomes "17", then 17.0, then 17, and is
                        // compared with the stored view id.
                        List<TCInfo> tcs = DataService.getTcs(getApplicationContext());
                        TCInfo tc = null;
                        for (TCInfo tci : tcs) {
                            if ((int) Double.parseDouble(tci.getId().toString()) != directions.getChildAt(1).getId()) continue;
                            tc = tci;
                            break;
                        }
                        // When no centre matches, only the toast appears. Otherwise a maps query
                        // of the form "loc:lat,long" is opened, followed by an upper-cased name
                        // and address label in parentheses, for example "loc:12.5,77.25 (NAME,
                        // Address: ...)".
                        if (tc != null) {
                            String lat = String.valueOf(tc.getLatitude());
                            String longitude = String.valueOf(tc.getLongitude());
                            String data = "http://maps.google.com/maps?q=loc:" + lat + "," + longitude + " (" + tc.getName().toUpperCase() + ", \nAddress: " + tc.getAddress().toUpperCase() + ")";
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse(data));
                            startActivity(intent);
                        }
                    }
                });
                // shutdown still lets the submitted task run, and the pool's threads end once it
                // finishes.
                executor.shutdown();
            }
        });

        d.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


         // Only the sync and study items open screens. Any other item just closes the drawer, and
         // returning true marks the item as selected.
         if (id == R.id.nav_sync) {
            startActivity(new Intent(this, SyncPreferenceActivity.class));
        } else if (id == R.id.nav_study) {
             startActivity(new Intent(this, StudyMaterialActivity.class));
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_LOCATION_PERMISSION_CODE) {
            // Only the first result is checked, which is fine location in the order onMapReady
            // requests. When permission is denied, no fixes arrive and the camera stays where
            // handleCMEvents put it.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        &&
                        ActivityCompat.checkSelfPermission(this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Turns on the map's own-position layer and starts the location updates that drive
                // the state filter.
                mMap.setMyLocationEnabled(true);
                getLocation();
            }
        }
    }


    /**
     * Does nothing unless fine or coarse permission is held. Otherwise it delegates to
     * getLocationBackup.
     */
    private void getLocation() {
        if (
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        &&
                        ActivityCompat.checkSelfPermission(this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED
        ) {
            return;
        }

        getLocationBackup();
    }

    /**
     * Creates lm, which onResume needs, asks it for updates as onResume does, and seeds the
     * position from the last fix of the best enabled provider.
     */
    private void getLocationBackup() {
        Criteria criteria = new Criteria();
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        String provider = lm.getBestProvider(criteria, true);
        if (provider == null) {
            // Location is switched off: no provider is enabled.
            return;
        }
        System.out.println("is provider " + provider
                + " enabled : " + lm.isProviderEnabled(provider));
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The screen may already be resumed, so onResume's request can have been skipped.
        lm.requestLocationUpdates(provider, 30000, 500, this);
        // With no cached fix, the state filter waits for the first update that was requested
        // above.
        Location location = lm.getLastKnownLocation(provider);
        if (location != null) {
            onLocationChanged(location);
        }
    }

    /**
     * The synchronized null check builds the client at most once per activity, registering this
     * activity for connection callbacks and the location API. No connect call is made here.
     */
    synchronized void buildGoogleApiClient() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;


        // getLocation runs before handleCMEvents creates cm. A cached fix handled here stores the
        // camera position at once; its state is matched later, on the main thread, once cm exists.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult. handleCMEvents below runs either
            // way, so centres are drawn even when location is refused.
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    MY_LOCATION_PERMISSION_CODE);
        } else {
            mMap.setMyLocationEnabled(true);
            getLocation();
        }
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(true);

        handleCMEvents();

    }

    private void handleCMEvents() {
        // The cluster manager receives marker taps and camera-idle events, so it can route taps to
        // its listeners and re-cluster after each camera move.
        cm = new ClusterManager<>(this, mMap);
        mMap.setOnMarkerClickListener(cm);
        mMap.setOnCameraIdleListener(cm);
        // The pending filter is read once here, and the same value decides later whether
        // handleSpecialResumeActivities runs.
        String tcs = (String) DataService.getTempData().get("filterTCs");
        if (tcs == null || tcs.isEmpty()) {
            // With no filter pending, all centres load on a worker thread. A timer task with zero
            // delay then waits for them off the main thread, using a Handler created here on the
            // main thread to draw them.
            ExecutorService executor = Executors.newFixedThreadPool(50);
            final Future<List<TCInfo>> future = executor.submit(new Callable<List<TCInfo>>() {
                @Override
                public List<TCInfo> call() throws Exception {
                    return DataService.getTcs(MapsActivity.this);
                }
            });
            executor.shutdown();
            final Handler handler = new Handler();
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    checkAndUpdateIfTaskDone(future, handler);
                    timer.cancel();
                }
            }, 0);

        }
        TCRenderer defaultClusterRenderer = new TCRenderer(this, mMap, cm);

        cm.setRenderer(defaultClusterRenderer);

        cm.setOnClusterItemClickListener(new ClusterManager
                .OnClusterItemClickListener<TCInfo>() {
            @Override
            public boolean onClusterItemClick(final TCInfo item) {
                showTcData(item);
                return true;
            }
        });

        // A cluster tap zooms to fit its centres with 100 px padding. If the camera is already at
        // the map's maximum zoom, the markers cannot separate further, so the cluster's items go
        // to ListingTCActivity through "tcList".
        cm.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<TCInfo>() {
            @Override
            public boolean onClusterClick(Cluster<TCInfo> cluster) {
                LatLngBounds.Builder bld = LatLngBounds.builder();
                for (TCInfo i : cluster.getItems()) {
                    bld.include(i.getPosition());
                }
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bld.build(), 100);
                if(mMap.getMaxZoomLevel() == mMap.getCameraPosition().zoom) {
                    Intent intent = new Intent(MapsActivity.this, ListingTCActivity.class);
                    DataService.getTempData().put("tcList", cluster.getItems());
                    startActivity(intent);
                } else {
                    mMap.animateCamera(cu);
                }
                return true;
            }
        });

        mMap.setOnMarkerClickListener(cm);

        // With no stored position, the camera goes to fixed coordinates at zoom 4, and these are
        // stored so the Double casts below find values.
        if (DataService.getTempData().get("lat") == null || DataService.getTempData().get("long") == null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(20.5937,78.9629), 4));
            DataService.getTempData().put("lat", 20.5937);
            DataService.getTempData().put("long", 78.9629);
        }
        // A list sent from ListingTCActivity sets "filtered", which gives a wider zoom of 7 around
        // its first centre. Otherwise the stored position is shown at zoom 10.
        if (DataService.getTempData().get("filtered") != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng
                    ((Double) DataService.getTempData().get("lat"), (Double) DataService.getTempData().get("long")), 7));
        }else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng
                    ((Double) DataService.getTempData().get("lat"), (Double) DataService.getTempData().get("long")), 10));
        }
        String tcClicked = (String) DataService.getTempData().get("tcClicked");
        // Pending hand-offs are applied only now, after cm exists and the camera is placed.
        if ((tcs != null && !tcs.isEmpty()) || (tcClicked != null && !tcClicked.isEmpty())) {
            handleSpecialResumeActivities();
        }
    }

    /**
     * Runs on the timer thread, where future.get blocks until getTcs returns.
     */
    private void checkAndUpdateIfTaskDone(Future<List<TCInfo>> future, final Handler handler) {
        final List<TCInfo> result = new ArrayList<>();
        try {
            // If loading fails or is interrupted, result stays empty, so the posted reShowMap
            // clears any markers.
            result.addAll(future.get());
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        // The drawing is posted to the main thread, where the cluster manager is used.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A location fix matched meanwhile has drawn its state's centres; they stay.
                Object filter = DataService.getTempData().get("filterTCs");
                if (filter == null || filter.toString().isEmpty()) {
                    reShowMap(result);
                }
            }
        });
    }


    /**
     * Custom marker showing in maps
     */
    private class TCRenderer
            extends DefaultClusterRenderer<TCInfo> {

        public TCRenderer(Context context, GoogleMap map,
                          ClusterManager<TCInfo> clusterManager) {
            super(context, map, clusterManager);
        }

        /**
         * Every single centre is drawn with the approved icon, with its title and snippet taken
         * from the item. Clusters keep the default look.
         */
        @Override
        protected void onBeforeClusterItemRendered(TCInfo item,
                                                   MarkerOptions markerOptions) {

            markerOptions.icon(BitmapDescriptorFactory.
                    fromResource(R.drawable.approved)).title(item.getTitle())
                    .snippet(item.getSnippet());
        }

    }

    /**
     * Opens the search screen. It takes a MenuItem, which is the signature a menu item's click
     * handler needs.
     */
    public void search(MenuItem item) {
        startActivity(new Intent(this, SearchActivity.class));
    }

    /**
     * Only calls the superclass, so a restart does no extra work here.
     */
    @Override
    public void onRestart(){
        super.onRestart();
    }
}
