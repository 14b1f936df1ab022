package cz.dratemex.laradio.network;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * Volley request that sends a JSON body with the given headers and hands back a JSON object.
 */
public class JSONRequest extends JsonObjectRequest {

    private final Map<String, String> mHeaders;

    public JSONRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, url, body, listener, errorListener);
        mHeaders = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }
}
