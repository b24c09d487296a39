package com.briverix.wastemanage.retrofit;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.briverix.wastemanage.R;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Sends a GET for a path relative to the web service's base URL (the base_url setting) and hands
 * the answer to the caller's onServiceResponse on the main thread, with its request code.
 */
public class Retrofit2 {
    interface Service {
        @GET
        Call<ResponseBody> get(@Url String url);
    }

    /** Built on the first call and shared, with its one HTTP client, by every later call. */
    private static Service service;

    private final Context context;
    private final RetrofitResponse response;
    private final int requestCode;
    private final String url;

    public Retrofit2(Context context, RetrofitResponse response, int requestCode, String url) {
        this.context = context;
        this.response = response;
        this.requestCode = requestCode;
        this.url = url;
    }

    /**
     * With showDialog a progress dialog stays up until the answer or the failure comes.
     */
    public void callService(boolean showDialog) {
        final ProgressDialog dialog = new ProgressDialog(context);
        if (showDialog) {
            dialog.setMessage("Loading...");
            dialog.setCancelable(false);
            dialog.show();
        }
        if (service == null) {
            Handler main = new Handler(Looper.getMainLooper());
            service = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.base_url))
                    .callbackExecutor(main::post)
                    .build()
                    .create(Service.class);
        }
        service.get(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> data) {
                dialog.dismiss();
                response.onServiceResponse(requestCode, data);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dialog.dismiss();
                Constant.alertDialog(context, "Could not reach the server.");
            }
        });
    }
}
