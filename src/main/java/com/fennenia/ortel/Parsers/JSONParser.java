package com.fennenia.ortel.Parsers;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Posts form-encoded params to the backend and reads its JSON reply.
 */
public class JSONParser {

    /**
     * System property naming the backend (scheme, host and port, such as http://127.0.0.1:8080)
     * that replaces the scheme and host of every URL. Without it the URLs are used as they are.
     */
    public static final String BACKEND = "ortel.backend";

    public static String toBackend(String url) {
        String backend = System.getProperty(BACKEND);
        if (backend == null) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return backend + (path < 0 ? "" : url.substring(path));
    }

    /**
     * Returns the reply as a JSONObject, or null when the reply is not one. A failed connection
     * throws.
     */
    public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (NameValuePair pair : params) {
            if (body.length() > 0) {
                body.append('&');
            }
            String value = pair.getValue() == null ? "" : pair.getValue();
            body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(toBackend(url)).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
        } finally {
            in.close();
            connection.disconnect();
        }
        try {
            return new JSONObject(reply.toString("UTF-8"));
        } catch (JSONException e) {
            return null;
        }
    }
}
