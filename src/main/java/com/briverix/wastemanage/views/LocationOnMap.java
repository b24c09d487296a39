/*
 * Fetches vehicle positions from the GetMapLiveStatus service for the stored customer id,
 * optionally narrowed by a vehicle search text, and draws one status-coloured marker per vehicle
 * on a Google map. The map arrives asynchronously through onMapReady while the first fetch starts
 * in onCreate, so the two can finish in either order. loadedBeforeMap records a response that came
 * while the map field was still null, and onMapReady then fetches again. Each successful response
 * that finds the map ready clears it before drawing, so old markers do not pile up.
 */
package com.briverix.wastemanage.views;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.briverix.wastemanage.R;
import com.briverix.wastemanage.retrofit.Constant;
import com.briverix.wastemanage.retrofit.PreferenceFile;
import com.briverix.wastemanage.retrofit.Retrofit2;
import com.briverix.wastemanage.retrofit.RetrofitResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class LocationOnMap extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback,
        GoogleMap.OnInfoWindowClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, RetrofitResponse
{
    /**
     * Null until onMapReady stores the map; each drawing step checks it.
     */
    private GoogleMap Map;
    SupportMapFragment mapFragment;
    private Marker marker;
    String latitude = "";
    String longitude = "";
    String location = "";
    private ImageView ivSearch;
    EditText etSearch;

    /**
     * Coordinates of the row being drawn, overwritten for each row; a value of exactly 0.0 in
     * either skips that row's marker.
     */
    double longi, lat;

    // Set when vehicles arrived before the map, which then asks for them again.
    boolean loadedBeforeMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_on_map);


        getSupportActionBar().setTitle("Location on Map");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Asks for the map asynchronously; onMapReady receives it later.
        if (Map == null) {
            mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.Mmap));
            mapFragment.getMapAsync(this);
        }

        etSearch = findViewById(R.id.etSearch);
        ivSearch = findViewById(R.id.ivSearch);

        // The keyboard's search action refetches with the current text; returning false leaves the
        // editor's default handling in place.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                    getLocationOnMap();

                return false;
            }
        });

        // Loads every vehicle on open with an empty searchVeh. The response can arrive before
        // onMapReady; then no markers are drawn until onMapReady loads them again.
        getLocationOnMap();

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocationOnMap();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    private void getLocationOnMap()
    {
        if (Constant.isConnectingToInternet(LocationOnMap.this))
        {
            // Non-empty text is trimmed and URL-encoded into searchVeh; otherwise searchVeh is
            // sent blank.
            if (!etSearch.getText().toString().trim().equals(""))
            {
                Retrofit2 retrofit2 = new Retrofit2(LocationOnMap.this, LocationOnMap.this, 101,"GetMapLiveStatus?id=" + PreferenceFile.getInstance().getPreferenceData(LocationOnMap.this,"custid")
                        + "&searchVeh=" + Uri.encode(etSearch.getText().toString().trim()));
                retrofit2.callService(true);
            }
            else
            {
                Retrofit2 retrofit2 = new Retrofit2(LocationOnMap.this, LocationOnMap.this, 101, "GetMapLiveStatus?id=" + PreferenceFile.getInstance().getPreferenceData(LocationOnMap.this,"custid")+"&searchVeh=");
                retrofit2.callService(true);
            }
        }
        else
            {
                // No request is made offline, so the map keeps whatever markers it already has.
                Constant.alertDialog(LocationOnMap.this,"Internet connection not available.");
            }
    }

    @Override
    public void onMapReady(GoogleMap map) {

        // Only the first map is kept. If a response came before it, loadedBeforeMap is set, so the
        // vehicles are requested again and drawn on this map.
        if (Map == null)
        {
            Map =map;
            if (loadedBeforeMap)
                getLocationOnMap();
        }
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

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
    public void onClick(View v) {

    }

    @Override
    public void onServiceResponse(int requestCode, Response<ResponseBody> data)
    {
        if (data.isSuccessful())
        {
            try
            {
                // Recorded before parsing so onMapReady knows whether to refetch; a response that
                // arrives once the map exists sets it back to false.
                loadedBeforeMap = Map == null;
                if (Map != null) {
                    Map.clear();
                }
                JSONArray jsonArray = new JSONArray(data.body().string());

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    lat = jsonObject.getDouble("Latitude");
                    longi = jsonObject.getDouble("Longitude");
                    location = jsonObject.getString("Location");
                    String vehname = jsonObject.getString("VehName");
                    String vehicleStatus = jsonObject.getString("VehicleStatus");

                    // Rewritten for each row, so the title ends showing the row count, e.g.
                    // "Location on Map (5) " for five rows, counting rows whose markers are
                    // skipped.
                    getSupportActionBar().setTitle("Location on Map (" +(i + 1)+") ");

                    // The map may not be ready yet when the response arrives
                    if ((lat != 0.0) && (longi != 0.0) && Map != null)
                    {
                        // The camera moves to each drawn vehicle in turn at zoom 14, so it settles
                        // on the last row with non-zero coordinates.
                        Map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, longi), 14f));

                        marker = Map.addMarker(new MarkerOptions().position(new LatLng(lat, longi)).title(vehname).snippet(location));

                        // Statuses match ignoring case; an empty or unlisted status keeps the
                        // default marker icon.
                        if (!vehicleStatus.equals(""))
                        {
                            if (vehicleStatus.equalsIgnoreCase("Stopped")) {
                                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_stopped));
                            } else if (vehicleStatus.equalsIgnoreCase("Moving")) {
                                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_moving));
                            } else if (vehicleStatus.equalsIgnoreCase("IgnitionOn")) {
                                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ignitionon));
                            } else if (vehicleStatus.equalsIgnoreCase("Unreachable")) {
                                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_unreachable));
                            } else if (vehicleStatus.equalsIgnoreCase("Hispeed")) {
                                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_hispeed));
                            } else if (vehicleStatus.equalsIgnoreCase("Towed")) {
                                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_towed));
                            }
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                // A malformed row stops the loop, leaving the markers already added for earlier
                // rows.
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
