// A replacement of the app's outside servers for runs and tests: the updates host, which counts the app's stats pings and answers its latest version.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * updates.portal.example: {@code GET /mobile_update/1/version.txt?kind&type&GUID&BID&ver&rfr[&mrcu&vid]}
 * (StatsReporter's and MrbService's pings: start, first_search, install) counts the ping, then answers
 * in plain text the latest version of the product {@code kind}, from its versions file. A ping that
 * lacks one of those six parameters, or whose {@code rfr} still holds the app's "$__REF" placeholder,
 * answers 400; an unknown product 404. {@link #pings()} lists the counted pings' queries, in order.
 */
public final class UpdatesHost implements HttpHandler {

    private static final String[] REQUIRED = {"kind", "type", "GUID", "BID", "ver", "rfr"};
    private static final List<String> PINGS = Collections.synchronizedList(new ArrayList<String>());

    private final Map<String, String> versions = new HashMap<>();

    UpdatesHost(List<String> versionLines) {
        for (String line : versionLines) {
            String[] kindAndVersion = line.split("\\s+", 2);
            versions.put(kindAndVersion[0], kindAndVersion[1]);
        }
    }

    /** The raw queries of the pings counted so far. */
    @SuppressWarnings("unchecked")
    public static List<String> pings() {
        if (ServerCopy.elsewhere(UpdatesHost.class)) {
            return (List<String>) ServerCopy.call(UpdatesHost.class, "pings");
        }
        synchronized (PINGS) {
            return new ArrayList<>(PINGS);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/mobile_update/1/version.txt")) {
            ReplacementServer.send(exchange, 404, "text/plain; charset=utf-8", "Only /mobile_update/1/version.txt is served here\n");
            return;
        }
        Map<String, String> query = ReplacementServer.query(exchange);
        for (String name : REQUIRED) {
            if (!query.containsKey(name)) {
                ReplacementServer.send(exchange, 400, "text/plain; charset=utf-8", "Missing " + name + "\n");
                return;
            }
        }
        if (query.get("rfr").contains("$__REF")) {
            ReplacementServer.send(exchange, 400, "text/plain; charset=utf-8", "rfr is not resolved\n");
            return;
        }
        String version = versions.get(query.get("kind"));
        if (version == null) {
            ReplacementServer.send(exchange, 404, "text/plain; charset=utf-8", "No product " + query.get("kind") + "\n");
            return;
        }
        PINGS.add(exchange.getRequestURI().getRawQuery());
        ReplacementServer.send(exchange, 200, "text/plain; charset=utf-8", version + "\n");
    }
}
