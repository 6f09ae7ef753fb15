/*
 * Volley request that uploads a multipart MIME entity and decodes the JSON reply with Gson into
 * the given class. When Volley writes the request it calls getBodyContentType and getBody, and
 * both read the same entity, so the boundary in the header matches the separators in the body. The
 * reply then goes through parseNetworkResponse and deliverResponse, as in the other Gson requests.
 */
package com.evrovex.we_linked.mode;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;

public class MultipartRequest<T> extends Request<T> {
    private final Class<T> mClass;

    private Response.Listener<T> mListener;

    private MultipartEntity entity;
    private final Gson mGson;

    public MultipartRequest(int method, String url, Class<T> objectClass,
                            Response.ErrorListener errorListener, Response.Listener<T> listener,
                            MultipartEntity entity) {
        super(method, url, errorListener);
        this.mClass = objectClass;
        this.mListener = listener;
        mGson = new Gson();
        this.entity = entity;
        // A null entity is replaced by an empty one, so the content type and body can always be
        // built, and the request then sends an empty multipart body.
        if (entity == null) {
            this.entity = new MultipartEntity();
        }
    }

    @Override
    public String getBodyContentType() {
        // Returns the entity's Content-Type, which holds the generated boundary that the body
        // written by getBody must use.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {

            // Serialises every part into memory, so the whole upload is held as one byte array
            // before sending.
            entity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            // Rethrown unchecked because getBody may only declare AuthFailureError.
            throw new RuntimeException(e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            // Uses the charset from the response headers, or Volley's default when none is given.
            String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers));
            result = Response.success(
                    mGson.fromJson(json, mClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;

    }

    @Override
    protected void deliverResponse(T response) {
        // The listener must be non-null because it is called directly.
        mListener.onResponse(response);
    }
}
