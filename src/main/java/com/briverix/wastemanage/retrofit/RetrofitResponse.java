package com.briverix.wastemanage.retrofit;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Receives a web-service answer on the main thread, with the request code the caller gave it.
 */
public interface RetrofitResponse {
    void onServiceResponse(int requestCode, Response<ResponseBody> data);
}
