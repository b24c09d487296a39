/*
 * Turns the network off and checks that Live Status, Location On Map and Route Playback each show
 * the "Internet connection not available." alert when they open. It then checks that a tab tap on
 * a Live Status that has loaded nothing raises another alert.
 */
package com.briverix.wastemanage;

import static com.briverix.wastemanage.TestSupport.alert;
import static com.briverix.wastemanage.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.briverix.wastemanage.views.LiveStatus;
import com.briverix.wastemanage.views.LocationOnMap;
import com.briverix.wastemanage.views.RoutePlayback;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @Test
    public void eachScreenSaysWhenItCannotLoadForWantOfANetwork() throws Exception {
        signIn("101", "2");
        Context context = RuntimeEnvironment.getApplication();
        // A null active network is what Constant.isConnectingToInternet reads as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (Class<? extends Activity> screen : List.of(LiveStatus.class, LocationOnMap.class, RoutePlayback.class)) {
            // Keeping the dialog from before each screen lets assertNotSame prove that a new alert
            // appeared, not an old one.
            Object before = ShadowAlertDialog.getLatestAlertDialog();
            Robolectric.buildActivity(screen).setup();
            assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("Internet connection not available.", alert());
        }
        // a tab tapped on a Live Status that has loaded nothing tries again
        LiveStatus live = Robolectric.buildActivity(LiveStatus.class).setup().get();
        // This is checked the same way: the tab tap has to produce a dialog newer than the one
        // shown on opening.
        Object before = ShadowAlertDialog.getLatestAlertDialog();
        ((TabLayout) live.findViewById(R.id.tabs)).getTabAt(1).select();
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }
}
