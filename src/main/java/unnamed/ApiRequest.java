/*
 * Builds one request to the radio backend, sends it over HttpURLConnection and turns the reply
 * into a ResultModel. Callers chain add for each parameter, then execute with a BodyReader, such
 * as one made by envelope from a per-item Parser. Parameters go into the query string for GET and
 * into the form body for POST. A network failure yields status 0, so callers only need to check
 * the status.
 */
package unnamed;

import com.zensarel.radiofmapp.ypylibs.model.ResultModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

// A call to the radio backend: GET for lists, POST (form params) for actions.
public class ApiRequest {

    interface Parser<T> {
        T parse(JSONObject o) throws JSONException;
    }

    interface BodyReader<T> {
        ResultModel<T> read(int code, String body) throws Exception;
    }

    private final String method;
    private final String path;
    private final StringBuilder params = new StringBuilder();

    ApiRequest(String method, String path) {
        this.method = method;
        this.path = path;
    }

    /**
     * Null values are skipped, so optional parameters can be passed unchecked. Keys and values are
     * UTF-8 URL-encoded and joined with &: add("q","rock fm").add("page",2) gives
     * q=rock+fm&page=2.
     */
    ApiRequest add(String key, Object value) {
        if (value != null) {
            if (params.length() > 0) params.append('&');
            params.append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8));
        }
        return this;
    }

    // Items of the reply's data are JSONObjects.
    public ResultModel execute() {
        return execute(envelope(o -> o));
    }

    <T> ResultModel<T> execute(BodyReader<T> reader) {
        boolean post = "POST".equals(method);
        // A path starting with http is used as the full URL. Any other path is appended to the
        // base from the radio.api.url system property, which falls back to a local default.
        String url = path.startsWith("http") ? path : System.getProperty("radio.api.url", "http://localhost:8080/api/") + path;
        // Appends with ? or &, depending on whether the URL already has a query.
        if (!post && params.length() > 0) url += (url.contains("?") ? "&" : "?") + params;
        int code;
        String body;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod(method);
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(params.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            code = conn.getResponseCode();
            // Replies with code 400 or above carry their body on the error stream; getInputStream
            // throws for them.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            body = in == null ? "" : readAll(in);
        } catch (IOException e) {
            // Failures to connect, send or read all end here, before the reader runs.
            return new ResultModel<>(0, "");
        } finally {
            if (conn != null) conn.disconnect();
        }
        try {
            return reader.read(code, body);
        } catch (Exception e) {
            // An unparsable body turns 200 into 500 so it is not taken for success. Other codes
            // keep their value: a 404 with an HTML page stays 404.
            return new ResultModel<>(code == 200 ? 500 : code, "");
        }
    }

    // Reads the envelope {"status":200,"msg":"","data":[...]}; an object as data is one item.
    static <T> BodyReader<T> envelope(Parser<T> parser) {
        return (code, body) -> {
            JSONObject root = new JSONObject(body);
            // The body's status wins; the HTTP code is used only when the key is missing.
            ResultModel<T> result = new ResultModel<>(root.optInt("status", code), root.optString("msg"));
            Object data = root.opt("data");
            // Items are parsed only on success. Missing data or any other data type leaves the
            // list empty.
            if (result.isResultOk() && data instanceof JSONObject) {
                result.getListModels().add(parser.parse((JSONObject) data));
            } else if (result.isResultOk() && data instanceof JSONArray) {
                result.setListModels(list((JSONArray) data, parser));
            }
            return result;
        };
    }

    static <T> ArrayList<T> list(JSONArray array, Parser<T> parser) throws JSONException {
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(parser.parse(array.getJSONObject(i)));
        }
        return list;
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
