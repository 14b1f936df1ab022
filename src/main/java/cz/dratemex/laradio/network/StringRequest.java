package cz.dratemex.laradio.network;

import com.android.volley.Response;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Volley request that sends a text body with the given headers and hands back the response body
 * as a String, parsed as ByteRequest does.
 */
public class StringRequest extends ByteRequest {

    private final Map<String, String> mHeaders;

    public StringRequest(int method, String url, String body, Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, url, listener, errorListener, body == null ? null : body.getBytes(Charset.forName("UTF-8")));
        mHeaders = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }
}
