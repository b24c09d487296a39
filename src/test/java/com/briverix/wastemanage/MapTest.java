/*
 * Tests the two map screens by calling onMapReady with a mocked GoogleMap and checking what gets
 * drawn. BitmapDescriptorFactory and CameraUpdateFactory are mocked statically for each test and
 * released afterwards, so that icon and camera calls can be counted. Markers are read back by
 * capturing the arguments of addMarker. Each screen is built first and then handed the map by
 * hand, and each test waits on the addMarker count because vehicle data arrives asynchronously.
 */
package com.briverix.wastemanage;

import static com.briverix.wastemanage.TestSupport.calls;
import static com.briverix.wastemanage.TestSupport.rows;
import static com.briverix.wastemanage.TestSupport.signIn;
import static com.briverix.wastemanage.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.briverix.wastemanage.views.LiveStatus;
import com.briverix.wastemanage.views.LocationOnMap;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

/** The map screens, handed a GoogleMap as Play services would hand it. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * RETURNS_MOCKS makes addMarker return a mock Marker instead of null, so the screens can set
     * icons on it.
     */
    private final GoogleMap map = mock(GoogleMap.class, RETURNS_MOCKS);
    private MockedStatic<BitmapDescriptorFactory> icons;
    private MockedStatic<CameraUpdateFactory> camera;

    @Before
    public void handMapsLibraryStatics() throws Exception {
        icons = mockStatic(BitmapDescriptorFactory.class);
        camera = mockStatic(CameraUpdateFactory.class);
        signIn("101", "2");
    }

    @After
    public void release() {
        // Static mocks stay bound to the thread until they are closed, and leaving them open makes
        // the next test's mockStatic fail.
        icons.close();
        camera.close();
    }

    /**
     * Verifies that addMarker ran exactly count times and returns every MarkerOptions it was
     * given, in call order.
     */
    private List<MarkerOptions> markers(int count) {
        ArgumentCaptor<MarkerOptions> drawn = ArgumentCaptor.forClass(MarkerOptions.class);
        verify(map, times(count)).addMarker(drawn.capture());
        return drawn.getAllValues();
    }

    @Test
    public void locationOnMapMarksEachVehicleWithAPositionByItsStatus() {
        // Only create() runs here; the map comes from the direct onMapReady call below.
        LocationOnMap screen = Robolectric.buildActivity(LocationOnMap.class).create().get();
        screen.onMapReady(map);
        // Of the 13 vehicles, 11 get markers; MH12 AB 1006 and MH12 AB 1010 are the two left out,
        // as the title checks below confirm.
        waitUntil(() -> calls(map, "addMarker") == 11);

        List<MarkerOptions> drawn = markers(11);
        MarkerOptions first = drawn.get(0);
        assertEquals("MH12 AB 1001", first.getTitle());
        assertEquals("Shivaji Nagar, Pune", first.getSnippet());
        assertEquals(new LatLng(18.5204, 73.8567), first.getPosition());
        List<String> titles = drawn.stream().map(MarkerOptions::getTitle).collect(Collectors.toList());
        assertFalse(titles.contains("MH12 AB 1006"));
        assertFalse(titles.contains("MH12 AB 1010"));

        // The per-icon counts 3+2+1+2+2+1 make up the 11 markers, so each drawn vehicle gets
        // exactly one status icon.
        int[][] iconCounts = {{R.drawable.marker_moving, 3}, {R.drawable.marker_ignitionon, 2},
                {R.drawable.marker_unreachable, 1}, {R.drawable.marker_stopped, 2},
                {R.drawable.marker_hispeed, 2}, {R.drawable.marker_towed, 1}};
        for (int[] icon : iconCounts) {
            icons.verify(() -> BitmapDescriptorFactory.fromResource(icon[0]), times(icon[1]));
        }
        // There is one newLatLngZoom call at 18.5158, 73.8561 and level 14, while animateCamera
        // runs once per marker, 11 times.
        camera.verify(() -> CameraUpdateFactory.newLatLngZoom(eq(new LatLng(18.5158, 73.8561)), eq(14f)));
        verify(map, times(11)).animateCamera(any());
        // The title counts all 13 vehicles, not only the 11 that were marked, and it ends with a
        // space.
        assertEquals("Location on Map (13) ", screen.getSupportActionBar().getTitle());
    }

    @Test
    public void searchReplacesTheMarkersWithTheMatchingVehicles() {
        LocationOnMap screen = Robolectric.buildActivity(LocationOnMap.class).create().get();
        screen.onMapReady(map);
        waitUntil(() -> calls(map, "addMarker") == 11);
        // Clearing the recorded calls lets the counts below start from zero after the first 11
        // markers.
        clearInvocations(map);

        EditText search = screen.findViewById(R.id.etSearch);
        search.setText("1011");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> calls(map, "addMarker") == 1);
        // A search first clears the map and then draws only the matches, so "1011" gives one
        // marker.
        verify(map).clear();
        assertEquals("MH12 AB 1011", markers(1).get(0).getTitle());
    }

    @Test
    public void tappingARowsLocationShowsThatVehicle() {
        LiveStatus list = Robolectric.buildActivity(LiveStatus.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rvRecycle);
        waitUntil(() -> rows(rows) == 10);
        // A tap on a row's location text starts ShowLocation with that row's extras.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvCurrentLocation).performClick();
        Intent shown = shadowOf(list).getNextStartedActivity();
        assertEquals(ShowLocation.class.getName(), shown.getComponent().getClassName());

        // Building ShowLocation with the captured intent feeds it the same extras the row put in.
        ShowLocation screen = Robolectric.buildActivity(ShowLocation.class, shown).setup().get();
        screen.onMapReady(map);
        MarkerOptions marker = markers(1).get(0);
        // Here the title is the place name, not the vehicle name that the LocationOnMap markers
        // use.
        assertEquals("Shivaji Nagar, Pune", marker.getTitle());
        assertEquals(new LatLng(18.5204, 73.8567), marker.getPosition());
        icons.verify(() -> BitmapDescriptorFactory.fromResource(R.drawable.marker_moving));
        camera.verify(() -> CameraUpdateFactory.newLatLngZoom(new LatLng(18.5204, 73.8567), 14f));
        verify(map, atLeastOnce()).animateCamera(any());
    }
}
