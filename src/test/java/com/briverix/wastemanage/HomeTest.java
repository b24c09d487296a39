/*
 * Checks the home menu end to end: the text and icon of each of the four rows, and the screen that
 * each row opens.
 */
package com.briverix.wastemanage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briverix.wastemanage.views.LiveStatus;
import com.briverix.wastemanage.views.LocationOnMap;
import com.briverix.wastemanage.views.Reports;
import com.briverix.wastemanage.views.RoutePlayback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void menuShowsFourHeadingsWithIconsAndEachTapOpensItsScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView menu = home.findViewById(R.id.rvHome);
        String[] headings = {"Live Status", "Location On Map", "Route Playback", "Missed POI Report"};
        int[] icons = {R.drawable.home_live_status, R.drawable.home_location, R.drawable.home_playback, R.drawable.home_report};
        // The three arrays run in menu order, so index i gives the heading, the icon and the
        // screen of row i.
        Class<?>[] screens = {LiveStatus.class, LocationOnMap.class, RoutePlayback.class, Reports.class};

        assertEquals(4, menu.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            // findViewHolderForAdapterPosition returns null for a row that is not laid out, so
            // this relies on all four rows fitting on screen after setup.
            View row = menu.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(headings[i], ((TextView) row.findViewById(R.id.tvHeading)).getText().toString());
            // getCreatedFromResId tells which drawable resource the icon was made from.
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());
            row.performClick();
            // getNextStartedActivity consumes the intent it returns, so each pass sees only the
            // activity that its own click started.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
