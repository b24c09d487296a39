/*
 * Drives the Missed POI report screen: the opening totals and rows, the Missed and Total filters,
 * the bus search, the drawer and date range, and the ward and zone spinners shown for role "4".
 * The open helper signs in with a role and waits for the 4 rows of today's report. The submit
 * helper clicks submit and waits for an expected row count. The pick helper selects a spinner
 * entry and then pauses 50 ms before the next step.
 */
package com.briverix.wastemanage;

import static com.briverix.wastemanage.TestSupport.alert;
import static com.briverix.wastemanage.TestSupport.pause;
import static com.briverix.wastemanage.TestSupport.pickDate;
import static com.briverix.wastemanage.TestSupport.rowText;
import static com.briverix.wastemanage.TestSupport.rows;
import static com.briverix.wastemanage.TestSupport.settle;
import static com.briverix.wastemanage.TestSupport.shown;
import static com.briverix.wastemanage.TestSupport.signIn;
import static com.briverix.wastemanage.TestSupport.tapMenuItem;
import static com.briverix.wastemanage.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.briverix.wastemanage.views.Reports;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import okhttp3.ResponseBody;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private Reports screen;
    private RecyclerView list;

    private void open(String role) throws Exception {
        signIn("101", role);
        screen = Robolectric.buildActivity(Reports.class).setup().get();
        list = screen.findViewById(R.id.rvPOIReport);
        // Today's report has 4 rows, so every test that opens normally starts from those.
        waitUntil(() -> rows(list) == 4);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void submit(int expectedRows) {
        screen.findViewById(R.id.btnroutesubmit).performClick();
        waitUntil(() -> rows(list) == expectedRows);
    }

    private void pick(int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        pause(50);
    }

    @Test
    public void opensWithTodaysRowsAndTotals() throws Exception {
        open("2");
        // Covered is total minus missed, 68 minus 5 giving 63, and each label puts a line break
        // after its colon.
        assertEquals("Total: \n68", text(R.id.tvTotalStops));
        assertEquals("Missed: \n5", text(R.id.tvMissedStops));
        assertEquals("Covered: \n63", text(R.id.tvCoveredStop));
        int[] ids = {R.id.tvCurrentDateTime, R.id.tvRouteNo, R.id.tvBusNo, R.id.tvStoppages, R.id.tvMissedStop,
                R.id.tvPnelty, R.id.tvMisedName};
        String[] row = {LocalDate.now().toString(), "R-01", "MH12 AB 1001", "20", "3", "150",
                "Market Yard, Bus Stand, Temple Road"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(row[i], rowText(list, 0, ids[i]));
        }
        // With role "2" the spinners bar is hidden.
        assertFalse(shown(screen.findViewById(R.id.spinners)));
    }

    @Test
    public void missedListsOnlyRowsWithMissedStopsAndTotalListsAllAgain() throws Exception {
        open("2");
        screen.findViewById(R.id.tvMissedStops).performClick();
        // Only 2 of the 4 rows have missed stops; the totals stay as they were, with the Total
        // label still reading 68.
        waitUntil(() -> rows(list) == 2);
        assertEquals("R-03", rowText(list, 1, R.id.tvRouteNo));
        assertEquals("Total: \n68", text(R.id.tvTotalStops));
        screen.findViewById(R.id.tvTotalStops).performClick();
        waitUntil(() -> rows(list) == 4);
    }

    @Test
    public void busSearchNarrowsTheRowsAndHidesTheListWhenNoneMatch() throws Exception {
        open("2");
        EditText search = screen.findViewById(R.id.etSearch);
        search.setText("ab 1003");
        // The bus search filters on each change of text with no wait, and it ignores case: "ab
        // 1003" matches "MH12 AB 1003".
        assertEquals(1, rows(list));
        assertEquals("MH12 AB 1003", rowText(list, 0, R.id.tvBusNo));
        search.setText("KA01");
        // When nothing matches, the list itself is hidden instead of showing zero rows, and
        // clearing the text shows all 4 again.
        assertFalse(shown(list));
        search.setText("");
        assertEquals(4, rows(list));
        assertTrue(shown(list));
    }

    @Test
    public void typingBeforeTheFirstReportAndAnErrorReplyLeaveTheScreenUsable() throws Exception {
        signIn("101", "2");
        // Only create() runs, which leaves the progress dialog up with no rows yet; typing must
        // not break the screen, and an error reply with code 118 handed straight in must close the
        // dialog.
        screen = Robolectric.buildActivity(Reports.class).create().get();
        ((EditText) screen.findViewById(R.id.etSearch)).setText("ab");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.onServiceResponse(118, Response.error(500, ResponseBody.create(null, "")));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theMenuItemTogglesTheDrawerAndSubmitTakesAtMostTwoDays() throws Exception {
        open("2");
        DrawerLayout drawer = screen.findViewById(R.id.drawer_route_layout);
        tapMenuItem(screen);
        // settle reports the drawer open after the first tap and closed after the second.
        assertTrue(settle(drawer));
        tapMenuItem(screen);
        assertFalse(settle(drawer));

        // A start date one day back returns 6 rows, while a start date two days back is refused
        // with the alert and does not reload.
        pickDate(screen, R.id.tvStartDate, -1);
        submit(6);
        pickDate(screen, R.id.tvStartDate, -2);
        screen.findViewById(R.id.btnroutesubmit).performClick();
        assertEquals("Date difference cannot be more than 2 days.", alert());
    }

    @Test
    public void wardAndZoneFiltersExcludeEachOther() throws Exception {
        open("4");
        // Role "4" shows the spinners, and the ward list holds "Select Ward" plus three wards.
        assertTrue(shown(screen.findViewById(R.id.spinners)));
        Spinner wards = screen.findViewById(R.id.spRoute);
        waitUntil(() -> wards.getAdapter() != null && wards.getAdapter().getCount() == 4);
        assertEquals("Select Ward", wards.getAdapter().getItem(0));

        // Zone 3 on its own yields one row, R-08.
        pick(R.id.spZone, 3);
        submit(1);
        assertEquals("R-08", rowText(list, 0, R.id.tvRouteNo));

        // Picking a ward resets the zone to its placeholder and picking a zone resets the ward, so
        // only one filter applies to each submit.
        pick(R.id.spRoute, 1);
        assertEquals(0, ((Spinner) screen.findViewById(R.id.spZone)).getSelectedItemPosition());
        submit(2);

        // Zone 2 picked after ward 1 gives one row, R-03, and the ward is back at 0.
        pick(R.id.spZone, 2);
        assertEquals(0, wards.getSelectedItemPosition());
        submit(1);
        assertEquals("R-03", rowText(list, 0, R.id.tvRouteNo));

        // the placeholder drops the ward picked before it
        pick(R.id.spRoute, 1);
        // Submitting after the placeholder returns the full 4 rows.
        pick(R.id.spRoute, 0);
        submit(4);
    }
}
