/*
 * Shows one home menu tile per heading in a RecyclerView and opens a screen when a tile is tapped.
 * Headings and image resource ids are paired by position. The tap handler compares the heading
 * text with four fixed labels to choose the activity, and any other heading does nothing. The item
 * count follows the heading list only.
 */
package com.briverix.wastemanage.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briverix.wastemanage.R;
import com.briverix.wastemanage.model.HeadingModel;
import com.briverix.wastemanage.views.LiveStatus;
import com.briverix.wastemanage.views.LocationOnMap;
import com.briverix.wastemanage.views.Reports;
import com.briverix.wastemanage.views.RoutePlayback;

import java.util.ArrayList;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyHolder> {
    Context context;
    ArrayList<HeadingModel> heading;
    /**
     * Drawable resource ids, read with the same index as heading.
     */
    ArrayList<Integer> images;

    public HomeAdapter(Context context, ArrayList<HeadingModel> heading, ArrayList<Integer> images) {
        this.context = context;
        this.heading = heading;
        this.images = images;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_adapter, parent, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        holder.tvHeading.setText(heading.get(position).getHeading());
        // If images has no entry for this position, the lookup throws and the error is only
        // logged. A recycled tile then keeps the icon it showed before.
        try {
            holder.ivIcon.setImageResource(images.get(position));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A new listener replaces the old one on every bind, and it reads the heading through the
        // position captured at that bind.
        holder.ll_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Matching is exact and case-sensitive, so a heading such as "live status" opens
                // nothing.
                if (heading.get(position).getHeading().equals("Live Status")) {
                    Intent Live = new Intent(context, LiveStatus.class);
                    context.startActivity(Live);
                } else if (heading.get(position).getHeading().equals("Location On Map")) {
                    Intent Map = new Intent(context, LocationOnMap.class);
                    context.startActivity(Map);
                } else if (heading.get(position).getHeading().equals("Route Playback")) {
                    Intent rout = new Intent(context, RoutePlayback.class);
                    context.startActivity(rout);
                } else if (heading.get(position).getHeading().equals("Missed POI Report")) {
                    Intent report = new Intent(context, Reports.class);
                    context.startActivity(report);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Only headings sets the count. An images list shorter than headings reaches the catch
        // above.
        return heading.size();
    }

    /**
     * Keeps the three views of one home_adapter row. ll_layout is the container that takes the
     * tap.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvHeading;
        RelativeLayout ll_layout;

        public MyHolder(View v) {
            super(v);

            ivIcon = v.findViewById(R.id.ivIcon);
            tvHeading = v.findViewById(R.id.tvHeading);
            ll_layout = v.findViewById(R.id.ll_layout);


        }
    }
}
