package com.briverix.wastemanage;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fleet.FleetService;

/**
 * Starts the app under Robolectric, its host here: mvn -q test -Dtest=StartApp
 * It does the host's part: starts the web-service stand-in, stores a signed-in customer as the
 * sign-in service would, opens the launcher and prints the home menu it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FleetService.start(Uri.parse(context.getString(R.string.base_url)).getPort());
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("custid", "101").putString("role", "3").commit();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView menu = home.findViewById(R.id.rvHome);
        System.out.println(home.getTitle());
        for (int i = 0; i < menu.getChildCount(); i++) {
            System.out.println("  " + ((TextView) menu.getChildAt(i).findViewById(R.id.tvHeading)).getText());
        }
    }
}
