/*
 * Volley request used for sending messages. It posts the caller's form map with the account fields
 * merged in and decodes the reply with Gson into the given class, as the plain Gson request does.
 * Unlike that request, it never hands a null result to the listener.
 */
package com.evrovex.we_linked.mode;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Description:  专用于发送消息 类
 */
public class MessageGsonRequest<T> extends Request<T>{

    private final Class<T> mClass;
    private final Response.Listener<T> mListener;
    private final Gson mGson;
    private Map<String, String> map;
    private long token;

    public MessageGsonRequest(int method, String url, Class<T> objectClass, Response.Listener<T> listener, Response.ErrorListener errorListener, Map<String, String> map, long token) {
        super(method, url, errorListener);
        this.mClass = objectClass;
        this.mListener = listener;
        mGson = new Gson();
        this.map = map;
        this.token = token;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            // Decodes the bytes with the charset from the Content-Type header, or Volley's default
            // charset when the header names none.
            String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers));
            result = Response.success(
                    mGson.fromJson(json, mClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Encoding and JSON failures both turn into a ParseError, which Volley routes to the
            // error listener.
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }


    @Override
    protected Map<String,String> getParams() throws AuthFailureError
    {
        // These puts overwrite any userId, token, os or channel_id entries the caller already set.
        // Because the map belongs to the caller, the entries stay in it after the request.
        if(map != null && WeLinkedAccountManager.getInstace().getAccount() != null) {
            map.put("userId", WeLinkedAccountManager.getInstace().getAccount().getUserId());
            map.put("token", WeLinkedAccountManager.getInstace().getAccount().getToken());
            map.put("os", "android");
            map.put("channel_id", "XIAO_MI");
        }
        return map;
    }

    @Override
    protected void deliverResponse(T response) {
        // Gson returns null for a body that is the JSON literal null or is empty, so this check
        // drops such replies and nothing is delivered.
        if(mListener != null && response != null) {
            mListener.onResponse(response);
        }
    }
}
