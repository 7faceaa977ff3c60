// Stand-in for Fast Android Networking's request (com.androidnetworking.ANRequest): an HTTP POST of a JSON body, made
// with HttpURLConnection on a worker thread; the parsed JSON answer or an ANError is delivered on the main thread.
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends only POST requests with a JSON body, using HttpURLConnection on a cached thread pool,
 * whereas the library runs its calls through OkHttp; the parsed answer or an ANError still reaches
 * the listener on the main thread.
 */
public class ANRequest {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final PostRequestBuilder builder;

    private ANRequest(PostRequestBuilder builder) {
        this.builder = builder;
    }

    public static class PostRequestBuilder {
        private final String url;
        private final List<String[]> headers = new ArrayList<>();
        private String body = "";
        private Object tag;
        private Priority priority = Priority.MEDIUM;

        PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            body = jsonObject.toString();
            return this;
        }

        public PostRequestBuilder addHeaders(String name, String value) {
            headers.add(new String[]{name, value});
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    private interface Parser<T> {
        T parse(String text) throws JSONException;
    }

    private interface Delivery<T> {
        void deliver(T response, ANError error);
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        execute(JSONObject::new, (response, error) -> {
            if (error == null) listener.onResponse(response);
            else listener.onError(error);
        });
    }

    public void getAsJSONArray(JSONArrayRequestListener listener) {
        execute(JSONArray::new, (response, error) -> {
            if (error == null) listener.onResponse(response);
            else listener.onError(error);
        });
    }

    private <T> void execute(Parser<T> parser, Delivery<T> delivery) {
        if (AndroidNetworking.worker == null) {
            throw new IllegalStateException("AndroidNetworking.initialize was not called");
        }
        AndroidNetworking.worker.execute(() -> {
            // Here the tag only names the worker thread; in the library it also lets
            // AndroidNetworking.cancel find the request.
            Thread.currentThread().setName("AndroidNetworking-" + builder.tag);
            // Here priority only sets the worker thread's priority, whereas the library uses it to
            // order queued requests.
            Thread.currentThread().setPriority(builder.priority.threadPriority);
            T response = null;
            ANError error = null;
            try {
                response = parser.parse(post());
            } catch (ANError e) {
                error = e;
            } catch (IOException e) {
                error = new ANError("connectionError", 0, null, e);
            } catch (JSONException e) {
                error = new ANError("parseError", 0, null, e);
            }
            T finalResponse = response;
            ANError finalError = error;
            MAIN.post(() -> delivery.deliver(finalResponse, finalError));
        });
    }

    /** Sends the request; returns the body of a 2xx answer, throws ANError for any other status. */
    private String post() throws IOException, ANError {
        HttpURLConnection connection = (HttpURLConnection) new URL(builder.url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            for (String[] header : builder.headers) {
                connection.setRequestProperty(header[0], header[1]);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(builder.body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            String text = read(ok ? connection.getInputStream() : connection.getErrorStream());
            if (!ok) {
                throw new ANError("responseFromServerError", status, text, null);
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }
}
