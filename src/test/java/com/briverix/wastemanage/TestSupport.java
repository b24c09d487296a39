package com.briverix.wastemanage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.mockito.Mockito;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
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

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
