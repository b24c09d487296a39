package com.briverix.wastemanage;

import static com.briverix.wastemanage.TestSupport.alert;
import static com.briverix.wastemanage.TestSupport.calls;
import static com.briverix.wastemanage.TestSupport.pause;
import static com.briverix.wastemanage.TestSupport.pickDate;
import static com.briverix.wastemanage.TestSupport.pickTime;
import static com.briverix.wastemanage.TestSupport.settle;
import static com.briverix.wastemanage.TestSupport.shown;
import static com.briverix.wastemanage.TestSupport.signIn;
import static com.briverix.wastemanage.TestSupport.tapMenuItem;
import static com.briverix.wastemanage.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.briverix.wastemanage.views.RoutePlayback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.ResponseBody;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class RoutePlaybackTest {
    /**
     * RETURNS_MOCKS lets calls such as addPolyline return mocks instead of null, so the screen can
     * keep using what it draws; addMarker is stubbed separately so its result can be verified.
     */
    private final GoogleMap map = mock(GoogleMap.class, RETURNS_MOCKS);
    private final Marker marker = mock(Marker.class);
    /**
     * Static mocks hold for the thread that opened them until closed, which is why release closes
     * both after every test.
     */
    private MockedStatic<BitmapDescriptorFactory> icons;
    private MockedStatic<CameraUpdateFactory> camera;
    private RoutePlayback screen;

    @Before
    public void openWithMapAndDevicePosition() throws Exception {
        icons = mockStatic(BitmapDescriptorFactory.class);
        camera = mockStatic(CameraUpdateFactory.class);
        // Every added marker is this one mock, so titles set after adding are checked on it, not
        // on the MarkerOptions.
        when(map.addMarker(any())).thenReturn(marker);
        signIn("101", "2");
        Context context = RuntimeEnvironment.getApplication();
        // Without the granted permissions and planted fix, the screen has no device position to
        // centre the first camera move on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location device = new Location(LocationManager.GPS_PROVIDER);
        device.setLatitude(18.52);
        device.setLongitude(73.85);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, device);

        screen = Robolectric.buildActivity(RoutePlayback.class).setup().get();
        screen.onMapReady(map);
        Spinner vehicles = screen.findViewById(R.id.spinnerrouteplay);
        waitUntil(() -> vehicles.getAdapter() != null && vehicles.getAdapter().getCount() == 14);
    }

    @After
    public void release() {
        icons.close();
        camera.close();
    }

    private void pickVehicle(int position) {
        ((Spinner) screen.findViewById(R.id.spinnerrouteplay)).setSelection(position);
        // The short pause lets the spinner's selection listener run on the main looper before
        // submit reads the choice.
        pause(50);
    }

    private void submit() {
        screen.findViewById(R.id.btnroutesubmit).performClick();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void submitDrawsTheVehiclesRouteOfTheDay() {
        // Before any submit, the camera is centred on the planted device fix at zoom 10.
        camera.verify(() -> CameraUpdateFactory.newLatLngZoom(new LatLng(18.52, 73.85), 10));
        assertEquals("Select Vehicle", ((Spinner) screen.findViewById(R.id.spinnerrouteplay)).getAdapter().getItem(0));
        pickVehicle(1);
        submit();
        // One polyline joins each pair of neighbouring points, so five calls mean six points came
        // back for the day.
        waitUntil(() -> calls(map, "addPolyline") == 5);

        assertEquals("Distance Covered: 2.80 km", text(R.id.txtDistanceCovered));
        ArgumentCaptor<MarkerOptions> ends = ArgumentCaptor.forClass(MarkerOptions.class);
        // Exactly two markers are added: the first carries the start title in its options, and the
        // second gets its end title through setTitle.
        verify(map, times(2)).addMarker(ends.capture());
        assertEquals("Start Location :Swargate Depot, Pune", ends.getAllValues().get(0).getTitle());
        assertEquals(new LatLng(18.5204, 73.8567), ends.getAllValues().get(1).getPosition());
        verify(marker).setTitle("End Location :Shivaji Nagar, Pune");
        icons.verify(() -> BitmapDescriptorFactory.fromResource(R.drawable.route_start));
        icons.verify(() -> BitmapDescriptorFactory.fromResource(R.drawable.route_end));
        // After drawing, the camera moves to the route at zoom 13, a closer view than the opening
        // one.
        camera.verify(() -> CameraUpdateFactory.newLatLngZoom(new LatLng(18.5204, 73.8567), 13));
    }

    @Test
    public void aVehicleWithNoPointsInTheWindowIsNotFound() {
        pickVehicle(2);
        submit();
        // Vehicle 2 has no points in the default window, so the only sign of the result is this
        // toast.
        waitUntil(() -> "not found".equals(ShadowToast.getTextOfLatestToast()));
        // error replies carry no vehicles or points to read
        screen.onServiceResponse(101, Response.error(500, ResponseBody.create(null, "")));
        screen.onServiceResponse(117, Response.error(500, ResponseBody.create(null, "")));
    }

    @Test
    public void submitRefusesNoVehicleAWindowOverADayAndAnEndBeforeTheStart() {
        // With nothing picked, the vehicle check fires before any date check.
        submit();
        assertEquals("Please select Vehicle", alert());

        pickVehicle(1);
        // Moving only the begin date to yesterday makes the window longer than 24 hours, while the
        // end still follows the start.
        pickDate(screen, R.id.tvroutebegindate, -1);
        submit();
        assertEquals("Time difference can not exceed 24 hours.", alert());

        pickDate(screen, R.id.tvroutebegindate, 0);
        // With the begin today and the end yesterday, the window is under a day long but runs
        // backwards, which gives the second message.
        pickDate(screen, R.id.tvrouteenddate, -1);
        submit();
        assertEquals("From date should be less than To date.", alert());

        pickDate(screen, R.id.tvrouteenddate, 0);
        // Going back to the placeholder brings the vehicle message back, even though the dates are
        // now valid.
        pickVehicle(0);
        submit();
        assertEquals("Please select Vehicle", alert());
    }

    @Test
    public void thePickedTimesAreSentAndANoonHourIsRead() {
        pickVehicle(1);
        pickTime(screen, R.id.tvroutebegintime, 8, 20);
        pickTime(screen, R.id.tvrouteendtime, 12, 30);
        // 12:30 must read back as 12:30, not 00:30, so the noon hour is kept as entered.
        assertEquals("12:30", text(R.id.tvrouteendtime));
        submit();
        // points at 08:20, 08:30, 08:40 and 08:50: three segments
        waitUntil(() -> calls(map, "addPolyline") == 3);
        // The shorter 08:20 to 12:30 window gives a smaller total than the full day's 2.80 km.
        assertEquals("Distance Covered: 2.10 km", text(R.id.txtDistanceCovered));
    }

    @Test
    public void playMovesTheTruckPointByPointPausesKeepsItsPlaceAndStopsOnTheLastPoint() {
        pickVehicle(1);
        submit();
        waitUntil(() -> calls(map, "addPolyline") == 5);
        // Clearing here means later polyline counts include only calls made from playback on.
        clearInvocations(map);

        screen.findViewById(R.id.mapplay).performClick();
        // While playing, the stop button replaces play, and the one-times speed control is marked
        // active.
        assertTrue(shown(screen.findViewById(R.id.mapplay_stop)));
        assertTrue(shown(screen.findViewById(R.id.one_ax_active)));
        waitUntil(() -> text(R.id.current_location).equals("Shankarshet Road, Pune"));
        // Speed and distance are those of the first point that the truck reaches after the start.
        assertEquals("Speed : 24 km/h", text(R.id.current_speed));
        assertEquals("Distance: 0.70 kms", text(R.id.current_distance));
        icons.verify(() -> BitmapDescriptorFactory.fromResource(R.drawable.green_truck_top));

        screen.findViewById(R.id.mapplay_stop).performClick();
        pause(50);
        String pausedAt = text(R.id.current_location);
        // After the pause takes effect, 700 ms of looper time must not move the truck.
        pause(700);
        assertEquals(pausedAt, text(R.id.current_location));
        assertTrue(shown(screen.findViewById(R.id.mapplay)));

        screen.findViewById(R.id.mapplay).performClick();
        // Tapping the four-times control marks it active and drops the one-times mark, so only one
        // speed shows as active.
        screen.findViewById(R.id.four_ax).performClick();
        assertTrue(shown(screen.findViewById(R.id.four_ax_active)));
        assertFalse(shown(screen.findViewById(R.id.four_ax)));
        assertFalse(shown(screen.findViewById(R.id.one_ax_active)));
        waitUntil(() -> text(R.id.current_location).equals("Shivaji Nagar, Pune"));
        // Reaching the last point brings back the play button without another tap.
        waitUntil(() -> shown(screen.findViewById(R.id.mapplay)));
        assertFalse(shown(screen.findViewById(R.id.mapplay_stop)));

        // a speed control still shows after the end; its tick leaves the truck on the last point
        screen.findViewById(R.id.three_ax).performClick();
        pause(500);
        assertEquals("Shivaji Nagar, Pune", text(R.id.current_location));
        assertTrue(shown(screen.findViewById(R.id.mapplay)));
        assertFalse(shown(screen.findViewById(R.id.mapplay_stop)));

        // Submit again starts afresh from the first point
        submit();
        // The count runs from the clearInvocations above, so it takes in calls made during
        // playback as well as the resubmit's own five.
        waitUntil(() -> calls(map, "addPolyline") == 5 + 5);
        screen.findViewById(R.id.mapplay).performClick();
        waitUntil(() -> text(R.id.current_location).equals("Shankarshet Road, Pune"));
        // pausing stops the ticker, which would otherwise tick on into the next test
        screen.findViewById(R.id.mapplay_stop).performClick();
        pause(100);
    }

    @Test
    public void mapTypeTogglesAndTheMenuItemOpensAndClosesTheDrawer() {
        screen.findViewById(R.id.maptype).performClick();
        // The first tap switches to hybrid; the map mock reports type 0 until it is stubbed on the
        // next line.
        verify(map).setMapType(GoogleMap.MAP_TYPE_HYBRID);
        when(map.getMapType()).thenReturn(GoogleMap.MAP_TYPE_HYBRID);
        screen.findViewById(R.id.maptype).performClick();
        // Two calls in all: this tap's switch back to normal plus one made before the first tap.
        verify(map, times(2)).setMapType(GoogleMap.MAP_TYPE_NORMAL);

        DrawerLayout drawer = screen.findViewById(R.id.drawer_route_layout);
        // The end drawer starts open, and each tap on the menu item flips it.
        assertTrue(settle(drawer));
        tapMenuItem(screen);
        assertFalse(settle(drawer));
        tapMenuItem(screen);
        assertTrue(settle(drawer));
    }
}
