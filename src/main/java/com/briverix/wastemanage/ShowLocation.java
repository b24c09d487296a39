/*
 * Places one marker for a vehicle passed in through intent extras, picks the marker's icon by
 * status and zooms the camera to it. onCreate only asks the map fragment for the map; reading the
 * extras and all drawing wait until onMapReady receives it.
 */
package com.briverix.wastemanage;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows one vehicle of the Live Status list on the map, from the extras "location", "lati",
 * "longi" and "status" that LiveStatusAdapter puts in.
 */
public class ShowLocation extends AppCompatActivity implements OnMapReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_location);

        getSupportActionBar().setTitle("Show Location");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    /**
     * The action bar's up arrow acts like the back button, and returning true marks the event as
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        Intent intent = getIntent();
        String status = intent.getStringExtra("status");
        // lati and longi arrive as text and are parsed here, so text that is not a number throws
        // NumberFormatException.
        LatLng position = new LatLng(Double.parseDouble(intent.getStringExtra("lati")),
                Double.parseDouble(intent.getStringExtra("longi")));
        // The title is the place name from "location" and the snippet is the status text, so the
        // marker's info window shows both.
        Marker marker = map.addMarker(new MarkerOptions().position(position)
                .title(intent.getStringExtra("location")).snippet(status));
        // The status names are those of the Live Status rows; another keeps the default icon.
        int icon = 0;
        switch (status) {
            case "Stopped": icon = R.drawable.marker_stopped; break;
            case "Moving": icon = R.drawable.marker_moving; break;
            case "IgnitionOn": icon = R.drawable.marker_ignitionon; break;
            case "Unreachable": icon = R.drawable.marker_unreachable; break;
            case "Hispeed": icon = R.drawable.marker_hispeed; break;
            case "Towed": icon = R.drawable.marker_towed; break;
        }
        // Zero remains only when no case matched: for example "Moving" sets marker_moving and
        // setIcon runs, while any other text skips setIcon.
        if (icon != 0) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(icon));
        }
        // The zoom level is fixed at 14 whatever the status is.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 14f));
    }
}
