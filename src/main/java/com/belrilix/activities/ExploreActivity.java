/*
 * Shows a map screen where the user picks a place from fetched categories or from a search field,
 * then either hands navigation to the Google Maps app or draws a route on the map. onCreate wires
 * the views and starts two flows. getPlaces fetches categories from the backend, parses them with
 * Gson and feeds both the horizontal category list and the flat search list. getLocationPermission
 * leads to loading the map and getting a last-known or live location fix. Map and fix arrive
 * asynchronously, and updateLocationUI acts only once both exist, saving the fix under the
 * LOCATION preference that getUrl later reads as the route origin; routes come from the Directions
 * web service through two chained AsyncTasks.
 */
package com.belrilix.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrilix.R;
import com.belrilix.adapters.ExploreCategoryAdapter;
import com.belrilix.adapters.PlaceListAdapter;
import com.belrilix.adapters.PlaceSearchAdapter;
import com.belrilix.interfaces.ItemClickListener;
import com.belrilix.interfaces.RequestDoneInterface;
import com.belrilix.models.Explore;
import com.belrilix.models.ExplorePlace;
import com.belrilix.others.ConnectivityReceiver;
import com.belrilix.others.Helper;
import com.belrilix.others.HttpHandler;
import com.belrilix.others.MapUtilities.CustomMarker;
import com.belrilix.others.MapUtilities.PathParser;
import com.belrilix.others.WWWApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Serves as map callback, connectivity listener and category click listener; the connectivity
 * listener is registered in onResume, and onClick receives taps from the adapter set up in
 * prepareExploreCategoryAdapter.
 */
public class ExploreActivity extends AppCompatActivity implements OnMapReadyCallback, ConnectivityReceiver.ConnectivityReceiverListener, ItemClickListener {
    Boolean connected;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Bundle key under which onSaveInstanceState stores the category list's scroll state, read
     * back in onRestoreInstanceState.
     */
    private static final String M_STATE = "h_state_o";
    /**
     * Scroll state of the horizontal category list, reapplied in onResume when present.
     */
    Parcelable recyclerState;
    Snackbar snackbar;
    private ExploreCategoryAdapter exploreCategoryAdapter;
    /**
     * Categories from the last successful fetch, each holding its places; being static, it is
     * shared by every instance of this activity and replaced on each fetch.
     */
    private static ArrayList<Explore> places;
    RecyclerView recyclerView, placesRecyclerView;
    ProgressBar progressBar;
    /**
     * Set while the GeoLocations request is in flight so getPlaces does not start a second one.
     */
    Boolean fetching = false;
    RelativeLayout placesListView;
    TextView exploreTitle, categoryTitle,destinationDistance,destinationTitle;
    /**
     * Places of all categories in one list, backing the search field's adapter.
     */
    ArrayList<ExplorePlace> explorePlaces;
    AutoCompleteTextView autoCompleteTextView;
    /**
     * Place chosen from the search field or a category list; showStartNav, openGoogleMap and
     * getUrl read it and need it set.
     */
    ExplorePlace destination;
    PlaceSearchAdapter placeSearchAdapter;
    LinearLayout mapSearch;
    RelativeLayout startNav;
    // Tag for getting the fine location permission
    private static final int MY_LOCATION_REQUEST_CODE = 1934;
    private GoogleMap mGoogleMap;
    private Location mLastKnownLocation;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private LocationCallback locationCallback;
    LocationRequest locationRequest;
    LocationSettingsRequest.Builder builder;
    /**
     * Request code for the location settings dialog, matched in onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTING = 7580;
    LocationManager mLocationManager;
    Boolean GPSon = false;
    /**
     * Zoom level passed to newLatLngZoom when the camera centres on the device.
     */
    private static int DEFAULT_ZOOM = 18;

    Boolean mLocationPermissionGranted;
    /**
     * Route origin as "lat,lng", copied from the LOCATION preference by getUrl and split by
     * ParserTask.
     */
    String origin = "";
    private CustomMarker customMarker;
    private Marker marker;
    private MarkerOptions markerOptions;
    /**
     * Maps custom marker keys to map markers; filled only through addMarkerToHashMap.
     */
    private HashMap<CustomMarker, Marker> markersHashMap = new HashMap<>();
    View mapView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore);

        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // Starts false and becomes true only in getLocationPermission or
        // onRequestPermissionsResult once fine location is granted; prepareLocationTracking and
        // getDeviceLocation do nothing until then.
        mLocationPermissionGranted = false;
        recyclerView = findViewById(R.id.recyclerView);
        placesRecyclerView = findViewById(R.id.placesrecyclerView);
        progressBar = findViewById(R.id.progressBar);

        this.recyclerView.setHasFixedSize(true);
        exploreTitle = findViewById(R.id.exploreTitle);
        this.placesRecyclerView.setHasFixedSize(true);
        placesListView = findViewById(R.id.place_list);
        destinationTitle = findViewById(R.id.destination_title);
        destinationDistance = findViewById(R.id.destination_distance);

        // Places scroll vertically; the category list uses the kept layoutManager so its scroll
        // state can be saved and restored.
        placesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.recyclerView.setLayoutManager(layoutManager);

        // Connectivity is read once here because getPlaces below depends on it; later changes
        // arrive through onNetworkConnectionChanged.
        connected = checkConnection();
        places = new ArrayList<>();

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Initial GPS state; while it is false, getLocationPermission also runs the settings
        // check.
        GPSon = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Runs after mFusedLocationProviderClient is set, since a granted permission leads
        // straight to the map request and getDeviceLocation.
        getLocationPermission();
        explorePlaces = new ArrayList<>();
        autoCompleteTextView = findViewById(R.id.search);
        categoryTitle = findViewById(R.id.category_title);
        getPlaces();

        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The picked item comes from the flattened list built in getExplorePlaces, so a
                // search can land on a place from any category.
                destination = (ExplorePlace) adapterView.getItemAtPosition(i);
                autoCompleteTextView.setText(destination.getPointOfInterest());
                hideKeyboard();
                showStartNav();
            }
        });

        mapSearch = findViewById(R.id.map_search);
        startNav = findViewById(R.id.start_nav);
    }


    /**
     * Requests the map and a location fix together; updateLocationUI joins the two, doing its work
     * when whichever arrives second calls it.
     */
    private void prepareLocationTracking() {
        if (mLocationPermissionGranted) {
            showLocation();
            getDeviceLocation();
        }
    }


    /**
     * A missing permission triggers a request, but the map is still requested either way; the
     * layout must hold a SupportMapFragment under R.id.map.
     */
    private void showLocation() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            getLocationPermission();
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Only the first map is kept, so a repeated getMapAsync from showLocation does not restyle
        // it; updateLocationUI runs here in case the location fix came first.
        if (mGoogleMap == null) {
            mGoogleMap = googleMap;
            mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
            updateLocationUI();
        }

    }


    /**
     * Does nothing until both the map and a fix exist. It saves the fix as "lat,lng", e.g.
     * "12.5,-7.25", under LOCATION, turns on the my-location layer with the built-in button and
     * compass hidden, and animates the camera to the fix; any exception is swallowed.
     */
    private void updateLocationUI() {
        if (mGoogleMap == null) {
            return;
        }

        try {
            if (mLastKnownLocation != null) {
                Helper.savePreference(this, "LOCATION", String.valueOf(mLastKnownLocation.getLatitude()) + "," + String.valueOf(mLastKnownLocation.getLongitude()));
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    getLocationPermission();
                } else {
                    mGoogleMap.setMyLocationEnabled(true);
                    mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
                    mGoogleMap.getUiSettings().setCompassEnabled(false);
                    mGoogleMap.getUiSettings().setRotateGesturesEnabled(true);
                    mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);

                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude()), DEFAULT_ZOOM);
                    mGoogleMap.animateCamera(center);

                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Builds a fresh request and asks the settings client whether the device meets it. Success
     * marks GPS on, a resolvable failure opens the system dialog that answers in onActivityResult,
     * and a cancel marks GPS off; an unresolvable failure changes nothing.
     */
    public void checkGPSStatus() {
        buildLocationRequest();
        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                //all locations settings is satisfied
                GPSon = true;
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e instanceof ResolvableApiException) {
                    //location settings is off, show dialog to user to turn on location
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(ExploreActivity.this, REQUEST_CHECK_SETTING);
                    } catch (IntentSender.SendIntentException ex) {
                    }

                }
            }
        });
        task.addOnCanceledListener(this, new OnCanceledListener() {
            @Override
            public void onCanceled() {
                GPSon = false;
            }
        });

    }


    private void startLocationUpdates() {
        // Built once: building again asks for the last location, which starts updates again.
        if (locationRequest == null) {
            buildLocationRequest();
        }
        // Updates go to locationCallback, whose first result stops them again.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // With a null Looper the client delivers callbacks on the calling thread's looper.
            mFusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    /**
     * Uses the search field's window token, so it works whichever view holds focus in this window.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Entry to the location flow: with permission it starts tracking and, if GPS was seen off, the
     * settings check; without it, the system prompt is shown and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void getLocationPermission() {

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
            prepareLocationTracking();
            if (!GPSon) {
                checkGPSStatus();
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_LOCATION_REQUEST_CODE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the fine-location request is handled; a denial leaves mLocationPermissionGranted
        // false, so neither the map nor a fix is requested.
        switch (requestCode) {
            case MY_LOCATION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLocationPermissionGranted = true;
                    // Tracking and the map start right away; when location is off, the settings
                    // check runs as well.
                    prepareLocationTracking();
                    if (!GPSon) {
                        checkGPSStatus();
                    }
                }
                break;
            }
        }

    }

    /**
     * The settings dialog started in checkGPSStatus answers here, under REQUEST_CHECK_SETTING.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHECK_SETTING:
                // A declined dialog leaves GPSon false, so the next getLocationPermission call
                // runs the check again.
                if (resultCode == RESULT_OK) {
                    GPSon = true;
                    prepareLocationTracking();
                }
                break;
        }
    }


    /**
     * Replaces locationCallback and locationRequest on each call, then fetches the last location.
     * The request asks for fixes about every 10000 ms, no faster than every 5000 ms, at balanced
     * accuracy, and the settings builder wraps it for checkGPSStatus.
     */
    public void buildLocationRequest() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Log.d("VSTAR_LO", "VSTAR_" + locationResult.toString());
                if (locationResult == null) {
                    return;
                }
                //get the list of available location
                for (Location location : locationResult.getLocations()) {

                    mLastKnownLocation = location;
                    stopLocationUpdates();
                    updateLocationUI();
                }
            }

        };

        locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        //fetch the lastlocation
        getDeviceLocation();
    }

    /**
     * Uses the cached last location when the client has one; when it is null, live updates start
     * instead. A SecurityException is only logged.
     */
    private void getDeviceLocation() {
        try {
            if (mLocationPermissionGranted) {
                Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
                locationResult.addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            mLastKnownLocation = location;
                            updateLocationUI();
                        } else {
                            startLocationUpdates();
                        }
                    }
                });
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    private void stopLocationUpdates() {
        try {
            // Any exception from the client is swallowed.
            mFusedLocationProviderClient.removeLocationUpdates(locationCallback);
        } catch (Exception e) {
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the category list position captured through onSaveInstanceState and
        // onRestoreInstanceState.
        if (recyclerState != null) {
            layoutManager.onRestoreInstanceState(recyclerState);
        }

        // Registers for connectivity changes, which arrive in onNetworkConnectionChanged.
        WWWApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        recyclerState = layoutManager.onSaveInstanceState();
        state.putParcelable(M_STATE, recyclerState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        if (state != null) {
            recyclerState = state.getParcelable(M_STATE);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        connected = isConnected;
        // Shows or dismisses the connection error snackbar to match the new state.
        showSnack(connected);
        if (connected) {
            // A regained connection restarts the location flow and fetches the places again.
            getLocationPermission();
            getPlaces();
        }
    }

    public boolean checkConnection() {
        return ConnectivityReceiver.isConnected();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(new ConnectivityReceiver());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs connected; when offline it only shows the error snackbar. On a non-empty response the
     * JSON array is parsed into Explore categories, which feed the category list and the flat
     * search list, and the progress bar is hidden on each completion path.
     */
    public void getPlaces() {
        if (connected) {
            HttpHandler httpHandler = new HttpHandler(this);

            if (!fetching) {
                fetching = true;
                progressBar.setVisibility(View.VISIBLE);
                httpHandler.makeGet("GeoLocations/GetGeoLocations", new RequestDoneInterface() {
                    @Override
                    public void onRequestDone(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            Gson gson = new Gson();
                            fetching = false;
                            Type listType = new TypeToken<List<Explore>>() {
                            }.getType();
                            try {
                                // A parse error throws before this assignment, so the old list and
                                // adapters stay in place.
                                places = gson.fromJson(response, listType);
                                prepareExploreCategoryAdapter();
                                getExplorePlaces();
                            } catch (Exception e) {
                                e.printStackTrace();
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                            progressBar.setVisibility(View.INVISIBLE);
                        } else {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }, false);
            }
        } else {
            showSnack(false);
        }
    }

    private void prepareExploreCategoryAdapter() {
        // A new adapter is made per fetch, and this activity receives its taps in onClick.
        exploreCategoryAdapter = new ExploreCategoryAdapter(this, places);
        recyclerView.setAdapter(exploreCategoryAdapter);
        exploreCategoryAdapter.setClickListener(this);
    }

    @Override
    public void onClick(View view, int position) {
        // position indexes the categories from the last fetch. The local places list shadows the
        // static field, so taps in the place list pick from this category's own places.
        Explore explore = places.get(position);
        ArrayList<ExplorePlace> places = explore.getPlaces();
        PlaceListAdapter adapter = new PlaceListAdapter(this, places);
        placesRecyclerView.setAdapter(adapter);
        categoryTitle.setText(explore.getName());

        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                destination = places.get(position);
                showStartNav();
            }
        });

        showPlacesList();

    }

    public void showPlacesList() {
        hideKeyboard();
        placesListView.setVisibility(View.VISIBLE);
    }

    /**
     * Has the View parameter Android requires of a layout android:onClick handler; view is not
     * read, as also in goParent, openGoogleMap and closeStartNav.
     */
    public void hidePlacesList(View view) {
        placesListView.setVisibility(View.INVISIBLE);
    }

    public void goParent(View view) {
        // Starts MainActivity on top; this activity is not finished here.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void getExplorePlaces() {
        // All categories' places are appended in order to one list for the search field. The list
        // is cleared first, so a fetch after a reconnect does not list each place twice.
        explorePlaces.clear();
        for (int i = 0; i < places.size(); i++) {
            explorePlaces.addAll(places.get(i).getPlaces());
        }
        placeSearchAdapter = new PlaceSearchAdapter(this, R.layout.explore_item_model, explorePlaces);
        autoCompleteTextView.setAdapter(placeSearchAdapter);

    }

    private void drawRoutes() {
        // Starts the route download with the URL from getUrl, then asks for the map again; the
        // AsyncTasks finish later and draw on mGoogleMap.
        String url = getUrl();
        FetchDataAsync fetchDataAsync = new FetchDataAsync();
        fetchDataAsync.execute(url);
        showLocation();
    }

    private void showStartNav(){
        // Needs destination set. Fills the start panel with the destination name and the distance
        // as given by the model, and hides the title, category list and place list while the panel
        // shows.
        destinationTitle.setText(destination.getPointOfInterest());
        destinationDistance.setText(destination.getDistance());
        exploreTitle.setVisibility(View.INVISIBLE);
        placesListView.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        startNav.setVisibility(View.VISIBLE);
    }

    public void openGoogleMap(View view) {
        // Asks for turn-by-turn navigation with a google.navigation URI, e.g. q=12.5,-7.25. The
        // intent is limited to the Maps package, so when that app is absent resolveActivity
        // returns null and the snackbar below asks to install it.
        Uri gmmIntentUri = Uri.parse("google.navigation:q="+destination.getLatitude()+","+destination.getLongitude());
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        // Make sure that the activity can be performed
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);
        }  else {
            snackbar = Snackbar.make(findViewById(R.id.main),
                    "Please install Google map", Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.cancelled));
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }

    }

    public void closeStartNav(View view){
        // Undoes showStartNav's hiding of the title and category list; the place list stays
        // hidden.
        exploreTitle.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        startNav.setVisibility(View.INVISIBLE);
    }

    private String getUrl() {

        // Builds a JSON Directions request from the saved LOCATION origin and the destination,
        // giving e.g. origin=12.5,-7.25&destination=12.6,-7.3&sensor=false followed by the key
        // parameter.
        origin = Helper.getPreference(this, "LOCATION");
        // Origin of full_route
        String str_origin = "origin=" + origin;
        String destinationS = this.destination.getLatitude() + "," + this.destination.getLongitude();
        // destination of full_route
        String str_dest = "destination=" + destinationS;
        // Key
        String key = "key=" + getString(R.string.google_api);
        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&sensor=false&" + key;
        // Output format
        String output = "json";
        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
        // The API key is left out of the log
        Log.d("VSTAR", "VSTAR_V:" + str_origin + "&" + str_dest);
        return url;

    }

    /**
     * Downloads the URL passed to execute on a background thread, then hands the body to
     * ParserTask on the main thread.
     */
    private class FetchDataAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String line = "";
            try {
                URL url = new URL(strings[0]);
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.connect();

                StringBuffer stringBuffer = new StringBuffer();
                InputStream inputStream = httpsURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String responseString = null;
                while ((responseString = bufferedReader.readLine()) != null) {
                    stringBuffer.append(responseString);
                }
                // Lines are joined without separators, which JSON parsing tolerates; on any
                // failure line is never assigned, so an empty string goes on to ParserTask.
                line = stringBuffer.toString();
                bufferedReader.close();
            } catch (Exception e) {
                Log.d("Background Task", "vibe_e" + e.toString());
            }
            return line;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ParserTask parserTask = new ParserTask();
            // Invokes the thread for parsing the JSON full_route
            parserTask.execute(s);

        }
    }


    /**
     * Parses the Directions JSON into routes with PathParser in the background, then on the main
     * thread draws a polyline and two markers and fits the camera around origin and destination.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        /**
         * Split when the task is constructed, after getUrl has set origin; index 0 is latitude and
         * index 1 longitude.
         */
        String[] origins = origin.split(",");


        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... strings) {
            JSONObject jObject;
            // Stays null when the JSON or the parse fails; onPostExecute then throws on
            // result.size(), and its catch leaves the map untouched.
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(strings[0]);
                PathParser parser = new PathParser();
                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            List<LatLng> points = null;
            PolylineOptions polyLineOptions = null;

            try {
                // Traversing through all the routes
                for (int i = 0; i < result.size(); i++) {
                    // A new PolylineOptions is made for each route, so the one added after the
                    // loop holds only the last route's points.
                    points = new ArrayList<>();
                    polyLineOptions = new PolylineOptions();

                    List<HashMap<String, String>> path = result.get(i);
                    // Fetching all the points in i-th route, skipping the first two entries
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);
                        if (j == 0) {
                            continue;
                        } else if (j == 1) {
                            continue;
                        }

                        // Each point map must carry "lat" and "lng" strings; a missing or bad
                        // value throws, and the catch below stops all further drawing.
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        points.add(position);
                    }
                    // Adding all the points in the route to LineOptions
                    polyLineOptions.addAll(points);
                    // Line width is 10 px, coloured with map_blue.
                    polyLineOptions.width(10);
                    polyLineOptions.color(ContextCompat.getColor(WWWApplication.getAppContext(), R.color.map_blue));
                }


                // Draws the destination as type 0 and the device origin as type 1; drawMarker
                // picks the icons.
                for (int i = 0; i < 2; i++) {
                    if (i == 0) {
                        drawMarker(new LatLng(Double.parseDouble(destination.getLatitude()), Double.parseDouble(destination.getLongitude())), 0);
                    } else if (i == 1) {
                        drawMarker(new LatLng(Double.parseDouble(origins[0]), Double.parseDouble(origins[1])), 1);
                    }
                }

                mGoogleMap.addPolyline(polyLineOptions);
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(new LatLng(Double.parseDouble(origins[0]), Double.parseDouble(origins[1])));
                builder.include(new LatLng(Double.parseDouble(destination.getLatitude()), Double.parseDouble(destination.getLongitude())));
                // Fits both ends into a box half the screen in each direction with 10 px padding,
                // e.g. 540×960 px on a 1080×1920 screen; needs mGoogleMap set by onMapReady.
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), width / 2, height / 2, 10));


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Type 0 gets icon_location_primary and is kept in marker; type 1 gets icon_destination. Both
     * are centred on the point with anchor 0.5, 0.5, while any other type keeps the default icon
     * and is not stored.
     */
    private void drawMarker(LatLng position, int type) {
        markerOptions = new MarkerOptions();
        markerOptions.position(position);
        if (type == 0) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_primary)).anchor(0.5f, 0.5f);
        } else if (type == 1) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_destination)).anchor(0.5f, 0.5f);
        }

        if (type == 0) {
            marker = mGoogleMap.addMarker(markerOptions);
        } else {
            mGoogleMap.addMarker(markerOptions);
        }
    }

    private void addMarkerToHashMap(CustomMarker customMarker, Marker marker) {
        markersHashMap.put(customMarker, marker);
    }

    public void showSnack(boolean isConnected) {
        // Dismissing is wrapped in try, so a call before any snackbar exists does nothing. When
        // offline, a new indefinite snackbar replaces the field and stays until a later call with
        // true dismisses it.
        if (isConnected) {
            try {
                snackbar.dismiss();
            } catch (Exception e) {

            }
        }
        if (!isConnected) {
            snackbar = Snackbar.make(findViewById(R.id.main),
                    "Internet connection error", Snackbar.LENGTH_INDEFINITE);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.cancelled));
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }
}
