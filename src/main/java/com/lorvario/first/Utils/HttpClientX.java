/*
 * Sends one HTTP request through HttpURLConnection and returns the reply body as a UTF-8 string.
 * request builds the form string with encodeParams, then opens and configures the connection. It
 * writes a body for POST and PUT and reads the reply through readAll, which UploadUtil and
 * UtilInstallation also call. The connection stays in a field after request returns, so
 * getHeaderString and getResponseCode can read it until closeConnection releases it.
 */
package com.lorvario.first.Utils;

import com.lorvario.first.Base.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One HTTP request per instance. GET and DELETE carry the params in the query string, POST and
 * PUT send them form-encoded in UTF-8. The response code and headers stay readable until
 * closeConnection.
 */
public class HttpClientX {
    private HttpURLConnection connection;
    private int responseCode = -1;

    public String request(String url, Map<String, String> headers, Map<String, String> params,
                          String method, int timeoutMs) throws IOException {
        if (method == null) {
            method = Constants.HTTP_REQ_METHOD_POST;
        }
        if (timeoutMs <= 0) {
            timeoutMs = Constants.NET_CONNECTION_TIMEOUT;
        }
        String form = encodeParams(params);
        // Any method other than POST or PUT, GET and DELETE included, gets its params on the URL.
        boolean hasBody = method.equals(Constants.HTTP_REQ_METHOD_POST) || method.equals(Constants.HTTP_REQ_METHOD_PUT);
        if (!hasBody && form.length() > 0) {
            // Uses & when the URL already has a query: "a?x=1" plus "y=2" becomes "a?x=1&y=2".
            url += (url.indexOf('?') > -1 ? "&" : "?") + form;
        }
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (hasBody) {
            byte[] body = form.getBytes("UTF-8");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixed-length mode needs the exact byte count, which is why body.length is the UTF-8
            // length, not the String length.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream os = connection.getOutputStream();
            os.write(body);
            os.close();
        }
        responseCode = connection.getResponseCode();
        // A status of 400 or more is read from the error stream, so the failing call still returns
        // its body. A null error stream yields "".
        InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
        return in == null ? "" : readAll(in);
    }

    public String getHeaderString(String name) {
        return connection == null ? null : connection.getHeaderField(name);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void closeConnection() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    static String encodeParams(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> pair : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent empty: {a=null} becomes "a=".
                String value = pair.getValue() == null ? "" : pair.getValue();
                sb.append(URLEncoder.encode(pair.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return sb.toString();
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Copies in 4 KB chunks until end of stream. The bytes are decoded as UTF-8 only at the
        // end, so a character split across chunks stays whole.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
