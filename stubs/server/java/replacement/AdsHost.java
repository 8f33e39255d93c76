// A replacement of the app's outside servers for runs and tests: the ad host of the start page's ad bookmark slot, which has no ad to give.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ads.example: {@code GET /adi/SLOT?rnd=N} (RbSlotWeb, SLOT 6359 in the app) asks for the ad of an
 * ad slot; {@code rnd} is a cache-buster, a non-negative number. No slot has an ad: the answer is
 * 204 with no body, which the app reads as no ad (the slot keeps its own link and colour). A
 * request without a slot number or with a bad rnd gets 400. It counts the asks per slot.
 */
public final class AdsHost implements HttpHandler {

    private static final Pattern SLOT = Pattern.compile("/adi/(\\d+)");

    /** slot -> the asks for its ad. */
    private static final Map<String, Integer> asks = new HashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher slot = SLOT.matcher(exchange.getRequestURI().getPath());
        if (!slot.matches()) {
            ReplacementServer.send(exchange, 404, "text/plain; charset=utf-8", "Only /adi/SLOT?rnd=N is served here\n");
            return;
        }
        if (!exchange.getRequestMethod().equals("GET")) {
            exchange.getResponseHeaders().set("Allow", "GET");
            ReplacementServer.send(exchange, 405, "text/plain; charset=utf-8", "Only GET is served here\n");
            return;
        }
        String rnd = ReplacementServer.query(exchange).get("rnd");
        if (rnd != null && !rnd.matches("\\d{1,10}")) {
            ReplacementServer.send(exchange, 400, "text/plain; charset=utf-8", "rnd is not a non-negative number\n");
            return;
        }
        synchronized (asks) {
            asks.merge(slot.group(1), 1, Integer::sum);
        }
        ReplacementServer.send(exchange, 204, "application/json; charset=utf-8", "");
    }

    /** For tests: how many times the ad of the slot was asked for. */
    public static int asks(String slot) {
        if (ServerCopy.elsewhere(AdsHost.class)) {
            return (Integer) ServerCopy.call(AdsHost.class, "asks", slot);
        }
        synchronized (asks) {
            return asks.getOrDefault(slot, 0);
        }
    }
}
