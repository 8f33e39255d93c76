// A replacement of the app's outside servers for runs and tests: the stat host, which keeps the feed events the app uploads.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * statlog.example: {@code POST /} with a StatLog (WebLogger): {@code user_hash} (absent before the
 * app's first feed login), {@code events} (each with an {@code action} of the ten the app sends and
 * a {@code timestamp_ms}; {@code doc_id}, {@code source_id}, {@code url} and {@code simhash} when the
 * event has a document), {@code appType}, {@code appVersion} and {@code clientVersion}. It keeps the
 * events per user_hash, in the order received, and answers {@code {"status":"ok"}}. A body that is
 * not such a StatLog is refused whole with 400, which the app takes as a failed upload (it keeps its
 * events). The feed host reads the likes and dislikes kept here ({@link #marks}).
 */
public final class StatLogHost implements HttpHandler {

    static final List<String> ACTIONS = Arrays.asList("VIEW_IN", "VIEW_OUT", "OPEN", "LIKE", "UNLIKE", "DISLIKE",
            "UNDISLIKE", "SHARE", "FAVORITES", "UNFAVORITES");

    /** user_hash ("" for none) -> the events received for it. */
    private static final Map<String, List<Map<String, Object>>> received = new HashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/")) {
            ReplacementServer.send(exchange, 404, "text/plain; charset=utf-8", "Only POST / is served here\n");
            return;
        }
        if (!exchange.getRequestMethod().equals("POST")) {
            exchange.getResponseHeaders().set("Allow", "POST");
            ReplacementServer.send(exchange, 405, "text/plain; charset=utf-8", "Only POST / is served here\n");
            return;
        }
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String userHash;
        List<Map<String, Object>> events = new ArrayList<>();
        try {
            Object log = Json.parse(body);
            if (!(log instanceof Map)) {
                throw new IllegalArgumentException("The body is not a JSON object");
            }
            Object hash = ((Map<?, ?>) log).get("user_hash");
            if (hash != null && !(hash instanceof String)) {
                throw new IllegalArgumentException("user_hash is not a string");
            }
            userHash = hash == null ? "" : (String) hash;
            Object list = ((Map<?, ?>) log).get("events");
            if (!(list instanceof List)) {
                throw new IllegalArgumentException("events is not a list");
            }
            for (Object item : (List<?>) list) {
                events.add(event(item));
            }
        } catch (IllegalArgumentException e) {
            ReplacementServer.send(exchange, 400, "text/plain; charset=utf-8", "Not a stat log: " + e.getMessage() + "\n");
            return;
        }
        synchronized (received) {
            received.computeIfAbsent(userHash, hash -> new ArrayList<>()).addAll(events);
        }
        ReplacementServer.send(exchange, 200, "application/json; charset=utf-8", "{\"status\":\"ok\"}");
    }

    private static Map<String, Object> event(Object item) {
        if (!(item instanceof Map)) {
            throw new IllegalArgumentException("An event is not a JSON object");
        }
        Map<?, ?> event = (Map<?, ?>) item;
        if (!ACTIONS.contains(event.get("action"))) {
            throw new IllegalArgumentException("Unknown action " + event.get("action"));
        }
        if (!(event.get("timestamp_ms") instanceof Long)) {
            throw new IllegalArgumentException("An event has no timestamp_ms");
        }
        for (String name : new String[] {"doc_id", "source_id"}) {
            if (event.get(name) != null && !(event.get(name) instanceof Long)) {
                throw new IllegalArgumentException(name + " is not a whole number");
            }
        }
        for (String name : new String[] {"url", "simhash"}) {
            if (event.get(name) != null && !(event.get(name) instanceof String)) {
                throw new IllegalArgumentException(name + " is not a string");
            }
        }
        Map<String, Object> kept = new LinkedHashMap<>();
        for (String name : new String[] {"action", "timestamp_ms", "doc_id", "source_id", "url", "simhash"}) {
            kept.put(name, event.get(name));
        }
        return kept;
    }

    /**
     * What the user's likes and dislikes leave on each document: doc_id -> {liked, disliked}, from
     * the LIKE, UNLIKE, DISLIKE and UNDISLIKE events received for the user_hash, in their order.
     */
    static Map<Long, boolean[]> marks(String userHash) {
        Map<Long, boolean[]> marks = new HashMap<>();
        synchronized (received) {
            for (Map<String, Object> event : received.getOrDefault(userHash, List.of())) {
                Long docId = (Long) event.get("doc_id");
                if (docId != null) {
                    boolean[] mark = marks.computeIfAbsent(docId, id -> new boolean[2]);
                    switch ((String) event.get("action")) {
                    case "LIKE":
                        mark[0] = true;
                        break;
                    case "UNLIKE":
                        mark[0] = false;
                        break;
                    case "DISLIKE":
                        mark[1] = true;
                        break;
                    case "UNDISLIKE":
                        mark[1] = false;
                        break;
                    default:
                        break;
                    }
                }
            }
        }
        return marks;
    }

    /**
     * For tests: the events received for the user_hash (null for none), each as "ACTION doc_id"
     * ("ACTION" alone for an event without a document), in the order received.
     */
    @SuppressWarnings("unchecked")
    public static List<String> received(String userHash) {
        if (ServerCopy.elsewhere(StatLogHost.class)) {
            return (List<String>) ServerCopy.call(StatLogHost.class, "received", userHash);
        }
        List<String> events = new ArrayList<>();
        synchronized (received) {
            for (Map<String, Object> event : received.getOrDefault(userHash == null ? "" : userHash, List.of())) {
                events.add(event.get("action") + (event.get("doc_id") == null ? "" : " " + event.get("doc_id")));
            }
        }
        return events;
    }
}
