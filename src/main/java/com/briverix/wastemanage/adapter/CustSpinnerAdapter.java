/*
 * Builds a spinner adapter over a list of strings where the first entry is drawn gray in the
 * drop-down, as a hint, and every other entry black. The closed spinner and its drop-down rows
 * both use the spinner_text layout.
 */
package com.briverix.wastemanage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.briverix.wastemanage.R;

import java.util.ArrayList;

public class CustSpinnerAdapter {
    public static ArrayAdapter<String> getAdapter(Context context, ArrayList<String> list) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_text, list ) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                // The spinner_text layout must have a TextView as its root, or this cast throws.
                TextView tv = (TextView) view;
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    // Drop-down rows are recycled, so a view that last showed the gray first entry
                    // must be set back to black here.
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_text);
        return adapter;
    }
}
