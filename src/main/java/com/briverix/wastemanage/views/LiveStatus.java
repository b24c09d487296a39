/*
 * Shows a list of vehicle live-status rows fetched from the LiveStatus service, filtered by the
 * selected tab's status code, an optional search text and, for roles "1" and "3", a ward picked
 * from a spinner. Every fetch goes through getLiveStatus, which builds the query from the shared
 * fields statuscode, startIndex, endIndex and ward. Retrofit2 later calls onServiceResponse with
 * request code 100 for rows or 119 for the ward list. Each row response replaces the list, binds a
 * new adapter and decides whether the Load More text stays visible.
 */
package com.briverix.wastemanage.views;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briverix.wastemanage.R;
import com.briverix.wastemanage.adapter.CustSpinnerAdapter;
import com.briverix.wastemanage.adapter.LiveStatusAdapter;
import com.briverix.wastemanage.model.LiveStatusModel;
import com.briverix.wastemanage.model.WardModel;
import com.briverix.wastemanage.retrofit.Constant;
import com.briverix.wastemanage.retrofit.PreferenceFile;
import com.briverix.wastemanage.retrofit.Retrofit2;
import com.briverix.wastemanage.retrofit.RetrofitResponse;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Acts as its own click listener for the search icon and as the RetrofitResponse callback for both
 * requests it starts.
 */
public class LiveStatus extends AppCompatActivity implements View.OnClickListener, RetrofitResponse
{
    RecyclerView rvRecycle;
    LiveStatusAdapter adapter;
    /**
     * Rows behind the adapter; cleared and refilled on each successful code-100 response, so it
     * holds the rows of one response at a time.
     */
    ArrayList<LiveStatusModel> list = new ArrayList<>();

    /**
     * startIndex is sent as iDisplayStart and is only ever reset to 0. endIndex is sent as
     * iDisplayLength, so Load More asks for a longer first page instead of the next page: with 25
     * matching rows, lengths 10, 20 and 30 return 10, 20 and 25 rows.
     */
    int startIndex = 0, endIndex = 10;
    String flag = "";
    TabLayout mTabLayout;

    /**
     * Sent as StatusCode; empty for the first tab, otherwise the letter OnTabTapped picks for the
     * tab.
     */
    String statuscode = "";

    ProgressDialog progressDialog;

    String role = "";
    /**
     * Sent as wardno; empty means no ward filter.
     */
    String ward = "";

    private LinearLayout llWard;
    private Spinner spWards;
    /**
     * wardlist feeds the spinner and starts with the "Select Ward" placeholder, so its entry at
     * position p matches the wardModels entry at p - 1.
     */
    ArrayList<String> wardlist = new ArrayList<>();
    ArrayList<WardModel>wardModels = new ArrayList<>();
    private ImageView ivSearch;
    private EditText etSearch;

    TextView tvLoadMore;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_status);

        getSupportActionBar().setTitle("Live Status");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
    }

    private void initViews()
    {
        rvRecycle = findViewById(R.id.rvRecycle);
        spWards = findViewById(R.id.spWards);
        llWard = findViewById(R.id.llWard);
        ivSearch = findViewById(R.id.ivSearch);
        etSearch = findViewById(R.id.etSearch);
        mTabLayout = findViewById(R.id.tabs);
        tvLoadMore = findViewById(R.id.tvLoadMore);

        // The keyboard's search action empties the list and refetches with the current text;
        // returning false leaves the editor's default handling in place.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    list.clear();
                    getLiveStatus();
                }
                return false;
            }
        });

        // The tabs notify the adapter before the first response can have made one.
        adapter = new LiveStatusAdapter(LiveStatus.this, list);
        // Tabs are wired before the first fetch, which uses the initial empty statuscode and
        // startIndex 0, the same values the first tab sets.
        setupTabLayout();
        getLiveStatus();

        ivSearch.setOnClickListener(this);

        // role stays empty when the preference is unset, which falls into the branch that hides
        // the ward row.
        if (PreferenceFile.getInstance().getPreferenceData(LiveStatus.this,"role")!= null)
        {
            role = PreferenceFile.getInstance().getPreferenceData(LiveStatus.this,"role");
        }

        if (role.equals("1")||role.equals("3"))
        {
            llWard.setVisibility(View.VISIBLE);
            Log.e("TAG_CHECK","True");
            getWards();
        }
        else
        {
            llWard.setVisibility(View.GONE);
            Log.e("TAG_CHECK","False");
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ivSearch:
                list.clear();
                getLiveStatus();
                break;
        }
    }

    private void setupTabLayout()
    {
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                OnTabTapped(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
                OnTabTapped(tab.getPosition());
            }
        });
    }

    /**
     * Maps tab positions 0 to 6 to a status code, empties the shown list at once and refetches
     * from index 0; any other position does nothing. endIndex is not reset, so the page length
     * reached with Load More carries over to the new tab. Reselecting a tab runs the same reset.
     */
    private void OnTabTapped(int position)
    {
        switch (position)
        {
            case 0:
                list.clear();
                adapter.notifyDataSetChanged();
                statuscode = "";
                startIndex = 0;
                getLiveStatus();
                break;

            case 1:
                list.clear();
                adapter.notifyDataSetChanged();
                statuscode = "M";
                startIndex = 0;
                getLiveStatus();
                break;
            case 2:
                list.clear();
                adapter.notifyDataSetChanged();
                statuscode = "I";
                startIndex = 0;
                getLiveStatus();
                break;
            case 3:
                list.clear();
                adapter.notifyDataSetChanged();
                statuscode = "U";
                startIndex = 0;
                getLiveStatus();
                break;
            case 4:
                list.clear();
                adapter.notifyDataSetChanged();
                statuscode = "P";
                startIndex = 0;
                getLiveStatus();
                break;
            case 5:
                list.clear();
                adapter.notifyDataSetChanged();
                statuscode = "H";
                startIndex = 0;
                getLiveStatus();
                break;
            case 6:
                list.clear();
                adapter.notifyDataSetChanged();
                statuscode = "T";
                startIndex = 0;
                getLiveStatus();
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    private void getWards()
    {
        // Request code 119 routes the reply to the ward branch of onServiceResponse.
        Retrofit2 retrofit2 = new Retrofit2(LiveStatus.this, LiveStatus.this, 119, "BindWards");
        retrofit2.callService(false);
    }

    private void getLiveStatus()
    {
        // A new dialog is made on each fetch and stored in the field, and the code-100 response
        // dismisses whichever one the field holds then.
        progressDialog = new ProgressDialog(LiveStatus.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);

        if (Constant.isConnectingToInternet(LiveStatus.this))
        {
            progressDialog.show();

            // With empty search text the page length is endIndex and sSearch is blank. With text
            // the length is fixed at 1000 and the text is URL-encoded, so changing endIndex
            // through Load More does not change what a search returns.
            if (etSearch.getText().toString().trim().equals(""))
            {
                flag = "0";

                Retrofit2 retrofit2 = new Retrofit2(LiveStatus.this, LiveStatus.this, 100, "LiveStatus?custid="
                        + PreferenceFile.getInstance().getPreferenceData(LiveStatus.this, "custid")
                        + "&StatusCode=" + statuscode + "&sEcho=" + "0" + "&iDisplayStart=" + startIndex
                        + "&iDisplayLength=" + endIndex
                        + "&sSearch=" +
                        "&iSortCol_0=" + "0" + "&sSortDir_0=" + "&wardno="+ward);
                retrofit2.callService(false);
            } else
            {
                flag = "1";
                Retrofit2 retrofit2 = new Retrofit2(LiveStatus.this, LiveStatus.this, 100, "LiveStatus?custid="
                        + PreferenceFile.getInstance().getPreferenceData(LiveStatus.this, "custid")
                        + "&StatusCode=" + statuscode + "&sEcho=" + "0" + "&iDisplayStart=" + startIndex
                        + "&iDisplayLength=" + "1000" + "&sSearch=" + Uri.encode(etSearch.getText().toString()) +
                        "&iSortCol_0=" + "0" + "&sSortDir_0=" + "&wardno="+ ward);
                retrofit2.callService(false);
            }
        }
        else {
            progressDialog.dismiss();
            Constant.alertDialog(LiveStatus.this, "Internet connection not available.");
        }
    }

    public void spinWards()
    {
        spWards.setAdapter(CustSpinnerAdapter.getAdapter(LiveStatus.this, wardlist));
        spWards.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, including the spinner's first automatic
                // selection; any other position reads wardModels at position minus one, e.g.
                // position 3 reads wardModels.get(2). Choosing the placeholder only clears ward
                // without refetching, so the rows shown keep the old ward filter until the next
                // fetch.
                if (!spWards.getSelectedItem().equals("Select Ward")) {
                    ward = wardModels.get(spWards.getSelectedItemPosition() - 1).getWards();
                    getLiveStatus();

                } else {
                    ward = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onServiceResponse(int requestCode, Response<ResponseBody> data)
    {
        switch (requestCode)
        {
            case 100:
                // Dismissed before the success check so a failed reply also removes the loading
                // dialog.
                progressDialog.dismiss();
                // An error response has no body; the rows shown stay as they were.
                if (!data.isSuccessful()) break;

                try
                {
                    // Rows are replaced, not appended, because each request asks again from
                    // startIndex 0 with the full length.
                    list.clear();
                    JSONObject jsonObject = new JSONObject(data.body().string());

                    // iTotalDisplayRecords is the filtered total that decides below whether more
                    // rows remain.
                    int recordsTotal = jsonObject.getInt("iTotalDisplayRecords");

                    JSONArray jsonBody = jsonObject.getJSONArray("aaData");
                    for (int i = 0; i < jsonBody.length(); i++)
                    {
                        JSONObject jsonobj = jsonBody.getJSONObject(i);

                        LiveStatusModel liveStatusModel = new LiveStatusModel();

                        liveStatusModel.setVehicleName(jsonobj.getString("VehicleName"));
                        liveStatusModel.setStatus(jsonobj.getString("ProgressStatus"));
                        liveStatusModel.setDataDate(jsonobj.getString("DateTime"));
                        liveStatusModel.setDistance(jsonobj.getString("Distance"));
                        liveStatusModel.setLocation(jsonobj.getString("LocationWithoutLink"));
                        liveStatusModel.setLongi(jsonobj.getString("Longitude"));
                        liveStatusModel.setLati(jsonobj.getString("Latitude"));
                        liveStatusModel.setSpeed(jsonobj.getString("Speed"));

                        list.add(liveStatusModel);
                    }

                    // A new adapter is bound on every response, replacing the one made in
                    // initViews, then the view scrolls toward position endIndex, the length just
                    // requested.
                    rvRecycle.setLayoutManager(new LinearLayoutManager(LiveStatus.this));
                    adapter = new LiveStatusAdapter(LiveStatus.this, list);
                    rvRecycle.setAdapter(adapter);
                    rvRecycle.scrollToPosition(endIndex);
                    adapter.notifyDataSetChanged();

                    // Equal counts mean every filtered row is shown, so Load More is hidden.
                    // Otherwise it is shown and each tap widens the length by 10 and refetches:
                    // with 25 rows, 10 shown leads to 20, then 30 returns all 25 and hides it. The
                    // click listener is set again on each such response.
                    if(list.size() == recordsTotal)
                    {
                        tvLoadMore.setVisibility(View.GONE);
                    }
                    else
                        {
                            tvLoadMore.setVisibility(View.VISIBLE);

                            tvLoadMore.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    endIndex = endIndex + 10;
                                    getLiveStatus();
                                }
                            });
                    }

                }
                catch (JSONException e) {
                    e.printStackTrace();
                    // The list was cleared and perhaps partly refilled, so the rows shown follow it.
                    adapter.notifyDataSetChanged();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 119:
                if (data.isSuccessful())
                {
                    // The list is rebuilt from scratch with the placeholder first, keeping
                    // wardlist one entry ahead of wardModels.
                    wardlist.clear();
                    wardlist.add(0, "Select Ward");
                    wardModels.clear();
                    try {
                        JSONArray jsonArray = new JSONArray(data.body().string());
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            WardModel wardModel = new WardModel();
                            wardModel.setWards(jsonObject.getString("Wards"));
                            wardlist.add(jsonObject.getString("Wards"));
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
}
