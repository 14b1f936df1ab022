/*
 * Volley request that sends a raw byte array as its body and hands the reply to a listener as a
 * String. The reply bytes are decoded with the charset named in the response headers, and the
 * response's cache headers travel with the result.
 */
package cz.dratemex.laradio.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class ByteRequest extends Request<String> {

    private final Response.Listener<String> mListener;
    private final byte[] mRequestBody;

    public ByteRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, byte[] bytes) {
        super(method, url, errorListener);
        mRequestBody = bytes;
        mListener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        Response<String> result;
        try {
            // Volley's parseCharset falls back to ISO-8859-1 when Content-Type names no charset;
            // an unsupported charset name becomes a ParseError.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        return mRequestBody;
    }

}
