/*
 * Shows missed-stop report rows and narrows them by bus number. The constructor copies the given
 * list into allItems. filter then empties the shown list, which is the caller's own list object,
 * and refills it from that copy: all items for empty text, otherwise the items whose bus number
 * contains the text, ignoring case. After filtering it sets the visibility of the static
 * Reports.rvPOIReport, so that field must already be assigned.
 */
package com.briverix.wastemanage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briverix.wastemanage.R;
import com.briverix.wastemanage.model.MissedPOIModel;
import com.briverix.wastemanage.views.Reports;

import java.util.ArrayList;

public class MissedPOIAdapter extends RecyclerView.Adapter<MissedPOIAdapter.MyHolder> {
    Context context;
    ArrayList<MissedPOIModel> list;
    /**
     * Copy taken at construction. Items added to the caller's list later never come back through
     * filter.
     */
    ArrayList<MissedPOIModel> allItems = new ArrayList<>();

    public MissedPOIAdapter(Context context, ArrayList<MissedPOIModel> list) {
        this.context = context;
        this.list = list;
        allItems.clear();
        allItems.addAll(list);
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_report_adapter, parent, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        holder.tvCurrentDateTime.setText(list.get(position).getDataDate());
        holder.tvRouteNo.setText(list.get(position).getRouteNo());
        holder.tvBusNo.setText(list.get(position).getBusNo());
        holder.tvStoppages.setText(list.get(position).getTotalPOIS());
        holder.tvMissedStop.setText(list.get(position).getStopMissed());
        holder.tvPnelty.setText(list.get(position).getPenelty());
        holder.tvMisedName.setText(list.get(position).getMissedName());



    }

    public void filter(String charText) {
        // This clears the caller's list as well, because both names refer to the same object.
        list.clear();
        if (charText.isEmpty()) {
            list.addAll(allItems);
        } else {

            // Example: "ab" matches bus numbers "AB12" and "xab" but not "A B".
            charText = charText.toLowerCase();
            for (MissedPOIModel item : allItems) {
                if (item.getBusNo().toLowerCase().contains(charText)) {
                    list.add(item);

                }
            }

        }
        // An empty result hides the whole RecyclerView instead of showing an empty list.
        if (list.size()>0){
            Reports.rvPOIReport.setVisibility(View.VISIBLE);
        }else{
            Reports.rvPOIReport.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is only reused for
        // the same position.
        return position;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        TextView tvCurrentDateTime, tvRouteNo, tvBusNo, tvStoppages, tvMissedStop, tvPnelty;
        LinearLayout llMain;
        TextView tvMisedName;

        public MyHolder(@NonNull View v) {
            super(v);
            tvCurrentDateTime = v.findViewById(R.id.tvCurrentDateTime);
            tvRouteNo = v.findViewById(R.id.tvRouteNo);
            tvBusNo = v.findViewById(R.id.tvBusNo);
            tvStoppages = v.findViewById(R.id.tvStoppages);
            tvMissedStop = v.findViewById(R.id.tvMissedStop);
            tvPnelty = v.findViewById(R.id.tvPnelty);
            llMain = v.findViewById(R.id.llMain);
            tvMisedName=v.findViewById(R.id.tvMisedName);
        }
    }
}
