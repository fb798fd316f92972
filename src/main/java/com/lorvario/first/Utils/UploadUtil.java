/*
 * Posts form fields to a URL and returns the reply body as text. Without files it hands the fields
 * to HttpClientX as an ordinary form post. With files it writes a multipart/form-data body itself
 * on a raw HttpURLConnection, then reads the reply with HttpClientX.readAll.
 */
package com.lorvario.first.Utils;

import com.lorvario.first.Base.Constants;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class UploadUtil {
    private static final String LINE_END = "\r\n";

    /**
     * POSTs the fields, as a multipart form when files are given, and returns the reply body.
     */
    public static String post(String url, Map<String, String> params, Map<String, File> files) throws Exception {
        // A null or empty file map takes the plain path, and the finally block releases the
        // connection even when request throws.
        if (files == null || files.isEmpty()) {
            HttpClientX client = new HttpClientX();
            try {
                return client.request(url, null, params, Constants.HTTP_REQ_METHOD_POST, 0);
            } finally {
                client.closeConnection();
            }
        }
        // A random UUID as the boundary makes a clash with field values or file bytes unlikely.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod(Constants.HTTP_REQ_METHOD_POST);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (params != null) {
                for (Map.Entry<String, String> field : params.entrySet()) {
                    // Each field part is a boundary line, a Content-Disposition with the name, a
                    // blank line and the value; a null value is sent empty.
                    out.write(("--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + LINE_END + LINE_END
                            + (field.getValue() == null ? "" : field.getValue()) + LINE_END).getBytes("UTF-8"));
                }
            }
            for (Map.Entry<String, File> file : files.entrySet()) {
                out.write(("--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + file.getValue().getName() + "\"" + LINE_END
                        + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
                InputStream in = new FileInputStream(file.getValue());
                byte[] buf = new byte[4096];
                int n;
                // Streams each file in 4 KB chunks rather than holding it whole; the CRLF written
                // after it ends the part.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                out.write(LINE_END.getBytes("UTF-8"));
            }
            // The boundary with a trailing "--" closes the multipart body.
            out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return in == null ? "" : HttpClientX.readAll(in);
        } finally {
            conn.disconnect();
        }
    }
}
