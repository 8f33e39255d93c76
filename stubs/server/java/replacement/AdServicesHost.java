// A replacement of the app's outside servers for runs and tests: the app-conversion host, which attributes a device's first open to the campaign of the app's link.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * www.googleadservices.com: {@code GET /pagead/conversion/app/1.0/?dev_token&link_id&app_event_type
 * &rdid&id_type&lat&app_version&os_version&sdk_version&timestamp} (AdWordsLoader) reports an app
 * event of the device whose advertising id is {@code rdid}. A device's first {@code first_open}
 * answers the campaign of the app's link (from its links file) as the one ad event; a later one,
 * another event type, or a device that limits ad tracking ({@code lat=1}) answers no event. A
 * missing parameter or an unknown link or event type answers 400 with the error. The answer is JSON
 * {@code {"ad_events":[...],"errors":[...],"attributed":bool}}. {@link #events()} lists the events
 * reported, each as "app_event_type rdid".
 */
public final class AdServicesHost implements HttpHandler {

    private static final String[] REQUIRED = {"dev_token", "link_id", "app_event_type", "rdid", "id_type", "lat",
            "app_version", "os_version", "sdk_version", "timestamp"};
    private static final List<String> EVENT_TYPES = Arrays.asList("first_open", "session_start", "in_app_purchase");
    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    /** Each link's campaign: its id and name. */
    private final Map<String, String[]> campaigns = new HashMap<>();
    /** The devices whose first open has been reported. */
    private final Set<String> opened = new HashSet<>();

    AdServicesHost(List<String> linkLines) {
        for (String line : linkLines) {
            String[] fields = line.split("\\s+", 3);
            campaigns.put(fields[0], new String[] {fields[1], fields[2]});
        }
    }

    /** The events reported so far, each as its type and the device's advertising id. */
    @SuppressWarnings("unchecked")
    public static List<String> events() {
        if (ServerCopy.elsewhere(AdServicesHost.class)) {
            return (List<String>) ServerCopy.call(AdServicesHost.class, "events");
        }
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().matches("/pagead/conversion/app/1\\.0/?")) {
            ReplacementServer.send(exchange, 404, "text/plain; charset=utf-8", "Only /pagead/conversion/app/1.0/ is served here\n");
            return;
        }
        Map<String, String> query = ReplacementServer.query(exchange);
        String error = null;
        for (String name : REQUIRED) {
            if (error == null && !query.containsKey(name)) {
                error = "Missing parameter: " + name;
            }
        }
        String[] campaign = campaigns.get(query.get("link_id"));
        if (error == null && campaign == null) {
            error = "Unknown link_id: " + query.get("link_id");
        }
        if (error == null && !EVENT_TYPES.contains(query.get("app_event_type"))) {
            error = "Unknown app_event_type: " + query.get("app_event_type");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (error != null) {
            answer.put("ad_events", Collections.emptyList());
            answer.put("errors", Collections.singletonList(error));
            answer.put("attributed", false);
            ReplacementServer.send(exchange, 400, "application/json; charset=utf-8", Json.write(answer));
            return;
        }
        String type = query.get("app_event_type");
        String device = query.get("rdid");
        EVENTS.add(type + " " + device);
        boolean attributed;
        synchronized (opened) {
            attributed = type.equals("first_open") && !query.get("lat").equals("1") && opened.add(device);
        }
        List<Object> events = new ArrayList<>();
        if (attributed) {
            Map<String, Object> event = new LinkedHashMap<>();
            event.put("ad_event_id", type + "-" + device);
            event.put("conversion_metric", "conversion");
            event.put("interaction_type", "engagement");
            event.put("campaign_id", Long.parseLong(campaign[0]));
            event.put("campaign_name", campaign[1]);
            events.add(event);
        }
        answer.put("ad_events", events);
        answer.put("errors", Collections.emptyList());
        answer.put("attributed", attributed);
        ReplacementServer.send(exchange, 200, "application/json; charset=utf-8", Json.write(answer));
    }
}
