/*
 * Plays back a vehicle's recorded route on a Google map for a chosen window of at most 24 hours.
 * At start it asks the server for the customer's vehicles (request 101) and fills the spinner.
 * Submit checks the window, asks for the route points (request 117), parses them into
 * mRoutePlayBackList, and ParserTask draws the whole route in grey with start and end markers.
 * Play starts a ticker thread that, every timersleep milliseconds, runs a MovingCarResult on the
 * UI thread, which paints the next segment black, moves the rotated truck marker and advances
 * indexnew. Speed taps, Stop and a repeated Submit interrupt the ticker and may start a fresh one,
 * so timer, timersleep, indexnew and selectedresult are shared state every handler must keep
 * consistent.
 */
package com.briverix.wastemanage.views;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.briverix.wastemanage.GpsTracker;
import com.briverix.wastemanage.R;
import com.briverix.wastemanage.adapter.CustSpinnerAdapter;
import com.briverix.wastemanage.model.RoutePlayBackList;
import com.briverix.wastemanage.model.RoutePlaybackLocations;
import com.briverix.wastemanage.model.VehicleModel;
import com.briverix.wastemanage.retrofit.Constant;
import com.briverix.wastemanage.retrofit.PreferenceFile;
import com.briverix.wastemanage.retrofit.Retrofit2;
import com.briverix.wastemanage.retrofit.RetrofitResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Serves as its own click listener, map callback and Retrofit2 response target: both requests pass
 * this activity, and onServiceResponse tells the replies apart by request code.
 */
public class RoutePlayback extends AppCompatActivity implements View.OnClickListener,
        OnMapReadyCallback, RetrofitResponse {
    public Spinner spinnerrouteplay;
    Button btnroutesubmit;
    TextView tvroutebegindate, tvrouteenddate, tvrouteendtime, tvroutebegintime;
    /**
     * Spinner labels: index 0 holds the "Select Vehicle" placeholder and index i + 1 the vehicle
     * at vehicleModel index i, the offset the selection listener relies on.
     */
    ArrayList<String> vehicleList = new ArrayList<>();
    ArrayList<VehicleModel> vehicleModel = new ArrayList<>();
    /**
     * Null until onMapReady runs, which happens once the fragment's async map load finishes.
     */
    public GoogleMap mMap;
    private float v;

    private double lat, lng;
    private Handler handler;
    private LatLng startPosition, endPosition;
    private int next;
    private Marker marker;
    private List<LatLng> poliylineList;
    private PolylineOptions polylineOptions, blackpolylineOptions;
    private Polyline blackPolyline, greyPolylinel;
    private String stopPoint;
    private Marker stopmap;
    private ProgressDialog mBar;
    /**
     * Id of the chosen vehicle, sent as tableName in the playback request; null while the
     * placeholder is selected, which Submit reports as "Please select Vehicle".
     */
    private String vehicleId;
    private DrawerLayout mDrawerLayout;
    /**
     * Window bounds in the forms the checks parse and the URL sends: dates as yyyy-MM-dd, times as
     * HH:mm.
     */
    private String backendStartDate, backendEndDate, startTime, endTime;
    /**
     * Points of the loaded route in server order. Submit sets it to null before each request, only
     * a response with at least one point fills it again, and every tick reads it.
     */
    ArrayList<RoutePlayBackList> mRoutePlayBackList;
    int minute, hour, second;
    DatePicker picker;
    ImageView mImgPlayTracking;
    private Switch mStoppagePointSwitch;
    private LinearLayout mDrawerList;
    String bbid;
    ArrayList<RoutePlaybackLocations> trackerData = new ArrayList<>();


    private int index = -1;
    DrawerLayout drawer_route_layout;
    ImageView mImgPlayStop;
    private LinearLayout StatusResult;
    /**
     * Speed last chosen, "1" to "4"; Play reads it to restart at that speed. Null until a speed is
     * tapped or a repeated Submit sets it.
     */
    String selectedresult;

    private TextView OneXActive;
    private TextView TwoXActive;
    private TextView ThreeXActive;
    private TextView FourXActive;
    private TextView OneXDisable;
    private TextView TwoXDisable;
    private TextView ThreeXDisable;
    private TextView FourXDisable;

    private TextView CurrentLocation;
    private TextView CurrentSpeed;
    private TextView CurrentDistance;

    /**
     * Bearings in degrees from 0 up to 360, written by the two bearing helpers; Angle_Bring
     * becomes the truck marker's rotation.
     */
    double Angle_Bring, Angle_Marker_Bring, latitude, longitude;
    LatLng latlng3;


    /**
     * Pause between ticks in milliseconds, kept as text and parsed before every sleep: 500, 400,
     * 350 and 250 for the 1x to 4x labels. At 250 a 40-point route plays in about 10 seconds, at
     * 500 in about 20.
     */
    String timersleep = "250";
    /**
     * Starts at 1 and only returns to 1 on a repeated Submit, so Submit reads any other value as
     * "a playback has run" and resets first.
     */
    int indexnew = 1;
    /**
     * Ticker thread, replaced by each timerworking call and null until the first one.
     */
    Thread timer;
    /**
     * Set to "track" while the ticker plays and back to "run" when playback stops.
     */
    String valueresult = "run";
    /**
     * Set to the list passed in by each ParserTask and MovingCarResult run.
     */
    ArrayList<RoutePlayBackList> routes;
    private TextView txtDistanceCovered;
    /**
     * Last value parsed for each field of a route point. Being fields, they carry over: a point
     * whose field is empty or "null" reuses the value of the point before it, or of an earlier
     * response.
     */
    String mDateTime, mLatitude, mLongitude, mLocation, mSpeed, mDistance, mCumuladistance, moverspeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_playback);
        getSupportActionBar().setTitle("Route Playback");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Views must be found before the vehicle request goes out, because its response fills
        // spinnerrouteplay.
        initViews();
        getAllVehicles();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Finds every view, starts the async map load and sets the default window of today, 00:00 to
     * 23:59, which passes both checks since 23 h 59 min is under 24 hours and start precedes end.
     */
    private void initViews() {
        stopPoint = "0";
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.routemap);
        // onMapReady runs later, so mMap stays null until then.
        mapFragment.getMapAsync(this);
        OneXDisable = findViewById(R.id.one_ax);
        TwoXDisable = findViewById(R.id.two_ax);
        ThreeXDisable = findViewById(R.id.three_ax);
        FourXDisable = findViewById(R.id.four_ax);

        this.drawer_route_layout = findViewById(R.id.drawer_route_layout);
        mStoppagePointSwitch = findViewById(R.id.switch1);
        OneXActive = findViewById(R.id.one_ax_active);
        TwoXActive = findViewById(R.id.two_ax_active);
        ThreeXActive = findViewById(R.id.three_ax_active);
        FourXActive = findViewById(R.id.four_ax_active);
        mImgPlayStop = findViewById(R.id.mapplay_stop);
        txtDistanceCovered = findViewById(R.id.txtDistanceCovered);
        CurrentLocation = findViewById(R.id.current_location);
        StatusResult = findViewById(R.id.show_result);
        mImgPlayTracking = findViewById(R.id.mapplay);
        CurrentSpeed = findViewById(R.id.current_speed);
        CurrentDistance = findViewById(R.id.current_distance);

        mDrawerLayout = findViewById(R.id.drawer_route_layout);
        mDrawerList = findViewById(R.id.right_drawer);
        spinnerrouteplay = findViewById(R.id.spinnerrouteplay);
        btnroutesubmit = findViewById(R.id.btnroutesubmit);
        tvrouteenddate = findViewById(R.id.tvrouteenddate);
        tvroutebegintime = findViewById(R.id.tvroutebegintime);
        tvroutebegindate = findViewById(R.id.tvroutebegindate);
        tvrouteendtime = findViewById(R.id.tvrouteendtime);
        tvroutebegindate.setOnClickListener(this);
        tvrouteenddate.setOnClickListener(this);
        tvroutebegintime.setOnClickListener(this);
        tvrouteendtime.setOnClickListener(this);
        btnroutesubmit.setOnClickListener(this);
        poliylineList = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        // Labels use "MMM dd, yyyy" here but day-month-year digits after a pick; the checks and
        // the request only read the backend fields set next.
        SimpleDateFormat formetter = new SimpleDateFormat("MMM dd, yyyy");
        String presentDate = formetter.format(c.getTime());
        tvroutebegindate.setText(presentDate);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        backendStartDate = formatter.format(c.getTime());
        backendEndDate = formatter.format(c.getTime());
        tvrouteenddate.setText(presentDate);
        // The labels show 12-hour text while startTime and endTime hold the 24-hour values the
        // checks parse; after a pick the labels show HH:mm.
        startTime = "00:00";
        endTime = "23:59";
        tvroutebegintime.setText("12:00AM");
        tvrouteendtime.setText("11:59PM");
        mImgPlayStop.setOnClickListener(this);
        mImgPlayTracking.setOnClickListener(this);
        // The screen opens with the drawer showing, so the form is the first thing seen.
        mDrawerLayout.openDrawer(mDrawerList);
        // Only the disabled speed labels take clicks; the active ones just mark the current speed.
        OneXDisable.setOnClickListener(this);
        TwoXDisable.setOnClickListener(this);
        ThreeXDisable.setOnClickListener(this);
        FourXDisable.setOnClickListener(this);
    }

    /**
     * Installs an adapter over vehicleList and a listener that maps the selected row back to a
     * vehicle id.
     */
    public void spinVehicles() {
        spinnerrouteplay.setAdapter(CustSpinnerAdapter.getAdapter(RoutePlayback.this, vehicleList));
        spinnerrouteplay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Example: position 3 maps to vehicleModel index 2; choosing the placeholder again
                // clears vehicleId.
                if (!spinnerrouteplay.getSelectedItem().equals("Select Vehicle")) {
                    // position 0 is the "Select Vehicle" placeholder
                    vehicleId = vehicleModel.get(spinnerrouteplay.getSelectedItemPosition() - 1).getId();
                } else {
                    vehicleId = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Starts a new ticker thread that sleeps timersleep milliseconds, then posts one
     * MovingCarResult to the UI thread, until interrupted. An interrupt during the sleep throws
     * InterruptedException, which ends the loop; one between sleeps ends it at the next
     * isInterrupted check. The speed handlers interrupt the previous thread first, so only the new
     * one keeps ticking.
     */
    private void timerworking() {
        timer = new Thread() {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(Long.parseLong(timersleep));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // AsyncTask.execute is called on the UI thread, where
                                // onPostExecute then does the map work; each tick passes the
                                // current mRoutePlayBackList.
                                new MovingCarResult().execute(mRoutePlayBackList);
                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        };

        timer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ticker would otherwise keep posting ticks to the views and map of a closed screen.
        if (timer != null) {
            timer.interrupt();
        }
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

        if (id == R.id.action_item_two) {
            if (this.drawer_route_layout.isDrawerOpen(Gravity.END)) {
                this.drawer_route_layout.closeDrawer(Gravity.END);
            } else {
                this.drawer_route_layout.openDrawer(Gravity.END);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tvroutebegindate:
                // Flag "1" writes the start date and "2" the end date.
                datepicker("1");
                break;

            case R.id.tvrouteenddate:
                datepicker("2");
                break;

            case R.id.tvroutebegintime:
                startTime();
                break;

            case R.id.tvrouteendtime:
                endTime();
                break;

            case R.id.btnroutesubmit:
                // indexnew other than 1 means at least one tick has run, so this branch first
                // stops the ticker, rewinds to the first segment, sets 1x and hides the playback
                // controls before checking the new window. The old drawing stays until ParserTask
                // clears the map for the new route.
                if (indexnew != 1) {
                    routes = null;
                    mRoutePlayBackList = null;
                    timer.interrupt();
                    indexnew = 1;
                    selectedresult = String.valueOf(1);
                    mImgPlayStop.setVisibility(View.GONE);
                    StatusResult.setVisibility(View.GONE);
                    mImgPlayTracking.setVisibility(View.VISIBLE);
                    OneXActive.setVisibility(View.GONE);
                    OneXDisable.setVisibility(View.GONE);
                    TwoXActive.setVisibility(View.GONE);
                    ThreeXActive.setVisibility(View.GONE);
                    FourXActive.setVisibility(View.GONE);
                    TwoXDisable.setVisibility(View.GONE);
                    ThreeXDisable.setVisibility(View.GONE);
                    FourXDisable.setVisibility(View.GONE);
                    // Order matters: validateDate limits only the length, so a reversed window
                    // passes it with a negative difference and is caught by validateFromDate.
                    // Example: 10:00 to 09:00 on one day is -1 hour, passes the first check, then
                    // fails the second.
                    if (validateDate()) {
                        if (validateFromDate()) {
                            stopPoint = "0";
                            mImgPlayTracking.setVisibility(View.VISIBLE);
                            if (vehicleId != null) {
                                getRoutePlayback();
                            } else {
                                Constant.alertDialog(this, "Please select Vehicle");
                            }
                        } else {
                            mImgPlayTracking.setVisibility(View.GONE);
                            Constant.alertDialog(this, "From date should be less than To date.");
                        }
                    } else {
                        Log.e("TAG-->", "upper");
                        mImgPlayTracking.setVisibility(View.GONE);
                        Constant.alertDialog(this, "Time difference can not exceed 24 hours.");
                    }
                } else {
                    // First load, or a route loaded but never played: closes the drawer, wipes the
                    // map and drops the old points before checking.
                    mDrawerLayout.closeDrawer(mDrawerList);
                    if (mMap != null) {
                        mMap.clear();
                    }
                    mRoutePlayBackList = null;
                    if (validateDate()) {
                        if (validateFromDate()) {
                            stopPoint = "0";
                            mImgPlayTracking.setVisibility(View.VISIBLE);
                            if (vehicleId != null) {
                                getRoutePlayback();
                            } else {
                                Constant.alertDialog(this, "Please select Vehicle");
                            }
                        } else {
                            mImgPlayTracking.setVisibility(View.GONE);
                            Constant.alertDialog(this, "From date should be less than To date.");
                        }
                    } else {
                        Log.e("TAG-->", "down");
                        mImgPlayTracking.setVisibility(View.GONE);
                        Constant.alertDialog(this, "Time difference can not exceed 24 hours.");
                    }
                }
                break;
            case R.id.one_ax:
                // Each speed label marks itself active, shows the other three as choices and
                // restarts the ticker with its interval, so a tap also resumes playback from
                // indexnew.
                this.valueresult = "track";
                OneXActive.setVisibility(View.VISIBLE);
                OneXDisable.setVisibility(View.GONE);
                TwoXActive.setVisibility(View.GONE);
                ThreeXActive.setVisibility(View.GONE);
                FourXActive.setVisibility(View.GONE);
                TwoXDisable.setVisibility(View.VISIBLE);
                ThreeXDisable.setVisibility(View.VISIBLE);
                FourXDisable.setVisibility(View.VISIBLE);
                selectedresult = "1";
                timer.interrupt();
                timersleep = "500";
                timerworking();
                break;
            case R.id.two_ax:
                this.valueresult = "track";
                OneXActive.setVisibility(View.GONE);
                OneXDisable.setVisibility(View.VISIBLE);
                TwoXActive.setVisibility(View.VISIBLE);
                ThreeXActive.setVisibility(View.GONE);
                FourXActive.setVisibility(View.GONE);
                TwoXDisable.setVisibility(View.GONE);
                ThreeXDisable.setVisibility(View.VISIBLE);
                FourXDisable.setVisibility(View.VISIBLE);
                selectedresult = "2";
                timer.interrupt();
                timersleep = "400";
                timerworking();
                break;
            case R.id.three_ax:
                this.valueresult = "track";
                OneXActive.setVisibility(View.GONE);
                OneXDisable.setVisibility(View.VISIBLE);
                TwoXActive.setVisibility(View.GONE);
                ThreeXActive.setVisibility(View.VISIBLE);
                FourXActive.setVisibility(View.GONE);
                TwoXDisable.setVisibility(View.VISIBLE);
                ThreeXDisable.setVisibility(View.GONE);
                FourXDisable.setVisibility(View.VISIBLE);
                selectedresult = "3";
                timer.interrupt();
                timersleep = "350";
                timerworking();
                break;
            case R.id.four_ax:
                this.valueresult = "track";
                OneXActive.setVisibility(View.GONE);
                OneXDisable.setVisibility(View.VISIBLE);
                TwoXActive.setVisibility(View.GONE);
                ThreeXActive.setVisibility(View.GONE);
                FourXActive.setVisibility(View.VISIBLE);
                TwoXDisable.setVisibility(View.VISIBLE);
                ThreeXDisable.setVisibility(View.VISIBLE);
                FourXDisable.setVisibility(View.GONE);
                selectedresult = "4";
                timer.interrupt();
                timersleep = "250";
                timerworking();
                break;
            case R.id.mapplay_stop:
                // Stop pauses without touching indexnew, so Play later resumes at the same
                // segment; the speed labels stay hidden until Play shows them again.
                mImgPlayStop.setVisibility(View.GONE);
                StatusResult.setVisibility(View.VISIBLE);
                mImgPlayTracking.setVisibility(View.VISIBLE);
                this.valueresult = "run";
                OneXActive.setVisibility(View.GONE);
                OneXDisable.setVisibility(View.GONE);
                TwoXActive.setVisibility(View.GONE);
                ThreeXActive.setVisibility(View.GONE);
                FourXActive.setVisibility(View.GONE);
                TwoXDisable.setVisibility(View.GONE);
                ThreeXDisable.setVisibility(View.GONE);
                FourXDisable.setVisibility(View.GONE);
                timer.interrupt();
                break;
            case R.id.mapplay:
                // With no route loaded, mRoutePlayBackList is null and the size call throws; the
                // catch below only prints the trace.
                try {
                    // Finished route: Play only resets the controls and stops the ticker instead
                    // of replaying. Example: 3 points finish with indexnew 4.
                    if (indexnew == mRoutePlayBackList.size() + 1) {
                        mImgPlayStop.setVisibility(View.GONE);
                        StatusResult.setVisibility(View.VISIBLE);
                        mImgPlayTracking.setVisibility(View.VISIBLE);
                        this.valueresult = "run";
                        OneXActive.setVisibility(View.GONE);
                        OneXDisable.setVisibility(View.GONE);
                        TwoXActive.setVisibility(View.GONE);
                        ThreeXActive.setVisibility(View.GONE);
                        FourXActive.setVisibility(View.GONE);
                        TwoXDisable.setVisibility(View.GONE);
                        ThreeXDisable.setVisibility(View.GONE);
                        FourXDisable.setVisibility(View.GONE);
                        timer.interrupt();
                    } else {
                        // Resumes at the last chosen speed with that speed's label active; with
                        // none matched the final branch plays at 1x.
                        if (selectedresult == "4") {
                            this.valueresult = "track";
                            mImgPlayStop.setVisibility(View.VISIBLE);
                            StatusResult.setVisibility(View.VISIBLE);
                            mImgPlayTracking.setVisibility(View.GONE);
                            OneXActive.setVisibility(View.GONE);
                            OneXDisable.setVisibility(View.VISIBLE);
                            TwoXActive.setVisibility(View.GONE);
                            ThreeXActive.setVisibility(View.GONE);
                            FourXActive.setVisibility(View.VISIBLE);
                            TwoXDisable.setVisibility(View.VISIBLE);
                            ThreeXDisable.setVisibility(View.VISIBLE);
                            FourXDisable.setVisibility(View.GONE);
                            timer.interrupt();
                            timersleep = "250";
                            timerworking();
                        } else if (selectedresult == "3") {
                            this.valueresult = "track";
                            mImgPlayStop.setVisibility(View.VISIBLE);
                            StatusResult.setVisibility(View.VISIBLE);
                            mImgPlayTracking.setVisibility(View.GONE);
                            OneXActive.setVisibility(View.GONE);
                            OneXDisable.setVisibility(View.VISIBLE);
                            TwoXActive.setVisibility(View.GONE);
                            ThreeXActive.setVisibility(View.VISIBLE);
                            FourXActive.setVisibility(View.GONE);
                            TwoXDisable.setVisibility(View.VISIBLE);
                            ThreeXDisable.setVisibility(View.GONE);
                            FourXDisable.setVisibility(View.VISIBLE);
                            timer.interrupt();
                            timersleep = "350";
                            timerworking();
                        } else if (selectedresult == "2") {
                            this.valueresult = "track";
                            mImgPlayStop.setVisibility(View.VISIBLE);
                            StatusResult.setVisibility(View.VISIBLE);
                            mImgPlayTracking.setVisibility(View.GONE);
                            OneXActive.setVisibility(View.GONE);
                            OneXDisable.setVisibility(View.VISIBLE);
                            TwoXActive.setVisibility(View.VISIBLE);
                            ThreeXActive.setVisibility(View.GONE);
                            FourXActive.setVisibility(View.GONE);
                            TwoXDisable.setVisibility(View.GONE);
                            ThreeXDisable.setVisibility(View.VISIBLE);
                            FourXDisable.setVisibility(View.VISIBLE);
                            timer.interrupt();
                            timersleep = "400";
                            timerworking();
                        } else if (selectedresult == "1") {
                            this.valueresult = "track";
                            mImgPlayStop.setVisibility(View.VISIBLE);
                            StatusResult.setVisibility(View.VISIBLE);
                            mImgPlayTracking.setVisibility(View.GONE);
                            OneXActive.setVisibility(View.VISIBLE);
                            OneXDisable.setVisibility(View.GONE);
                            TwoXActive.setVisibility(View.GONE);
                            ThreeXActive.setVisibility(View.GONE);
                            FourXActive.setVisibility(View.GONE);
                            TwoXDisable.setVisibility(View.VISIBLE);
                            ThreeXDisable.setVisibility(View.VISIBLE);
                            FourXDisable.setVisibility(View.VISIBLE);
                            timer.interrupt();
                            timersleep = "500";
                            timerworking();
                        } else {
                            this.valueresult = "track";
                            mImgPlayStop.setVisibility(View.VISIBLE);
                            StatusResult.setVisibility(View.VISIBLE);
                            mImgPlayTracking.setVisibility(View.GONE);
                            OneXActive.setVisibility(View.VISIBLE);
                            OneXDisable.setVisibility(View.GONE);
                            TwoXActive.setVisibility(View.GONE);
                            ThreeXActive.setVisibility(View.GONE);
                            FourXActive.setVisibility(View.GONE);
                            TwoXDisable.setVisibility(View.VISIBLE);
                            ThreeXDisable.setVisibility(View.VISIBLE);
                            FourXDisable.setVisibility(View.VISIBLE);
                            timersleep = "500";
                            timerworking();
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    /**
     * Requires the start to be strictly before the end, so an identical start and end fail. A
     * parse failure also returns false.
     */
    private boolean validateFromDate() {
        String currentDate = backendStartDate + " " + startTime;
        String endDate = backendEndDate + " " + endTime;
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm", Locale.ENGLISH);
        Date initialDate = null;
        Date finalDate = null;
        try {
            initialDate = dateFormat.parse(currentDate);
            finalDate = dateFormat.parse(endDate);
            if (initialDate.getTime() < finalDate.getTime()) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Measures the window length only. toHours truncates, so 24 h 59 min counts as 24 and passes,
     * while 25 h fails; negative lengths also pass here. A parse failure returns false, which
     * Submit reports with the 24-hour message.
     */
    private boolean validateDate() {
        String currentDate = backendStartDate + " " + startTime;
        String endDate = backendEndDate + " " + endTime;
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm", Locale.ENGLISH);
        Date initialDate = null;
        Date finalDate = null;
        try {
            initialDate = dateFormat.parse(currentDate);
            finalDate = dateFormat.parse(endDate);
            // in milliseconds
            long diff = finalDate.getTime() - initialDate.getTime();
            long diffHours = TimeUnit.MILLISECONDS.toHours(diff);
            Log.e("Difference-->", diffHours + "");
            if (diffHours <= 24) {
                return true;
            } else {
                return false;

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        if (mMap != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
                    mMap.setMyLocationEnabled(true);
                    // The 110-pixel bottom padding moves the map's own controls and centre up by
                    // that much.
                    mMap.setPadding(0, 0, 0, 110);
                }
            }
        }

        GpsTracker gpsTracker = new GpsTracker(RoutePlayback.this);
        if (gpsTracker.canGetLocation()) {
            double latitude = gpsTracker.getLatitude();
            double longitude = gpsTracker.getLongitude();

            if (mMap != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(latitude, longitude), 10));
            }
        }
        // The map-type button flips between hybrid and normal; any type other than hybrid switches
        // to hybrid.
        findViewById(R.id.maptype).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
            }
        });
    }


    /**
     * Shows a date dialog opening on today with future days blocked; flag "1" sets the start date
     * and "2" the end date, each in its backend field and its label.
     */
    private void datepicker(final String flag) {
        final Calendar cal1 = Calendar.getInstance();
        cal1.add(Calendar.YEAR, 0);
        // current is the present moment, used as the picker's latest allowed date.
        Date current = cal1.getTime();
        Calendar newCalendar = Calendar.getInstance();
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String month = null, day = null;
                // monthOfYear is 0-based, so values 0 to 8 (January to September) get a leading
                // zero after adding 1: 2 becomes "03", while 10 becomes "11".
                if (monthOfYear < 9) {
                    month = "0" + (monthOfYear + 1);
                } else {
                    month = String.valueOf(monthOfYear + 1);
                }
                if (dayOfMonth < 10) {
                    day = "0" + dayOfMonth;
                } else {
                    day = String.valueOf(dayOfMonth);
                }
                if (flag.equals("1")) {
                    // The backend field is yyyy-MM-dd for the checks and the URL, while the label
                    // shows day-month-year: the 7th of March of year Y gives "Y-03-07" and
                    // "07-03-Y".
                    backendStartDate = String.valueOf(year) + "-" + month + "-" + day;
                    tvroutebegindate.setText(day + "-" + month + "-" + String.valueOf(year));
                }
                if (flag.equals("2")) {
                    backendEndDate = String.valueOf(year) + "-" + month + "-" + day;
                    tvrouteenddate.setText(day + "-" + month + "-" + String.valueOf(year));
                }

            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        // If setting the maximum throws, the dialog still shows, only without the limit.
        try {
            picker = datePickerDialog.getDatePicker();
            picker.setMaxDate(current.getTime());

        } catch (Exception e) {
            picker = datePickerDialog.getDatePicker();

        }
        datePickerDialog.show();

    }

    /**
     * The picked time becomes the startTime that the checks and the request use, as HH:mm, and
     * the label shows it. hour and minute start at 0, so the picker opens at 00:00.
     */
    private void startTime() {
        new TimePickerDialog(RoutePlayback.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                startTime = String.format(Locale.ENGLISH, "%02d:%02d", hour, minute);
                tvroutebegintime.setText(startTime);
            }
        }, hour, minute, true).show();
    }

    /**
     * Same as startTime, for endTime and its label.
     */
    private void endTime() {
        new TimePickerDialog(RoutePlayback.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                endTime = String.format(Locale.ENGLISH, "%02d:%02d", hour, minute);
                tvrouteendtime.setText(endTime);
            }
        }, hour, minute, true).show();
    }

    /**
     * Asks for the customer's vehicles with request code 101, using the id stored in preferences
     * under "custid"; the reply arrives at onServiceResponse.
     */
    private void getAllVehicles() {
        if (Constant.isInternetAvailable(RoutePlayback.this)) {
            String url = "GetMapLiveStatus?id=" + PreferenceFile.getInstance().getPreferenceData(this, "custid");
            new Retrofit2(RoutePlayback.this, RoutePlayback.this,
                    101, url).
                    callService(false);
        } else {
            // Without a connection no request is sent and the spinner gets no items.
            Constant.alertDialog(RoutePlayback.this, "Internet connection not available.");
        }
    }

    /**
     * Builds the playback query with vehicleId as tableName and each bound as date, %20 (an
     * encoded space), time and ":00" seconds. Example: startTime "08:30" gives "...%2008:30:00".
     * Request code 117 routes the reply to the route parser.
     */
    private void getRoutePlayback() {
        if (Constant.isConnectingToInternet(this)) {
            String commonUrl = "GetPlayBackDataResult?tableName=" + vehicleId + "&fromDate=" +
                    backendStartDate + "%20" + startTime + ":00&toDate=" + backendEndDate + "%20" +
                    endTime + ":00";
            new Retrofit2(RoutePlayback.this, RoutePlayback.this,
                    117, commonUrl).
                    callService(true);
        } else {
            Constant.alertDialog(RoutePlayback.this, "Internet connection not available.");
        }
    }

    @Override
    public void onServiceResponse(int requestCode, Response<ResponseBody> response) {
        switch (requestCode) {
            case 101:
                // An error response has no body to read.
                if (!response.isSuccessful()) break;
                try {
                    // The names are rebuilt with the placeholder first, matching the one-row
                    // offset the selection listener expects.
                    vehicleList.clear();
                    vehicleList.add(0, "Select Vehicle");
                    JSONArray jsonArray = new JSONArray(response.body().string());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject vehicleObject = jsonArray.getJSONObject(i);
                        VehicleModel vehicleModel1 = new VehicleModel();
                        vehicleModel1.setId(vehicleObject.getString("BoxId"));
                        vehicleModel1.setName(vehicleObject.getString("VehName"));
                        vehicleList.add(vehicleObject.getString("VehName"));
                        vehicleModel.add(vehicleModel1);
                        // spinVehicles runs once per vehicle, reinstalling the adapter each time;
                        // an empty array leaves the spinner without an adapter.
                        spinVehicles();
                    }
                } catch (JSONException | IOException e) {
                }
                break;

            case 117:
                if (!response.isSuccessful()) break;
                try {
                    trackerData.clear();
                    JSONObject commonJsonObject = new JSONObject(response.body().string());
                    JSONArray routeDataList = commonJsonObject.getJSONArray("RouteDataList");
                    // DistanceTravelled is shown as sent, before checking whether any points came
                    // back.
                    String distanceTravelled = commonJsonObject.getString("DistanceTravelled");
                    txtDistanceCovered.setText("Distance Covered: " + distanceTravelled);
                    // With no points only a toast appears, and mRoutePlayBackList stays null from
                    // Submit, so Play has nothing to run.
                    if (routeDataList.length() > 0) {
                        mRoutePlayBackList = new ArrayList<RoutePlayBackList>();
                        for (int i = 0; i < routeDataList.length(); i++) {
                            JSONObject routePoint = routeDataList.getJSONObject(i);
                            // A field is copied only when its text is non-empty and not "null"
                            // (org.json gives "null" for a JSON null); otherwise the previous
                            // point's value is kept. A missing key makes getString throw
                            // JSONException, which stops parsing before startTracking and leaves
                            // the points added so far in mRoutePlayBackList.
                            if (!TextUtils.isEmpty(routePoint.getString("dDate")) && !routePoint.getString("dDate").equalsIgnoreCase("null")
                                    && routePoint.getString("dDate") != null && !routePoint.getString("dDate").isEmpty()) {
                                mDateTime = routePoint.get("dDate").toString();
                            }
                            if (!TextUtils.isEmpty(routePoint.getString("Latitude")) && !routePoint.getString("Latitude").equalsIgnoreCase("null")
                                    && routePoint.getString("Latitude") != null && !routePoint.getString("Latitude").isEmpty()) {
                                mLatitude = routePoint.get("Latitude").toString();
                            }
                            if (!TextUtils.isEmpty(routePoint.getString("Longitude")) && !routePoint.getString("Longitude").equalsIgnoreCase("null")
                                    && routePoint.getString("Longitude") != null && !routePoint.getString("Longitude").isEmpty()) {
                                mLongitude = routePoint.get("Longitude").toString();
                            }
                            if (!TextUtils.isEmpty(routePoint.getString("Location")) && !routePoint.getString("Location").equalsIgnoreCase("null")
                                    && routePoint.getString("Location") != null && !routePoint.getString("Location").isEmpty()) {
                                mLocation = routePoint.get("Location").toString();
                            }
                            if (!TextUtils.isEmpty(routePoint.getString("speed")) && !routePoint.getString("speed").equalsIgnoreCase("null")
                                    && routePoint.getString("speed") != null && !routePoint.getString("speed").isEmpty()) {
                                mSpeed = routePoint.get("speed").toString();
                            }
                            if (!TextUtils.isEmpty(routePoint.getString("distance")) && !routePoint.getString("distance").equalsIgnoreCase("null")
                                    && routePoint.getString("distance") != null && !routePoint.getString("distance").isEmpty()) {
                                mDistance = routePoint.get("distance").toString();
                            }
                            if (!TextUtils.isEmpty(routePoint.getString("Cumuladistance")) && !routePoint.getString("Cumuladistance").equalsIgnoreCase("null")
                                    && routePoint.getString("Cumuladistance") != null && !routePoint.getString("Cumuladistance").isEmpty()) {
                                mCumuladistance = routePoint.get("Cumuladistance").toString();
                            }
                            if (!TextUtils.isEmpty(routePoint.getString("Overspeed")) && !routePoint.getString("Overspeed").equalsIgnoreCase("null")
                                    && routePoint.getString("Overspeed") != null && !routePoint.getString("Overspeed").isEmpty()) {
                                moverspeed = routePoint.get("Overspeed").toString();
                            }

                            // Points are kept in response order, which the drawing and playback
                            // take as travel order.
                            mRoutePlayBackList.add(new RoutePlayBackList(mDateTime, mLatitude, mLongitude, mLocation,
                                    mSpeed, mDistance, mCumuladistance, moverspeed));
                        }
                        startTracking();
                    } else {
                        Toast.makeText(RoutePlayback.this, "not found", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

        }

    }

    /**
     * Draws the loaded route, or reopens the form with a toast when no points are loaded.
     */
    private void startTracking() {
        if (mRoutePlayBackList == null) {
            mDrawerLayout.openDrawer(mDrawerList);
            Toast.makeText(this, "Please fill all details first.", Toast.LENGTH_SHORT).show();
        } else {

            ParserTask parserTask = new ParserTask();
            parserTask.execute(mRoutePlayBackList);
        }
    }


    /**
     * doInBackground only passes the list through, storing it in routes; all drawing happens in
     * onPostExecute on the UI thread, where GoogleMap calls have to run.
     */
    public class ParserTask extends AsyncTask<ArrayList<RoutePlayBackList>, Integer, ArrayList<RoutePlayBackList>> {
        @Override
        protected ArrayList<RoutePlayBackList> doInBackground(ArrayList<RoutePlayBackList>... jsonData) {
            routes = jsonData[0];
            return routes;
        }

        @Override
        protected void onPostExecute(ArrayList<RoutePlayBackList> result) {
            if (mMap != null) {
                // Removes the previous route, markers and truck before drawing.
                mMap.clear();
            }
            // result is non-empty because the response branch only starts this task for at least
            // one point. The first point gets the start marker with its info window open, the last
            // gets the end marker shown on tap; with one point both sit on the same spot and no
            // segment is drawn.
            double latitude1 = Double.parseDouble(result.get(0).getLatitude());
            double longitude1 = Double.parseDouble(result.get(0).getLongitude());

            if (mMap != null) {
                Marker marker1 = mMap.addMarker(new MarkerOptions().title("Start Location :"
                        + result.get(0).getLocation()).snippet(result.get(0).getDateTime())
                        .position(new LatLng(latitude1, longitude1)));
                marker1.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.route_start));
                marker1.showInfoWindow();

                double latitude = Double.parseDouble(result.get((result.size() - 1)).getLatitude());
                double longitude = Double.parseDouble(result.get(result.size() - 1).getLongitude());

                Marker marker2 = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(latitude, longitude)));
                marker2.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.route_end));
                marker2.setTitle("End Location :" + result.get(result.size() - 1).getLocation());
                marker2.setSnippet(result.get(result.size() - 1).getDateTime());
            }
            // One polyline per consecutive pair: n points give n - 1 segments, so 4 points draw
            // 0-1, 1-2 and 2-3.
            for (int i = 0; i < result.size() - 1; i++) {
                ArrayList<LatLng> points = new ArrayList<LatLng>();
                PolylineOptions lineOptions = new PolylineOptions();

                double cur_latitude = Double.parseDouble(result.get(i).getLatitude());
                double cur_longitude = Double.parseDouble(result.get(i).getLongitude());

                double next_latitude = Double.parseDouble(result.get(i + 1).getLatitude());
                double next_longitude = Double.parseDouble(result.get(i + 1).getLongitude());

                LatLng position = new LatLng(cur_latitude, cur_longitude);
                LatLng dest = new LatLng(next_latitude, next_longitude);


                points.add(position);
                points.add(dest);
                // Stores the segment's bearing in Angle_Marker_Bring.
                bearingBetweenMarkerLocations(position, dest);
                lineOptions.addAll(points);
                lineOptions.width(6);
                lineOptions.color(Color.RED).geodesic(true);

                lineOptions.addAll(points);
                lineOptions.width(6);
                // The later color call replaces the red one, so the whole route is drawn grey;
                // playback then paints black segments over it.
                lineOptions.color(ContextCompat.getColor(RoutePlayback.this, R.color.gray)).geodesic(true);

                if (mMap != null) {
                    mMap.addPolyline(lineOptions);
                    // The camera moves for every segment, so it ends on the last point at zoom 13.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(next_latitude, next_longitude), 13));
                    mMap.getUiSettings().setRotateGesturesEnabled(false);
                }
            }
            // stopPoint moves from "0" to "1" after the first drawing; Submit puts it back to "0".
            if (stopPoint.equals("0")) {
                stopPoint = "1";
            } else if (stopPoint.equals("2")) {
                stopPoint = "2";
            }
            // Play becomes available once the route is drawn.
            mImgPlayTracking.setVisibility(View.VISIBLE);
        }

        /**
         * Initial great-circle bearing from position to dest. Degrees become radians with PI taken
         * as 3.14159, atan2 gives -180 to 180 degrees, and adding 360 then taking the remainder
         * maps it to 0 up to 360. Example: (0, 0) to (0, 1) gives y = sin(dLon) and x = 0, so
         * atan2 returns 90, due east.
         */
        private double bearingBetweenMarkerLocations(LatLng position, LatLng dest) {
            double PI = 3.14159;
            double lat1 = position.latitude * PI / 180;
            double long1 = position.longitude * PI / 180;
            double lat2 = dest.latitude * PI / 180;
            double long2 = dest.longitude * PI / 180;
            double dLon = (long2 - long1);
            double y = Math.sin(dLon) * Math.cos(lat2);
            double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                    * Math.cos(lat2) * Math.cos(dLon);
            double brng = Math.atan2(y, x);
            brng = Math.toDegrees(brng);
            brng = (brng + 360) % 360;
            return Angle_Marker_Bring = brng;
        }
    }


    /**
     * One playback tick. As in ParserTask, the background step only passes the list through and
     * the work is in onPostExecute.
     */
    public class MovingCarResult extends AsyncTask<ArrayList<RoutePlayBackList>, Integer, ArrayList<RoutePlayBackList>> {
        @Override
        protected ArrayList<RoutePlayBackList> doInBackground(ArrayList<RoutePlayBackList>... jsonData) {
            routes = jsonData[0];
            return routes;
        }

        @Override
        protected void onPostExecute(ArrayList<RoutePlayBackList> result) {
            // indexnew is the 1-based index of the point the truck drives to next, so each tick
            // draws the segment from indexnew - 1 to indexnew. Playback stops when indexnew
            // reaches the list size, and the increment below then leaves it at size + 1, the value
            // onClick reads as "finished". With 3 points: ticks draw 0→1 and 1→2, the third tick
            // sees indexnew == 3 and stops, and indexnew ends at 4. A tick after that (a speed
            // tap after the end restarts the ticker) stops the same way, leaving the truck on the
            // last point.
            if (indexnew >= result.size()) {
                // Past the last point: restore the Play button and stop the ticker; the truck
                // stays on the last point.
                mImgPlayStop.setVisibility(View.GONE);
                mImgPlayTracking.setVisibility(View.VISIBLE);
                valueresult = "run";
                timer.interrupt();
            } else {
                // Draws the segment just travelled in black over the grey route.
                ArrayList<LatLng> markerPoints = new ArrayList<LatLng>();
                PolylineOptions polylineOptions = new PolylineOptions();
                double beg_latitude = Double.parseDouble(result.get(indexnew - 1).getLatitude());
                double beg_longitude = Double.parseDouble(result.get(indexnew - 1).getLongitude());

                double dest_latitude = Double.parseDouble(result.get(indexnew).getLatitude());
                double dest_longitude = Double.parseDouble(result.get(indexnew).getLongitude());
                polylineOptions.color(Color.BLACK);
                polylineOptions.width(6);
                LatLng position = new LatLng(beg_latitude, beg_longitude);
                LatLng dest = new LatLng(dest_latitude, dest_longitude);
                markerPoints.add(position);
                markerPoints.add(dest);
                polylineOptions.addAll(markerPoints);
                mMap.addPolyline(polylineOptions);

                // The status panel shows the destination point's cumulative distance, speed and
                // location as the server sent them.
                String distance = (result.get(indexnew).getCumuladistance());
                String speed = (result.get(indexnew).getSpeed());
                String location = (result.get(indexnew).getLocation());

                StatusResult.setVisibility(View.VISIBLE);
                CurrentLocation.setText(location);
                CurrentSpeed.setText("Speed : " + speed + " km/h");
                CurrentDistance.setText("Distance: " + distance + " kms");

                // Stores the bearing in Angle_Bring, read straight after as the truck's rotation.
                bearingBetweenLocations(position, dest);
                double angle = Angle_Bring;

                // The old truck marker is removed first so only one truck shows.
                if (marker != null) {
                    marker.remove();
                }
                marker = mMap.addMarker(new MarkerOptions().position(new LatLng(dest_latitude,
                        dest_longitude))
                        .rotation((float) angle)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.green_truck_top)));
                // Anchoring at the icon's centre makes the rotation turn about the point itself
                // instead of the default bottom-centre anchor.
                marker.setAnchor(0.5f, 0.5f);
                marker.setPosition(new LatLng(dest_latitude,
                        dest_longitude));

            }
            indexnew++;
        }

        /**
         * Same formula as bearingBetweenMarkerLocations, storing into Angle_Bring. Example: (0, 1)
         * to (0, 0) gives atan2 = -90, and (-90 + 360) % 360 = 270, due west; a move due north
         * gives 0.
         */
        private double bearingBetweenLocations(LatLng position, LatLng dest) {
            double PI = 3.14159;
            double lat1 = position.latitude * PI / 180;
            double long1 = position.longitude * PI / 180;
            double lat2 = dest.latitude * PI / 180;
            double long2 = dest.longitude * PI / 180;

            double dLon = (long2 - long1);

            double y = Math.sin(dLon) * Math.cos(lat2);
            double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                    * Math.cos(lat2) * Math.cos(dLon);

            double brng = Math.atan2(y, x);

            brng = Math.toDegrees(brng);
            brng = (brng + 360) % 360;

            return Angle_Bring = brng;
        }
    }
}
