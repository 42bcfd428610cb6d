/*
 * Fetches one screen's JSON over HTTP: requestScreen builds the query, runs the request on a fresh
 * thread and calls the callback once with a Result whose error or data is set.
 */
package app.dynamic.data.api;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

/** Asks the screen backend: GET api_url + "screen?" + params, on a worker thread. */
public class ScreenClient {
    public interface Callback {
        void onResult(Result result);
    }

    /**
     * On success, data holds the parsed body and error is null; on any failure, error holds the
     * exception and data stays null.
     */
    public static class Result {
        public Exception error;
        public JSONObject data;
    }

    private final String baseUrl;

    public ScreenClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Callers get the callback on the worker thread and must post to the main thread themselves;
     * params {"page": "2"} give screen?page=2.
     */
    public void requestScreen(HashMap<String, String> params, Callback callback) {
        new Thread(() -> {
            Result result = new Result();
            try {
                StringBuilder query = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "screen?" + query).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IllegalStateException("HTTP " + connection.getResponseCode());
                }
                try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8")) {
                    // The \A delimiter makes next() return the whole body; an empty body throws,
                    // and that exception becomes the error.
                    result.data = new JSONObject(body.useDelimiter("\\A").next());
                }
            } catch (Exception e) {
                result.error = e;
            }
            callback.onResult(result);
        }).start();
    }
}
