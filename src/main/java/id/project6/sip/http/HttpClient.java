/*
 * Turns parallel key and value arrays into a JSON object string with setJson, then sends it with
 * one of four public POST methods that all share the private post routine. post writes the body as
 * UTF-8 and rejects any status outside 200..299 with IOException. Otherwise it reads the whole
 * response as a UTF-8 string. Each request opens and disconnects its own connection, so the class
 * keeps no state besides a constant.
 */
package id.project6.sip.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds JSON request bodies and POSTs them. Connections come from URL.openConnection(), so the
 * JVM's http.proxyHost/http.proxyPort and https.proxyHost/https.proxyPort settings apply.
 */
public class HttpClient {

    /**
     * A caller puts this marker in front of a value to have setJson send that value as a JSON
     * number.
     */
    private static final String NUMBER_PREFIX = "angka:";

    /**
     * Pairs keys[i] with values[i]. A value written "angka:N" goes out as the number N, every
     * other value as a string.
     */
    public String setJson(String[] keys, String[] values) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        // values must be at least as long as keys, or values[i] throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null && values[i].startsWith(NUMBER_PREFIX)) {
                // For "angka:125000" the key gets the integer 125000; text after the prefix that
                // is not a whole int throws NumberFormatException.
                body.put(keys[i], Integer.parseInt(values[i].substring(NUMBER_PREFIX.length())));
            } else {
                body.put(keys[i], values[i]);
            }
        }
        return new JSONObject(body).toString();
    }

    /**
     * The four public methods differ only in name; each sends json to url through post and returns
     * its result.
     */
    public String doPostRequest(String url, String json) throws IOException {
        return post(url, json);
    }

    public String GooglePayGateway(String url, String json) throws IOException {
        return post(url, json);
    }

    public String redPayPostRequest(String url, String json) throws IOException {
        return post(url, json);
    }

    public String registerSIPStudyPOST(String url, String json) throws IOException {
        return post(url, json);
    }

    /**
     * Returns the response body. A non-2xx status throws IOException.
     */
    private String post(String url, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // A connect that takes over 15 s or a read that stalls over 30 s fails with an
            // IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            // setDoOutput allows getOutputStream, and the body is fully written and closed before
            // the status is read.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            OutputStream out = connection.getOutputStream();
            try {
                out.write(json.getBytes("UTF-8"));
            } finally {
                out.close();
            }

            int code = connection.getResponseCode();
            // A 404, for example, throws with "HTTP 404 from" followed by the url, and the error
            // response body is not read.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " from " + url);
            }

            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int read;
                // Reads 4096 bytes at a time until end of stream, so a response of any length is
                // collected whole before it is decoded.
                while ((read = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
                return buffer.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Runs on success and on every exception, including the status check throw.
            connection.disconnect();
        }
    }
}
