/*
 * Shows a report of missed collection stops (POIs) for a chosen date range, with totals for all,
 * missed and covered stops and a searchable list of rows. On start it fills the zone spinner, sets
 * both dates to today, asks the backend for the ward list and then for the report, both through
 * Retrofit2, whose replies come back to onServiceResponse under request codes 119 and 118. The
 * date fields, route, zoneType and missedpoiflag are shared fields that the date picker, the two
 * spinner listeners and the click handler set, and that getReportData reads when it builds the
 * query. Users with role 3 or 4 see the ward and zone filters, while other roles always query
 * without them.
 */
package com.briverix.wastemanage.views;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briverix.wastemanage.R;
import com.briverix.wastemanage.adapter.CustSpinnerAdapter;
import com.briverix.wastemanage.adapter.MissedPOIAdapter;
import com.briverix.wastemanage.model.MissedPOIModel;
import com.briverix.wastemanage.model.WardModel;
import com.briverix.wastemanage.retrofit.Constant;
import com.briverix.wastemanage.retrofit.PreferenceFile;
import com.briverix.wastemanage.retrofit.Retrofit2;
import com.briverix.wastemanage.retrofit.RetrofitResponse;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Serves as the single click listener for the date fields, both totals and the submit button, and
 * as the RetrofitResponse receiver for the ward and report requests.
 */
public class Reports extends AppCompatActivity implements View.OnClickListener, RetrofitResponse {
    DatePicker picker;
    private Button btnroutesubmit;
    public static RecyclerView rvPOIReport;
    EditText etSearch;
    private ProgressDialog dialog;
    /**
     * These three counters are reset to zero on each report reply and then summed over every row;
     * coverd is always total minus missed.
     */
    int totalStoppages;
    int coverd;
    int missedStoppages;
    /**
     * Ward name sent as the wards parameter; an empty string is sent when no ward is chosen.
     */
    private String route = "";
    SearchableSpinner spRoute;
    SearchableSpinner spZone;
    ArrayList<String> zoneList = new ArrayList<>();
    /**
     * Zone name sent as the zone parameter, set only by ZoneSpinnerListener.
     */
    private String zoneType = "";
    DrawerLayout drawer_route_layout;
    TextView tvStartDate;
    TextView tvEndDate;
    TextView tvMissedStops;
    TextView tvTotalStops;
    TextView tvCoveredStop;
    /**
     * Both backend dates stay in yyyy-MM-dd form for the query and for validateDate, even when the
     * matching TextView shows dd-MM-yyyy after a pick.
     */
    private String backendStartDate;
    private String backendEndDate;
    ArrayList<MissedPOIModel> list = new ArrayList<>();
    /**
     * routelist holds the ward spinner labels with "Select Ward" at index 0, while wardModels
     * holds the same wards without it, so a spinner position is one more than its wardModels
     * index.
     */
    ArrayList<String> routelist = new ArrayList<>();
    ArrayList<WardModel> wardModels = new ArrayList<>();
    LinearLayout spinners;
    // "1" lists only entries with missed stops, anything else lists all
    public String missedpoiflag = "";
    /**
     * Null until the first successful report reply, then replaced on every reply.
     */
    MissedPOIAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);

        getSupportActionBar().setTitle("Missed POI Report");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
    }

    private void initViews() {
        // The order of these entries is fixed. ZoneSpinnerListener maps positions 1 to 3 to these
        // exact zone names.
        zoneList.add(0,"Select Zone");
        zoneList.add(1,"Central Zone");
        zoneList.add(2,"East Zone");
        zoneList.add(3,"West Zone");
        rvPOIReport = findViewById(R.id.rvPOIReport);
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        spinners = findViewById(R.id.spinners);
        btnroutesubmit = findViewById(R.id.btnroutesubmit);
        tvTotalStops = findViewById(R.id.tvTotalStops);
        tvMissedStops = findViewById(R.id.tvMissedStops);
        tvCoveredStop = findViewById(R.id.tvCoveredStop);
        etSearch = findViewById(R.id.etSearch);
        spZone = findViewById(R.id.spZone);
        spRoute = findViewById(R.id.spRoute);
        tvStartDate = findViewById(R.id.tvStartDate);
        tvEndDate = findViewById(R.id.tvEndDate);
        drawer_route_layout = findViewById(R.id.drawer_route_layout);
        // Both dates start at today, so the first load covers one day. Here the labels show
        // yyyy-MM-dd, unlike the dd-MM-yyyy that the picker writes.
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String formattedDate = simpleDateFormat.format(c.getTime());
        tvStartDate.setText(formattedDate);
        backendStartDate = formattedDate;
        backendEndDate = formattedDate;
        tvEndDate.setText(formattedDate);
        rvPOIReport.setLayoutManager(new LinearLayoutManager(this));
        tvStartDate.setOnClickListener(this);
        tvEndDate.setOnClickListener(this);
        btnroutesubmit.setOnClickListener(this);
        tvMissedStops.setOnClickListener(this);
        tvTotalStops.setOnClickListener(this);
        spZone.setAdapter(CustSpinnerAdapter.getAdapter(this, zoneList));
        spZone.setOnItemSelectedListener(new ZoneSpinnerListener());
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke narrows the current adapter's rows by the typed text. Before the
                // first report arrives there is no adapter yet.
                if (adapter != null)
                    adapter.filter(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The ward request goes out before the report request, and each reply is handled on its
        // own when it arrives.
        getWards();
        // The role is read from stored preferences, and only roles 3 and 4 get the filter spinners
        // shown.
        if(PreferenceFile.getInstance().getPreferenceData(this,"role").equals("3")||PreferenceFile.getInstance().getPreferenceData(this,"role").equals("4")) {
            spinners.setVisibility(View.VISIBLE);
        }
        else
        {
            spinners.setVisibility(View.GONE);
        }
        // The first load skips validateDate, which a range from today to today would pass in any
        // case (23 hours).
        getReportData();
    }


    public void spinWards() {

        // Rebinding the adapter shows the current routelist, with the placeholder first.
        spRoute.setAdapter(CustSpinnerAdapter.getAdapter(this, routelist));
        spRoute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!spRoute.getSelectedItem().equals("Select Ward")) {

                    // Ward and zone filters exclude each other. Resetting the zone spinner to its
                    // placeholder lets ZoneSpinnerListener clear zoneType.
                    spZone.setSelection(0);
                    // The minus one removes the placeholder offset. For example, spinner position
                    // 2 reads wardModels[1], the second ward.
                    route = wardModels.get(spRoute.getSelectedItemPosition() - 1).getWards();
                } else {
                    route = "";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The menu item opens or closes the end-side drawer that holds the filter controls.
        if (id == R.id.action_item_two) {
            if (drawer_route_layout.isDrawerOpen(Gravity.END)) {
                drawer_route_layout.closeDrawer(Gravity.END);
            } else {
                drawer_route_layout.openDrawer(Gravity.END);
            }
            return true;
        }


        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        dialog.hide();

        return true;
    }

    @Override
    public void onClick(View v) {
        // The totals double as toggles. Tapping Missed sets the flag to "1" and tapping Total sets
        // it to "2", which lists every row. Both reload, and the flag stays in force for later
        // submits.
        switch (v.getId()) {
            case R.id.tvStartDate:
                datepicker("1");
                break;

            case R.id.tvEndDate:
                datepicker("2");
                break;
            case R.id.tvTotalStops:
                missedpoiflag="2";
                loadReportIfValid();
                break;

            case R.id.tvMissedStops:
                missedpoiflag="1";
                loadReportIfValid();
                break;
            case R.id.btnroutesubmit:
                drawer_route_layout.closeDrawer(Gravity.END);
                loadReportIfValid();
                break;

        }

    }

    private void datepicker(final String flag) {
        Calendar calendar = Calendar.getInstance();
        // Adding zero years leaves the current moment, which becomes the picker's upper limit so
        // dates after today cannot be chosen.
        calendar.add(Calendar.YEAR, +0);
        Date newDate = calendar.getTime();
        Calendar calendar3 = Calendar.getInstance();
        // The dialog opens on today's date, whatever date was picked before.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int datOfMonth) {
                String m, dt;
                // DatePicker months are zero-based, so month < 9 means a one-digit month that
                // needs a leading zero. Month 2 becomes "03" and month 9 becomes "10".
                if (month < 9)
                    m = "0" + (month + 1);
                else
                    m = String.valueOf(month + 1);

                if (datOfMonth < 10)
                    dt = "0" + datOfMonth;
                else
                    dt = String.valueOf(datOfMonth);

                // Flag "1" writes the start and "2" the end. Picking 5 March 2024 stores
                // "2024-03-05" for the backend and shows "05-03-2024".
                switch (flag) {
                    case "1":
                        backendStartDate = year + "-" + m + "-" + dt;
                        tvStartDate.setText(dt + "-" + m + "-" + year);
                        break;
                    case "2":
                        backendEndDate = year + "-" + m + "-" + dt;
                        tvEndDate.setText(dt + "-" + m + "-" + year);
                        break;
                }

            }
        }, calendar3.get(Calendar.YEAR), calendar3.get(Calendar.MONTH), calendar3.get(Calendar.DAY_OF_MONTH));
        // If setting the limit throws, the picker field is still assigned and the dialog opens
        // without the limit.
        try {
            picker = datePickerDialog.getDatePicker();
            picker.setMaxDate(newDate.getTime());
        } catch (Exception ex) {
            picker = datePickerDialog.getDatePicker();
        }
        datePickerDialog.show();
    }

    /**
     * Accepts a range of at most two calendar days whose start is not after its end: the start is
     * read as 00:00 and the end as 23:59, and the hour count is truncated. Example: 2024-03-01 to
     * 2024-03-02 gives 47 hours and passes, while 2024-03-01 to 2024-03-03 gives 71 and fails. A
     * date that will not parse returns false.
     */
    private boolean validateDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        String date1 = backendStartDate + " 00:00";
        String date2 = backendEndDate + " 23:59";
        try {
            Date startDate = simpleDateFormat.parse(date1);
            Date endDate = simpleDateFormat.parse(date2);
            long difference = endDate.getTime() - startDate.getTime();
            // The value is a count of hours, truncated toward zero, despite the variable's name.
            long dayCount = TimeUnit.MILLISECONDS.toHours(difference);
            Log.e("Difference-->", "" + dayCount);
            // A start one day after the end gives a negative difference and fails. For 2024-03-02
            // to 2024-03-01, 23:59 on the first minus 00:00 on the second is minus one minute.
            if (difference >= 0 && dayCount <= 48) {
                return true;
            }
        } catch (ParseException exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Loads the report when the range passes validateDate, and otherwise says why not.
     */
    private void loadReportIfValid() {
        if (validateDate())
            getReportData();
        else
            Constant.alertDialog(this, "Date difference cannot be more than 2 days.");
    }

    private void getWards() {
        // The ward list request is tagged 119, the code handled by the ward branch of
        // onServiceResponse.
        new Retrofit2(this, this, 119, "BindWards").callService(false);
    }

    private void getReportData() {
        // The progress dialog stays up until the 118 reply arrives.
        dialog.show();
        // Roles 3 and 4 may filter by ward and zone
        if (PreferenceFile.getInstance().getPreferenceData(this, "role").equals("3")||PreferenceFile.getInstance().getPreferenceData(this, "role").equals("4")) {
            // Role 4 sends its custid as groupid too, while role 3 sends an empty groupid.
            if (PreferenceFile.getInstance().getPreferenceData(this, "role").equals("4")) {
                // "%20" is a URL-encoded space, so the start is sent as midnight of
                // backendStartDate and the end as 23:59:51.913 of backendEndDate. route and
                // zoneType are appended as they stand.
                new Retrofit2(this, this, 118, "GetMissedPOIReport?start=" + backendStartDate + "%2000:00:00.000" + "&end=" + backendEndDate + "%2023:59:51.913" + "&custid=" + PreferenceFile.getInstance().getPreferenceData(this, "custid") + "&groupid=" + PreferenceFile.getInstance().getPreferenceData(this, "custid") + "&wards=" + route + "&zone=" + zoneType).callService(false);
            }else
            {
                new Retrofit2(this, this, 118, "GetMissedPOIReport?start=" + backendStartDate + "%2000:00:00.000" + "&end=" + backendEndDate + "%2023:59:51.913" + "&custid=" + PreferenceFile.getInstance().getPreferenceData(this, "custid") + "&groupid=" + "" + "&wards=" + route + "&zone=" + zoneType).callService(false);
            }
        } else {
            // Other roles never see the spinners, and wards and zone are sent empty whatever route
            // and zoneType hold.
            spRoute.setVisibility(View.GONE);
            spZone.setVisibility(View.GONE);
            new Retrofit2(this, this, 118, "GetMissedPOIReport?start=" + backendStartDate + "%2000:00:00.000" + "&end=" + backendEndDate + "%2023:59:51.913" + "&custid=" + PreferenceFile.getInstance().getPreferenceData(this, "custid") + "&groupid=" + "" + "&wards=" + "" + "&zone=" + "").callService(false);
        }
    }

    @Override
    public void onServiceResponse(int requestCode, Response<ResponseBody> response) {
        switch (requestCode) {
            case 118:
                // The dialog is hidden before the success check, so it also goes away when the
                // request fails.
                dialog.hide();
                if (response.isSuccessful()) {
                    try {
                        // The list and counters are cleared before parsing, so a reload replaces
                        // the previous report instead of adding to it.
                        list.clear();
                        totalStoppages=0;
                        coverd=0;
                        missedStoppages=0;
                        JSONArray jsonArray = new JSONArray(response.body().string());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            MissedPOIModel missedPOIModel = new MissedPOIModel();
                            // Flag "1" keeps only rows whose StopMissed is not "0", but the totals
                            // below count every row. Take rows (TotalPOIS 10, StopMissed 0) and
                            // (8, 3): flag "1" lists one row, yet the totals read 18, 3 and 15.
                            if(missedpoiflag.equals("1")) {
                                if(!jsonObject.getString("StopMissed").equals("0")) {
                                    missedPOIModel.setDataDate(jsonObject.getString("DataDate"));
                                    missedPOIModel.setRouteNo(jsonObject.getString("RouteNo"));
                                    missedPOIModel.setBusNo(jsonObject.getString("BusNo"));
                                    missedPOIModel.setTotalPOIS(jsonObject.getString("TotalPOIS"));
                                    missedPOIModel.setStopMissed(jsonObject.getString("StopMissed"));
                                    missedPOIModel.setPenelty(jsonObject.getString("penaltyamt"));
                                    missedPOIModel.setMissedName(jsonObject.getString("missedpoiname"));
                                    list.add(missedPOIModel);
                                }
                            }else
                            {
                                missedPOIModel.setDataDate(jsonObject.getString("DataDate"));
                                missedPOIModel.setRouteNo(jsonObject.getString("RouteNo"));
                                missedPOIModel.setBusNo(jsonObject.getString("BusNo"));
                                missedPOIModel.setTotalPOIS(jsonObject.getString("TotalPOIS"));
                                missedPOIModel.setStopMissed(jsonObject.getString("StopMissed"));
                                missedPOIModel.setPenelty(jsonObject.getString("penaltyamt"));
                                missedPOIModel.setMissedName(jsonObject.getString("missedpoiname"));
                                list.add(missedPOIModel);
                            }
                            // getInt throws JSONException on a non-numeric value. That ends the
                            // loop early, and the totals labels and adapter are left as they were.
                            totalStoppages=totalStoppages+jsonObject.getInt("TotalPOIS");
                            missedStoppages=missedStoppages+jsonObject.getInt("StopMissed");
                        }
                        coverd=totalStoppages-missedStoppages;
                        tvTotalStops.setText("Total: \n"+totalStoppages);
                        tvMissedStops.setText("Missed: \n"+missedStoppages);
                        tvCoveredStop.setText("Covered: \n"+coverd);
                        // A fresh adapter over the rebuilt list is what the search watcher filters
                        // from now on.
                        adapter = new MissedPOIAdapter(this,list);
                        rvPOIReport.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                break;
            case 119:
                if (response.isSuccessful()) {
                    // The placeholder goes back at index 0 of routelist but not into wardModels,
                    // which keeps the offset that the ward spinner listener subtracts.
                    routelist.clear();
                    routelist.add(0, "Select Ward");
                    wardModels.clear();
                    try {
                        JSONArray aryJsonArray = new JSONArray(response.body().string());
                        for (int i = 0; i < aryJsonArray.length(); i++) {
                            JSONObject jsonObject = aryJsonArray.getJSONObject(i);
                            WardModel wardModel = new WardModel();
                            wardModel.setWards(jsonObject.getString("Wards"));
                            routelist.add(jsonObject.getString("Wards"));
                            wardModels.add(wardModel);
                            spinWards();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                break;
        }
    }


    /**
     * Maps zone spinner positions to the names sent as zone. Any position from 1 to 3 also clears
     * the ward filter.
     */
    private class ZoneSpinnerListener implements AdapterView.OnItemSelectedListener {


        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Position 0 clears only the zone and leaves route alone. The ward listener resets
            // this spinner to 0 after a ward is chosen, so the ward it just stored is kept.
            if (i == 0) {
                zoneType = "";
            }
            if (i == 1) {
                // Choosing a zone drops any ward filter and moves the ward spinner back to its
                // placeholder, which this listener's counterpart reads as no ward.
                route ="";

                spRoute.setSelection(0);
                zoneType = "Central Zone";
            }

            if (i == 2) {
                route ="";

                spRoute.setSelection(0);
                zoneType = "East Zone";
            }
            if (i == 3) {
                route ="";

                spRoute.setSelection(0);
                zoneType = "West Zone";
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The progress dialog is dismissed here too, so pressing back also clears it.
        dialog.dismiss();
    }
}
