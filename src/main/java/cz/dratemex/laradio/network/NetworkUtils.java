/*
 * Holds one process-wide Volley queue and offers helpers that build string, JSON or byte requests
 * and enqueue them with a retry policy. The enum's single constant makes a lazily created
 * singleton, and it also acts as a listener that only logs replies and errors.
 */
package cz.dratemex.laradio.network;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import cz.dratemex.laradio.common.Application;

import java.util.Map;

import org.json.JSONObject;

public enum NetworkUtils implements Response.ErrorListener, Response.Listener<String> {

    INSTANCE;
    /**
     * Created once, when INSTANCE is first used, from the context that
     * Application.getApplication() returns at that time.
     */
    public RequestQueue mQueue;
    final static String HTTP_PREFIX = "http://";
    final static String API_SUFFIX = "/api";

    NetworkUtils() {
        mQueue = Volley.newRequestQueue(Application.getApplication());
    }

    public void makeStringRequest(int method, String dlnaPrefix, String request, Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        StringRequest stringRequest = new StringRequest(method, dlnaPrefix, request, listener, errorListener, headers);
        // add returns the same request, so the policy is set right after queuing: a 4000 ms
        // timeout and one retry, which waits 8000 ms because the multiplier is 1.0.
        mQueue.add(stringRequest).setRetryPolicy(new DefaultRetryPolicy(
                4000,
                1,
                1.0F));
    }

    public void makeJSONRequest(int method, JSONObject request, String dlnaPrefix, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        JSONRequest jsonRequest = new JSONRequest(method, dlnaPrefix, request, listener, errorListener, headers);
        mQueue.add(jsonRequest).setRetryPolicy(new DefaultRetryPolicy(
                4000,
                1,
                1.0F));
    }

    public void makeByteRequest(int method, String dlnaPrefix, byte[] requestArray, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        ByteRequest byteRequest = new ByteRequest(method, dlnaPrefix, listener, errorListener, requestArray);
        // Set before queuing: 2000 ms for the first try and 4000 ms for the single retry.
        byteRequest.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                1,
                1.0F));
        mQueue.add(byteRequest);
        Log.e(getClass().toString(), "BitmapRequest send...");
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("VolleyError", "error");
    }

    @Override
    public void onResponse(String response) {
        Log.e("VolleyResponse", response);
    }
}
