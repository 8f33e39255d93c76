// A replacement of the app's outside servers for runs and tests: the completion host, which suggests words for the address bar.
package replacement;

import static replacement.ReplacementServer.json;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * completion.example: {@code GET /query?q=TEXT} answers, in the shape that
 * {@code unnamed.SuggestController} parses, the words of its word list that start with TEXT (case
 * ignored, at most ten, in the list's order) as "lite" items, with no sites. {@code terms.query} echoes
 * TEXT as sent and {@code qid} numbers the queries this server has answered.
 */
final class CompletionHost implements HttpHandler {

    private static final int MAX_ITEMS = 10;

    private final List<String> words;
    private final AtomicLong queries = new AtomicLong();

    CompletionHost(List<String> words) {
        this.words = words;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/query")) {
            ReplacementServer.send(exchange, 404, "text/plain; charset=utf-8", "Only /query?q=TEXT is served here\n");
            return;
        }
        String text = ReplacementServer.query(exchange).getOrDefault("q", "");
        String prefix = text.strip().toLowerCase(Locale.ROOT);
        StringBuilder items = new StringBuilder();
        int count = 0;
        for (String word : words) {
            if (!prefix.isEmpty() && word.toLowerCase(Locale.ROOT).startsWith(prefix) && count++ < MAX_ITEMS) {
                items.append(count > 1 ? "," : "").append("{\"type\":\"lite\",\"text\":").append(json(word)).append('}');
            }
        }
        String body = "{\"qid\":" + json(String.valueOf(queries.incrementAndGet()))
                + ",\"terms\":{\"query\":" + json(text) + "},\"sites\":[],\"items\":[" + items + "]}";
        ReplacementServer.send(exchange, 200, "application/json; charset=utf-8", body);
    }
}
