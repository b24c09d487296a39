/*
 * Builds the launcher's home menu: four headings, each paired by index with an icon, handed to
 * HomeAdapter and shown as a vertical list.
 */
package com.briverix.wastemanage;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briverix.wastemanage.adapter.HomeAdapter;
import com.briverix.wastemanage.model.HeadingModel;

import java.util.ArrayList;

/**
 * The launcher: the home menu, whose headings HomeAdapter opens by their text.
 */
public class HomeActivity extends AppCompatActivity {
    /**
     * HEADINGS and ICONS are parallel, so entry i of one goes with entry i of the other; ICONS
     * needs at least as many entries as HEADINGS, or the loop in onCreate throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] HEADINGS = {"Live Status", "Location On Map", "Route Playback", "Missed POI Report"};
    private static final int[] ICONS = {R.drawable.home_live_status, R.drawable.home_location,
            R.drawable.home_playback, R.drawable.home_report};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        ArrayList<HeadingModel> heading = new ArrayList<>();
        ArrayList<Integer> images = new ArrayList<>();
        for (int i = 0; i < HEADINGS.length; i++) {
            heading.add(new HeadingModel(HEADINGS[i]));
            images.add(ICONS[i]);
        }
        // The layout has to be set before this lookup, or rvHome is not found.
        RecyclerView rvHome = findViewById(R.id.rvHome);
        rvHome.setLayoutManager(new LinearLayoutManager(this));
        rvHome.setAdapter(new HomeAdapter(this, heading, images));
    }
}
