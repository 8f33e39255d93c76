// A replacement of the app's outside servers for runs and tests: the telemetry host, which keeps the page-load records the app posts.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * telemetry.example: {@code POST /sid.N} (TelemetryClient) takes one record of site N: a first line
 * (the user id), then tab-separated "KEY:value" fields, which must hold T, R, U, TI, UW, C, LT, UT and
 * S; it keeps the record with the request's Cookie header and answers how many records site N has
 * now. A record that is not of that shape answers 400; another path or method 404 or 405.
 * {@link #records()} lists the kept records, each as "Cookie header\nbody".
 */
public final class TelemetryHost implements HttpHandler {

    private static final String[] FIELDS = {"T", "R", "U", "TI", "UW", "C", "LT", "UT", "S"};
    private static final List<String> RECORDS = Collections.synchronizedList(new ArrayList<String>());

    private final Map<String, Integer> perSite = new LinkedHashMap<>();

    /** The records kept so far, each as its Cookie header, a newline and its body. */
    @SuppressWarnings("unchecked")
    public static List<String> records() {
        if (ServerCopy.elsewhere(TelemetryHost.class)) {
            return (List<String>) ServerCopy.call(TelemetryHost.class, "records");
        }
        synchronized (RECORDS) {
            return new ArrayList<>(RECORDS);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.matches("/sid\\.\\d+")) {
            ReplacementServer.send(exchange, 404, "text/plain; charset=utf-8", "Only /sid.N is served here\n");
            return;
        }
        if (!exchange.getRequestMethod().equals("POST")) {
            ReplacementServer.send(exchange, 405, "text/plain; charset=utf-8", "A record is posted\n");
            return;
        }
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int newline = body.indexOf('\n');
        Map<String, String> fields = new LinkedHashMap<>();
        for (String field : body.substring(newline + 1).split("\t")) {
            int colon = field.indexOf(':');
            if (colon > 0) {
                fields.put(field.substring(0, colon), field.substring(colon + 1));
            }
        }
        for (String name : FIELDS) {
            if (newline < 0 || !fields.containsKey(name)) {
                ReplacementServer.send(exchange, 400, "text/plain; charset=utf-8", "The record lacks " + (newline < 0 ? "its first line" : name) + "\n");
                return;
            }
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        RECORDS.add((cookie == null ? "" : cookie) + "\n" + body);
        int count;
        synchronized (perSite) {
            count = perSite.merge(path, 1, Integer::sum);
        }
        ReplacementServer.send(exchange, 200, "text/plain; charset=utf-8", count + "\n");
    }
}
