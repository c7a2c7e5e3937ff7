/*
 * Volley JSON request for Spotify endpoints that sends the stored Spotify access token as a bearer
 * header and asks for gzip, then gunzips and parses the reply itself. getHeaders is read on each
 * send, so a token refreshed in preferences is used by later requests.
 */
package com.bridania.master.radio.spotify;

import com.bridania.master.preferences.PreferencesFactory;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class SpotifyJsonRequest extends JsonObjectRequest {

    public SpotifyJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        StringBuilder output = new StringBuilder();

        try {
            if (response.data != null) {
                ByteArrayInputStream bin = new ByteArrayInputStream(response.data);
                // Assumes the body is gzip encoded, matching the Accept-Encoding header; a body
                // without a gzip header makes this constructor throw, and that ends as a
                // ParseError.
                GZIPInputStream gis = new GZIPInputStream(bin);

                InputStreamReader is = new InputStreamReader(gis);
                BufferedReader reader = new BufferedReader(is);

                String line = "";
                while ((line = reader.readLine()) != null) {
                    output.append(line);
                }

                is.close();
                reader.close();
                gis.close();
            }
        } catch (IOException e) {
            return Response.error(new ParseError());
        }

        JSONObject object = null;
        // An empty body, or text that is not valid JSON, leaves object null, and that null is
        // still delivered as a successful response.
        if (output.length() > 0) {
            try {
                object = new JSONObject(output.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Cache headers come from the raw network response, so caching follows the server's
        // headers whatever the decoded body holds.
        return Response.success(object, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();

        headers.put("Authorization", "Bearer " + PreferencesFactory.getFestUserPreferences().getSpotifyToken());
        headers.put("Accept-Encoding", "gzip");

        return headers;
    }

}
