/*
 * Volley request that hands the raw NetworkResponse, headers and bytes unparsed, to a success
 * listener, while still deriving a cache entry from the response headers.
 */
package app.network;

import com.android.volley.toolbox.HttpHeaderParser;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

public class ObjectRequest extends Request<NetworkResponse> {
    public Response.Listener<NetworkResponse> listener;

    public ObjectRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        System.currentTimeMillis();
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            com.android.volley.Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            // The response passes through unchanged; the cache entry lets Volley's cache store it
            // under its header rules.
            return Response.success(response, cacheEntry);
        } catch (Exception e) {
            // Any failure reading the headers reaches the error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }
}
