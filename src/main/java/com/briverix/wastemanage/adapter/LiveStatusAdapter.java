/*
 * Shows one row per vehicle with its name, time, status, speed, distance and location text, plus a
 * status icon chosen from the status string. Rows are read by position from the list the caller
 * passed in, and that list is kept by reference. Tapping the location text opens ShowLocation with
 * the row's location, latitude, longitude and status as extras under the keys location, lati,
 * longi and status.
 */
package com.briverix.wastemanage.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briverix.wastemanage.R;
import com.briverix.wastemanage.ShowLocation;
import com.briverix.wastemanage.model.LiveStatusModel;

import java.util.ArrayList;

public class LiveStatusAdapter extends RecyclerView.Adapter<LiveStatusAdapter.MyHolder> {

    Context context;

    ArrayList<LiveStatusModel> list;

    public LiveStatusAdapter(Context context, ArrayList<LiveStatusModel> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.set_livestatuslistview, parent, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        holder.tvVehicleName.setText(list.get(position).getVehicleName());
        holder.tvCurrentDateTime.setText(list.get(position).getDataDate());
        holder.tvCurrentStatus.setText(list.get(position).getStatus());
        holder.tvCurrentSpeed.setText(list.get(position).getSpeed());
        holder.tvDistance.setText(list.get(position).getDistance());
        holder.tvCurrentLocation.setText(list.get(position).getLocation());
        // Status strings are matched exactly and case-sensitively, and a null status throws here.
        // An unmatched status sets no background, so a recycled row keeps the previous row's icon.
        // For example, a "Parked" row bound into a view that last held "Moving" still shows the
        // moving icon.
        if (list.get(position).getStatus().equals("Stopped")) {
            holder.ivcurrentstatus.setBackgroundResource(R.drawable.parked);
        } else if (list.get(position).getStatus().equals("Moving")) {
            holder.ivcurrentstatus.setBackgroundResource(R.drawable.moving);
        } else if (list.get(position).getStatus().equals("IgnitionOn")) {
            holder.ivcurrentstatus.setBackgroundResource(R.drawable.ignitionon);
        } else if (list.get(position).getStatus().equals("Unreachable")) {
            holder.ivcurrentstatus.setBackgroundResource(R.drawable.unreachable);
        } else if (list.get(position).getStatus().equals("Hispeed")) {
            holder.ivcurrentstatus.setBackgroundResource(R.drawable.bluedot);
        } else if (list.get(position).getStatus().equals("Towed")) {
            holder.ivcurrentstatus.setBackgroundResource(R.drawable.blackdot);
        }

        // Each bind replaces the listener. When tapped, it reads the row through the position
        // captured at that bind.
        holder.tvCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,ShowLocation.class);
                intent.putExtra("location", list.get(position).getLocation());
                // The receiving screen has to read these extras under the same keys and value
                // types that getLati and getLongi return.
                intent.putExtra("lati", list.get(position).getLati());
                intent.putExtra("longi", list.get(position).getLongi());
                intent.putExtra("status", list.get(position).getStatus());
                context.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the seven views of a set_livestatuslistview row so binding does not repeat the
     * findViewById lookups.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        TextView tvVehicleName,tvCurrentDateTime,tvCurrentStatus,tvCurrentSpeed,tvDistance,tvCurrentLocation;
        ImageView ivcurrentstatus;
        public MyHolder(@NonNull View v) {
            super(v);
            tvVehicleName = v.findViewById(R.id.tvVehicleName);
            tvCurrentDateTime = v.findViewById(R.id.tvCurrentDateTime);
            tvCurrentStatus=v.findViewById(R.id.tvCurrentStatus);
            tvCurrentSpeed = v.findViewById(R.id.tvCurrentSpeed);
            tvDistance = v.findViewById(R.id.tvDistance);
            tvCurrentLocation = v.findViewById(R.id.tvCurrentLocation);
            ivcurrentstatus = v.findViewById(R.id.ivcurrentstatus);
        }
    }
}
