/*
 * Drives the Live Status screen against the service's answers: paging by ten, the status tabs,
 * search and the ward filter by role. Each test signs in customer "101" with a role, opens the
 * screen and waits for the first ten rows before it acts. Every later step waits on the row count,
 * because the answers arrive asynchronously.
 */
package com.briverix.wastemanage;

import static com.briverix.wastemanage.TestSupport.rowText;
import static com.briverix.wastemanage.TestSupport.rows;
import static com.briverix.wastemanage.TestSupport.shown;
import static com.briverix.wastemanage.TestSupport.signIn;
import static com.briverix.wastemanage.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.briverix.wastemanage.views.LiveStatus;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import okhttp3.ResponseBody;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class LiveStatusTest {

    private LiveStatus screen;
    private RecyclerView list;

    /**
     * Waiting for exactly 10 rows makes every test start from the first full page.
     */
    private void open(String role) throws Exception {
        signIn("101", role);
        screen = Robolectric.buildActivity(LiveStatus.class).setup().get();
        list = screen.findViewById(R.id.rvRecycle);
        waitUntil(() -> rows(list) == 10);
    }

    @Test
    public void listsTenRowsAndLoadMoreGrowsByTenUntilAllAreShown() throws Exception {
        open("2");
        assertEquals("MH12 AB 1001", rowText(list, 0, R.id.tvVehicleName));
        // The date part follows today, so the expected time is built from LocalDate.now() plus the
        // fixed 09:15:00.
        assertEquals(LocalDate.now() + " 09:15:00", rowText(list, 0, R.id.tvCurrentDateTime));
        assertEquals("Moving", rowText(list, 0, R.id.tvCurrentStatus));
        assertEquals("32", rowText(list, 0, R.id.tvCurrentSpeed));
        assertEquals("12.4", rowText(list, 0, R.id.tvDistance));
        assertEquals("Shivaji Nagar, Pune", rowText(list, 0, R.id.tvCurrentLocation));
        ImageView icon = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivcurrentstatus);
        // The status icon is the row's background, identified by the drawable it was made from.
        assertEquals(R.drawable.moving, shadowOf(icon.getBackground()).getCreatedFromResId());

        assertTrue(shown(screen.findViewById(R.id.tvLoadMore)));
        screen.findViewById(R.id.tvLoadMore).performClick();
        // There are 13 vehicles in all: one Load More adds the last 3 to the first 10, and after
        // that Load More hides because nothing is left.
        waitUntil(() -> rows(list) == 13);
        assertFalse(shown(screen.findViewById(R.id.tvLoadMore)));

        // an error reply has no rows, and the 13 shown stay
        screen.onServiceResponse(100, Response.error(500, ResponseBody.create(null, "")));
        assertEquals(13, rows(list));
    }

    @Test
    public void eachTabListsOnlyItsStatus() throws Exception {
        open("2");
        TabLayout tabs = screen.findViewById(R.id.tabs);
        String[] statuses = {"Moving", "IgnitionOn", "Unreachable", "Stopped", "Hispeed", "Towed"};
        int[] counts = {3, 2, 2, 3, 2, 1};
        // Tab 0 lists all vehicles and tabs 1 to 6 each list one status; the counts 3+2+2+3+2+1
        // add up to the 13 vehicles.
        for (int tab = 1; tab <= 6; tab++) {
            tabs.getTabAt(tab).select();
            int expected = counts[tab - 1];
            waitUntil(() -> rows(list) == expected);
            for (int i = 0; i < expected; i++) {
                assertEquals(statuses[tab - 1], rowText(list, i, R.id.tvCurrentStatus));
            }
        }
        // Going back to tab 0 brings back the first page of 10, not all 13.
        tabs.getTabAt(0).select();
        waitUntil(() -> rows(list) == 10);
    }

    @Test
    public void searchListsEveryMatchBySearchKeyOrIconAndBlankListsAllAgain() throws Exception {
        open("2");
        EditText search = screen.findViewById(R.id.etSearch);

        // "ab 1012" finds "MH12 AB 1012", so matching ignores case.
        search.setText("ab 1012");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> rows(list) == 1);
        assertEquals("MH12 AB 1012", rowText(list, 0, R.id.tvVehicleName));

        // a search is not paged: all 13 matches come at once
        search.setText("mh12");
        screen.findViewById(R.id.ivSearch).performClick();
        waitUntil(() -> rows(list) == 13);

        // A blank term, even a single space, counts as no search and returns the paged list of 10.
        search.setText(" ");
        screen.findViewById(R.id.ivSearch).performClick();
        waitUntil(() -> rows(list) == 10);
    }

    @Test
    public void wardFilterShowsForRoleOneOrThreeAndPickingAWardReloads() throws Exception {
        open("1");
        Spinner wards = screen.findViewById(R.id.spWards);
        // Role "1" shows the ward bar; the spinner holds the "Select Ward" placeholder plus three
        // wards, four entries in all.
        assertTrue(shown(screen.findViewById(R.id.llWard)));
        waitUntil(() -> wards.getAdapter() != null && wards.getAdapter().getCount() == 4);
        assertEquals("Select Ward", wards.getAdapter().getItem(0));

        // Position 2 is the second real ward, and choosing it reloads the list with that ward's 4
        // vehicles.
        wards.setSelection(2);
        waitUntil(() -> rows(list) == 4);
        assertEquals("MH12 AB 1003", rowText(list, 0, R.id.tvVehicleName));
    }

    @Test
    public void otherRolesSeeNoWardFilter() throws Exception {
        // With role "4" the ward bar stays hidden.
        open("4");
        assertFalse(shown(screen.findViewById(R.id.llWard)));
    }
}
