/*
 * Implements a Volley request that decodes the response body with the charset from its headers,
 * parses the text into a map with CommonJSONParser, and passes that map to the listener on
 * delivery. The shorter constructor issues a GET.
 */
package com.galdeto.xuesheng.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class Json2MapRequest extends Request<Map<String, Object>> {
    private final Response.Listener<Map<String, Object>> mListener;

    public Json2MapRequest(int method, String url, Response.Listener<Map<String, Object>> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    public Json2MapRequest(String url, Response.Listener<Map<String, Object>> listener,
                           Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response<Map<String, Object>> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset falls back to Volley's default when Content-Type names no charset; an
            // unsupported charset reaches the catch and becomes a ParseError for the error
            // listener.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Cache headers come from the same response, so Volley can store and reuse the parsed
            // result.
            return Response.success(CommonJSONParser.parse(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Map<String, Object> response) {
        mListener.onResponse(response);
    }
}
