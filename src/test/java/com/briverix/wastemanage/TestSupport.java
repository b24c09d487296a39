package com.briverix.wastemanage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.mockito.Mockito;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import fleet.FleetService;

/** What the tests share: the web-service stand-in, a signed-in customer, and waiting for answers. */
final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stand-in at the base_url setting's port and stores the customer as a sign-in would. */
    static void signIn(String custid, String role) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        FleetService.start(Uri.parse(context.getString(R.string.base_url)).getPort());
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("custid", custid).putString("role", role).commit();
    }

    /** Runs the main looper until the condition holds, failing after about five seconds. */
    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            pause(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets the given time pass on this machine while the main looper runs. */
    static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end);
    }

    /** The text of a view in row `position` of the list, bound as the list binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static String rowText(RecyclerView list, int position, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    static int rows(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    static long calls(Object mock, String method) {
        return Mockito.mockingDetails(mock).getInvocations().stream()
                .filter(call -> call.getMethod().getName().equals(method)).count();
    }

    /** Picks a date some days from today in the date picker that a tap on the label opens. */
    static void pickDate(Activity screen, int label, int daysFromToday) {
        screen.findViewById(label).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    static void pickTime(Activity screen, int label, int hour, int minute) {
        screen.findViewById(label).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the action bar's menu item, as the screens inflate it. */
    static void tapMenuItem(Activity screen) {
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.findItem(R.id.action_item_two));
    }

    /** Lets the drawer's animation run out, and tells whether the end drawer is then open. */
    static boolean settle(DrawerLayout drawer) {
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            pause(10);
        }
        return drawer.isDrawerOpen(Gravity.END);
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
